package net.cybelia.radio;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import net.cybelia.radio.util.TimingUtils;

public class TimingService extends Service {
	
	private PauseTimer mPauseTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart the service with a null intent, so the action is read only when
		// an intent is present.
		String action = intent != null ? intent.getAction() : null;
		if ("net.cybelia.radio.action.ACTION_START_TIMING".equals(action)) {
			// The stored time is an end time in epoch ms; the countdown runs from now until then.
			long time = TimingUtils.getTimingTime() - System.currentTimeMillis();
			// Any running countdown is cancelled first so a new request replaces it; an end time
			// that has passed, or 0, just stops the timer.
			if (mPauseTimer != null) {
				mPauseTimer.cancel();
			}
			if (time > 0) {
				mPauseTimer = new PauseTimer(time, 1000);
				mPauseTimer.start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**定时器**/
	private class PauseTimer extends CountDownTimer {

		public PauseTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			TimingUtils.setTimingPosition(0);
			TimingUtils.setTimingTime(0);
			Intent intent = new Intent(getBaseContext(), RadioReceiver.class);
			intent.setAction("cn.fmstone.ting.constants.ACTION_CONTROL_PAUSE");
			getBaseContext().sendBroadcast(intent);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}
