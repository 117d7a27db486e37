/*
 * Turns player-control broadcasts into calls on the XmPlayerManager singleton. Close pauses
 * playback, hides the notification and sends ACTION_EXIT_APP. Start-or-pause toggles depending on
 * whether playback is currently running. Previous and next step through the play list.
 */
package net.cybelia.radio.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class MyPlayerReceiver extends BroadcastReceiver {
    private static final String TAG = "MyPlayerReceiver";
    private static final boolean DEBUG = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unmatched actions are ignored. A null action matches nothing, because equals is called
        // on the string literals.
        String action = intent.getAction();
        log("action:" + action);
        if ("net.cybelia.radio.android.ACTION_CLOSE".equals(action)) {
            XmPlayerManager.getInstance(context).pause();
            XmPlayerManager.getInstance(context).closeNotification();
            context.sendBroadcast(new Intent("net.cybelia.radio.android.ACTION_EXIT_APP"));
        } else if ("net.cybelia.radio.android.ACTION_START_OR_PAUSE".equals(action)) {
            // The toggle reads isPlaying when the broadcast arrives, so one action serves as both
            // play and pause.
            if (XmPlayerManager.getInstance(context).isPlaying()) {
                XmPlayerManager.getInstance(context).pause();
            } else {
                XmPlayerManager.getInstance(context).play();
            }
        } else if ("net.cybelia.radio.android.ACTION_PLAY_PRE".equals(action)) {
            XmPlayerManager.getInstance(context).playPre();
        } else if ("net.cybelia.radio.android.ACTION_PLAY_NEXT".equals(action)) {
            XmPlayerManager.getInstance(context).playNext();
        }
    }

    /**
     * DEBUG is a constant false, so nothing is logged, although callers still build the message
     * string.
     */
    private void log(String value) {
        if (DEBUG) {
            Log.d(TAG, value);
        }
    }
}
