// Stand-in for the Ximalaya open SDK's player error.
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {

	public XmPlayerException(String message, Throwable cause) {
		super(message, cause);
	}
}
