/*
 * Checks how the player responds to the app's control broadcasts and to the sleep timer. The
 * player singleton is fed two one-hour streams that Robolectric's media player shadow answers
 * without a network. play() builds and starts that queue. send() broadcasts one control action and
 * runs the main looper so the receiver has acted before the asserts. tearDown releases the
 * singleton so each test begins with a new instance.
 */
package net.cybelia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.util.TimingUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RadioReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	/** Two programmes of radio 1001 to listen back to, the first one playing. */
	private XmPlayerManager play() {
		List<Schedule> list = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			String url = "http://back.test/1001/" + i + ".aac";
			// MediaInfo takes a duration of 3,600,000 ms (one hour) and a preparation delay of 0,
			// so each URL prepares at once.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3600000, 0));
			Schedule schedule = new Schedule();
			// Data ids 1 and 2 are what the PLAY_NEXT and PLAY_PRE asserts read back to tell the
			// two items apart.
			schedule.setDataId(i + 1);
			schedule.setListenBackUrl(url);
			list.add(schedule);
		}
		XmPlayerManager player = XmPlayerManager.getInstance(app);
		player.playSchedule(list, 0);
		// Playback starts through looper messages, so the queue is drained before isPlaying is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		return player;
	}

	private void send(String control) {
		// The control name is appended to a fixed action prefix; setPackage makes the broadcast
		// explicit, reaching only this app's receivers.
		app.sendBroadcast(new Intent("cn.fmstone.ting.constants.ACTION_CONTROL_" + control).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theControlActionsDriveThePlayer() {
		XmPlayerManager player = play();
		send("PLAY_NEXT");
		assertEquals(2, player.getCurrSound().getDataId());
		send("PLAY_PRE");
		assertEquals(1, player.getCurrSound().getDataId());
		send("PAUSE");
		assertFalse(player.isPlaying());
		// PLAY_PAUSE toggles: from paused it resumes, and sent again it pauses.
		send("PLAY_PAUSE");
		assertTrue(player.isPlaying());
		send("PLAY_PAUSE");
		assertFalse(player.isPlaying());
		send("PLAY_RELEASE");
		// After PLAY_RELEASE the old manager is dropped, so getInstance builds a new object
		// instead of returning the same one.
		assertNotSame(player, XmPlayerManager.getInstance(app));
	}

	@Test
	public void theTimerPausesThePlayerWhenTheStoredTimeRunsOut() {
		XmPlayerManager player = play();
		// The end is five seconds ahead. The looper clock is advanced 3 s and then 3 s more, so
		// the first check falls at 3 s, before the end, and the second at 6 s, past it.
		long end = System.currentTimeMillis() + 5000;
		TimingUtils.setTimingTime(end);
		Intent intent = new Intent("net.cybelia.radio.action.ACTION_START_TIMING").setPackage(app.getPackageName());
		// startCommand(0, 1) delivers the intent with no flags and start id 1, as a start request
		// from the system would.
		Robolectric.buildService(TimingService.class, intent).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(player.isPlaying());
		// Until the end the stored time is left untouched; once it has passed, it is reset to 0
		// and playback is paused.
		assertEquals(end, TimingUtils.getTimingTime());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(player.isPlaying());
		assertEquals(0, TimingUtils.getTimingTime());
	}
}
