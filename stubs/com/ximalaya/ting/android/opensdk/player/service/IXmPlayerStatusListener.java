// Stand-in for the Ximalaya open SDK's listener of the player's state changes.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

public interface IXmPlayerStatusListener {

	void onPlayStart();

	void onPlayPause();

	void onPlayStop();

	void onSoundPlayComplete();

	void onSoundPrepared();

	void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel);

	void onBufferingStart();

	void onBufferingStop();

	/** @param percent how much of the sound is buffered, 0 to 100 */
	void onBufferProgress(int percent);

	/** In milliseconds. */
	void onPlayProgress(int currPos, int duration);

	boolean onError(XmPlayerException exception);
}
