// Stand-in for the Ximalaya open SDK's callback that gives the local file of a downloaded track.
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface IXmGetDownloadPlayPathCallback extends IInterface {

	String getDownloadPlayPath(Track track) throws RemoteException;
}
