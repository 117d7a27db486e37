/*
 * Turns playback control broadcasts into calls on the shared XmPlayerManager. The actions are a
 * play/stop toggle, previous, next, release and pause. Each action string is matched exactly, and
 * any other action does nothing.
 */
package net.cybelia.radio;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class RadioReceiver extends BroadcastReceiver {
	
	private NotificationManager mNotificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		XmPlayerManager player = XmPlayerManager.getInstance(context);
		
		// The toggle also cancels the notification whose id is the R.string.loading value, so the
		// poster must use that same id.
		if ("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_PAUSE".equals(action)) {
			if (player.isPlaying()) {
				// The toggle stops playback rather than pausing it. The separate pause action
				// below pauses, and TimingService sends that action when its countdown ends.
				player.stop();
			} else {
				player.play();
			}
			mNotificationManager.cancel(R.string.loading);
		} else if ("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_PRE".equals(action)) {
			player.playPre();
		} else if ("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_NEXT".equals(action)) {
			player.playNext();
		} else if ("cn.fmstone.ting.constants.ACTION_CONTROL_PLAY_RELEASE".equals(action)) {
			player.release();
		} else if ("cn.fmstone.ting.constants.ACTION_CONTROL_PAUSE".equals(action)) {
			// Pauses only while playing, so this action does nothing when playback is already
			// paused or stopped.
			if (player.isPlaying()) {
				player.pause();
			}
		}
	}

}
