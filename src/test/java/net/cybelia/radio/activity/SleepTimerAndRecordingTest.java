/*
 * Drives the radio app from a station shortcut to the player screen, then checks the sleep timer
 * and audio recording there. Every test starts with openPlayer, which goes through
 * LoadingActivity, a dialog tap and a 4-second wait, then MainActivity, and finally builds the
 * PlayerActivity that MainActivity started. Before each test the media player shadow gives every
 * stream a one-hour length, so playback lasts through the timer jumps. After each test the player
 * manager singleton is released. Time moves by advancing the shadow clock or idling the main
 * looper, so posted and delayed work has run before each assert.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.R;
import net.cybelia.radio.litepal.Voice;
import net.cybelia.radio.litepal.VoiceTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerAndRecordingTest {

	/**
	 * The application the activities run in; its shadow records started activities and granted
	 * permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	@Before
	public void streamsPlay() {
		// MediaInfo(3600000, 0) gives every data source a duration of 3,600,000 ms (one hour) and
		// no preparation delay, so the stream outlasts the 15- and 16-minute jumps below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
	}

	/** Starts the app from a station shortcut (launcher intent with the station id) and opens the player it starts. */
	private PlayerActivity openPlayer() {
		// The launcher intent carries extra_radio_id 1001; the recording test later expects the
		// saved clip to carry the station name 中国之声.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("extra_radio_id", 1001L);
		Robolectric.buildActivity(LoadingActivity.class, launch).setup();
		// Draining the looper lets the loading screen show its dialog before getLatestDialog reads
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
		// Four seconds of looper time let delayed work posted by the loading screen run; the next
		// line expects it to have started MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// MainActivity in turn starts the player, and the assert stops the test early if the
		// shortcut led anywhere else.
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
		return reopen(player);
	}

	/**
	 * Builds a new PlayerActivity from an intent and drains the looper; the first open uses it,
	 * and so does the check that the countdown survives a new activity instance.
	 */
	private static PlayerActivity reopen(Intent player) {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void choose(int position) {
		ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
		// The laid-out row view, its position, and the position again as the id are passed as an
		// adapter click would pass them; the idle lets the choice take effect before the caller
		// asserts.
		items.performItemClick(items.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the time pass at once (without the animation frames in between) and runs what is due. */
	private static void later(Duration time) {
		// The clock moves first, so one idle runs everything that fell due up to the new time in a
		// single pass.
		ShadowSystemClock.advanceBy(time);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sleepTimerPausesThePlayerAndShowsItsCountdown() {
		PlayerActivity player = openPlayer();
		XmPlayerManager manager = XmPlayerManager.getInstance(player);
		// Precondition: the station must be playing, or the pause checked below would prove
		// nothing.
		assertTrue(manager.isPlaying());
		player.findViewById(R.id.btnTiming).performClick();
		choose(1); // 15 minutes
		String shown = ((TextView) player.findViewById(R.id.btnTiming)).getText().toString();
		// Either 14:xx or 15:00 is accepted, because some time may pass between choosing and
		// reading the label.
		assertTrue(shown, shown.matches("14:\\d\\d|15:00"));
		// A second activity built from the same intent must show the same running countdown.
		PlayerActivity again = reopen(player.getIntent());
		shown = ((TextView) again.findViewById(R.id.btnTiming)).getText().toString();
		assertTrue(shown, shown.matches("14:\\d\\d|15:00"));
		// Jumping the full 15 minutes makes the timer due, and it pauses the shared player
		// manager.
		later(Duration.ofMinutes(15));
		assertFalse(manager.isPlaying());

		// Second half: play again, set 15 minutes, then cancel with position 0 before it fires.
		manager.play();
		again.findViewById(R.id.btnTiming).performClick();
		choose(1);
		again.findViewById(R.id.btnTiming).performClick();
		choose(0); // off
		// Sixteen minutes is past the cancelled deadline, so still playing shows the cancel
		// removed the timer, and the label is back to timing_close.
		later(Duration.ofMinutes(16));
		assertTrue(manager.isPlaying());
		assertEquals(player.getString(R.string.timing_close), ((TextView) again.findViewById(R.id.btnTiming)).getText().toString());
	}

	@Test
	public void recordingAsksForThePermissionThenASecondTapSavesTheClipUnderTodaysTag() throws Exception {
		// Marks external storage mounted; the saved clip's path is expected under
		// getExternalFilesDir("voice").
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlayerActivity player = openPlayer();
		// The first tap shows a dialog before any permission request; confirming it makes the
		// activity ask for RECORD_AUDIO.
		player.findViewById(R.id.btnRecordRadio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // allow
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(player).getLastRequestedPermission().requestedPermissions[0]);
		// The test grants the permission itself and delivers the result, with grant value 0
		// (PackageManager.PERMISSION_GRANTED), under PlayerActivity.PERMISSION_REQUEST_CODE;
		// recording then starts and the chronometer group shows.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		player.onRequestPermissionsResult(PlayerActivity.PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
		assertEquals(View.VISIBLE, player.findViewById(R.id.groupChronometer).getVisibility());

		// Five seconds of looper time make the clip at least 5000 ms long, which the duration
		// assert below checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		player.findViewById(R.id.btnRecordRadio).performClick();
		// The save result arrives asynchronously, so this polls for the save_success toast up to
		// 100 times, sleeping 50 ms and idling each time (about 5 s at most); the assert after it
		// fails if the toast never came.
		for (int i = 0; i < 100 && !player.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(player.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
		// The clip's tag is today's date in yyyy-MM-dd form, taken from the current clock.
		String today = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
		assertTrue(LitePal.isExist(VoiceTag.class, "name = ?", today));
		Voice voice = LitePal.where("tag = ?", today).find(Voice.class).get(0);
		assertEquals("中国之声", voice.getRadioName());
		assertTrue(voice.getDuration() >= 5000);
		assertTrue(voice.getPath().startsWith(player.getExternalFilesDir("voice").getPath()));
	}

	/** A recorder whose start fails while another app holds the microphone, and whose stop finds no data. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		/**
		 * A static flag, so the test can switch it while Robolectric owns the shadow instance.
		 */
		static boolean sMicrophoneBusy;

		@Implementation
		protected void start() {
			// While the flag is set, start throws IllegalStateException; otherwise the stock
			// shadow start runs.
			if (sMicrophoneBusy) {
				throw new IllegalStateException("microphone busy");
			}
			super.start();
		}

		@Implementation
		protected void stop() {
			// Stop always throws, so every recording in this test fails to stop.
			throw new RuntimeException("stop failed");
		}
	}

	/**
	 * Config installs FailingRecorder as the MediaRecorder shadow for this test only.
	 */
	@Test
	@Config(shadows = FailingRecorder.class)
	public void aRecordingThatFailsToStartOrStopShowsNoRecordingAndSavesNoClip() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlayerActivity player = openPlayer();
		// The permission is granted before any tap, so no permission dialog or
		// onRequestPermissionsResult call is needed, unlike the previous test.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		View chronometer = player.findViewById(R.id.groupChronometer);
		FailingRecorder.sMicrophoneBusy = true;
		player.findViewById(R.id.btnRecordRadio).performClick();
		// A start that throws must leave the recording indicator hidden.
		assertEquals(View.GONE, chronometer.getVisibility());

		FailingRecorder.sMicrophoneBusy = false;
		player.findViewById(R.id.btnRecordRadio).performClick();
		assertEquals(View.VISIBLE, chronometer.getVisibility());
		// The stop throws, yet the indicator still hides.
		player.findViewById(R.id.btnRecordRadio).performClick();
		assertEquals(View.GONE, chronometer.getVisibility());
		// A short real sleep and an idle let the asynchronous failure be reported; then the
		// save_failure toast shows and no Voice row exists.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(player.getString(R.string.save_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(0, LitePal.count(Voice.class));
	}
}
