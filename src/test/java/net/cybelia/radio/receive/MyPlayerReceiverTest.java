/*
 * Plays a station from the home list and then presses the actions on the player's notification,
 * checking their effect through the Ximalaya player singleton. The Schedule table is seeded with
 * two programmes for yesterday's weekday. After a replay is started from the schedule screen,
 * "next" and "previous" move between those two programmes. Pressing close must stop playback,
 * remove the notification and finish both open activities.
 */
package net.cybelia.radio.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.activity.PlayerActivity;
import net.cybelia.radio.activity.ScheduleActivity;
import net.cybelia.radio.util.NormalUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MyPlayerReceiverTest {

	@Rule
	public AppDriver driver = new AppDriver();

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		XmPlayerManager.release();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A tap on a button of the player's notification. */
	private void press(String title) throws Exception {
		// Only the first notification is searched; the test asserts earlier that there is exactly
		// one. The title is a CharSequence, so contentEquals compares its text.
		for (Notification.Action action : shadowOf(notifications()).getAllNotifications().get(0).actions) {
			if (title.contentEquals(action.title)) {
				// Sends every action whose title matches, which fires the same PendingIntent the
				// system would fire on a real tap.
				action.actionIntent.send();
			}
		}
		AppDriver.idle(100);
	}

	private String playing() {
		// The cast holds only while a replay programme is the current sound, that is after the
		// schedule row has been clicked.
		return ((Schedule) XmPlayerManager.getInstance(app).getCurrSound()).getListenBackUrl();
	}

	@Test
	public void theNotificationButtonsControlThePlayerAndCloseFinishesEveryScreen() throws Exception {
		// Every source gets a one-hour duration with no preparation delay, so any live or replay
		// URL can play without being registered.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		int yesterday = NormalUtils.getYesterdayOfWeek();
		// Both rows belong to station 1001 and to yesterday's weekday: programme a runs from 00:00
		// to 12:00 and programme b from 12:00 to midnight, which gives exactly two neighbours to
		// step between.
		driver.write("Schedule", "[{\"objectId\":\"a\",\"scheduleId\":1,\"radioId\":1001,\"listenBackUrl\":\"http://replay.example/a.m3u8\","
				+ "\"startTime\":\"00:00\",\"endTime\":\"12:00\",\"weekDay\":" + yesterday + "},"
				+ "{\"objectId\":\"b\",\"scheduleId\":2,\"radioId\":1001,\"listenBackUrl\":\"http://replay.example/b.m3u8\","
				+ "\"startTime\":\"12:00\",\"endTime\":\"00:00\",\"weekDay\":" + yesterday + "}]");
		driver.config("init_schedules", "true");
		MainActivity main = driver.startMain(40);
		UserRun.tap((ListView) main.findViewById(R.id.listView), "中国之声");
		PlayerActivity player = UserRun.next(PlayerActivity.class);
		XmPlayerManager manager = XmPlayerManager.getInstance(app);
		UserRun.waitFor(manager::isPlaying);
		assertEquals(1, shadowOf(notifications()).size());

		press("播放/暂停");
		assertFalse(manager.isPlaying());
		press("播放/暂停");
		assertTrue(manager.isPlaying());

		// yesterday's two programmes, from the player's schedule: next and previous move between them
		AppDriver.idle(300);
		player.findViewById(R.id.btnListenBack).performClick();
		ScheduleActivity schedule = UserRun.next(ScheduleActivity.class);
		AppDriver.idle(300);
		// FragmentPagerAdapter tags each page's fragment "android:switcher:<pager id>:<position>",
		// so position 0 names the first page.
		ListView past = schedule.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.bodyPager + ":0").getView().findViewById(R.id.listView);
		// Clicking row 0 starts programme a, which is the starting point for next and previous.
		past.performItemClick(null, 0, 0);
		assertEquals("http://replay.example/a.m3u8", playing());
		press("下一个");
		assertEquals("http://replay.example/b.m3u8", playing());
		press("上一个");
		assertEquals("http://replay.example/a.m3u8", playing());

		// A single close press must stop the player, cancel the notification and finish both the
		// main screen and the player screen.
		press("关闭");
		assertFalse(manager.isPlaying());
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(main.isFinishing());
		assertTrue(player.isFinishing());
	}
}
