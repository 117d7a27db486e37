/*
 * Grants VIP time through AppVipAgent.awardVip and checks how the deadline and the elapsed-time
 * mark move. The first test sets the elapsed-realtime mark ten hours ahead and opens
 * LoadingActivity. It then checks that the start rebased the mark to the remaining hour, and that
 * VIP ends exactly when SystemClock reaches the mark. The second test shows that an expired
 * deadline restarts from the server time, while a live one is extended by the exact amount
 * awarded.
 */
package net.cybelia.radio.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import net.cybelia.radio.activity.BaseActivity;
import net.cybelia.radio.activity.LoadingActivity;
import net.cybelia.radio.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppVipAgentTest {

	private static final long HOUR = 60 * 60 * 1000L;

	/**
	 * The listener runs on the main looper, so idling is what delivers the answer. If done never
	 * runs, the result stays false.
	 */
	private static boolean award(long duration) {
		final boolean[] result = new boolean[1];
		AppVipAgent.awardVip(duration, new QueryListener<Boolean>() {
			@Override
			public void done(Boolean awarded, BmobException e) {
				result[0] = awarded;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@Test
	public void theStartCheckRebasesTheVipClockOnServerTimeAndVipEndsWithTheDeviceElapsedTime() {
		assertTrue(award(HOUR));
		// The elapsed-time mark left from before a reboot lies ten hours ahead; the start puts it back.
		AppVipAgent.setVipElapsedRealTime(SystemClock.elapsedRealtime() + 10 * HOUR);
		Application app = RuntimeEnvironment.getApplication();
		// The privacy policy is agreed first, so the loading screen goes on to its start check.
		Configuration.getInstance(app).setAgreePrivacyPolicy(true);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// VIP is active after the start, so ads are switched off.
		assertFalse(BaseActivity.mDisplayAds);
		long left = AppVipAgent.getVipElapsedRealTime() - SystemClock.elapsedRealtime();
		// The remaining time must be at most an hour and more than 59 minutes. The minute of slack
		// allows for the time that passed between the award and the start check.
		assertTrue(String.valueOf(left), left > HOUR - 60000 && left <= HOUR);

		// Robolectric's looper advances SystemClock. One millisecond before the mark VIP holds,
		// and at the mark it ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 1));
		assertTrue(AppVipAgent.isVip());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(AppVipAgent.isVip());
	}

	@Test
	public void anExpiredVipStartsAgainFromTheServerTimeAndALiveOneIsExtended() {
		AppVipAgent.setVipDeadline(System.currentTimeMillis() - 24 * HOUR);
		// The server time arrives in whole seconds, so the lower bound is rounded down to a
		// second.
		long before = System.currentTimeMillis() / 1000 * 1000;
		assertTrue(award(HOUR));
		long deadline = AppVipAgent.getVipDeadline();
		assertTrue(deadline >= before + HOUR && deadline <= System.currentTimeMillis() + HOUR);
		assertTrue(AppVipAgent.isVip());

		assertTrue(award(2 * HOUR));
		// The deadline was still live, so the award is added to it exactly, with no rebasing.
		assertEquals(deadline + 2 * HOUR, AppVipAgent.getVipDeadline());
	}
}
