/*
 * Exercises the schedule screen reached from the player: its three day tabs, the status shown on
 * each programme, and what a tap plays. Tests run through the AppDriver rule, which seeds cached
 * tables and config, starts the main screen and idles. playFromHome and openSchedule repeat the
 * user's taps and take each new activity from UserRun.next. day() finds a tab's list through the
 * fragment tag the pager gives its pages, and status() builds a row to read its label. The last
 * test calls AllLiteRequest.initSchedules directly and reads the LiteScheduleList rows it stores.
 */
package net.cybelia.radio.activity;

import static net.cybelia.radio.AppDriver.idle;
import static net.cybelia.radio.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.LiteScheduleList;
import net.cybelia.radio.request.AllLiteRequest;
import net.cybelia.radio.util.NormalUtils;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	@Rule
	public AppDriver driver = new AppDriver();

	private final Application app = RuntimeEnvironment.getApplication();

	/** From the main screen: tap 中国之声 on Home (it plays and opens the player). */
	private PlayerActivity playFromHome() throws Exception {
		UserRun.tap((ListView) driver.startMain(40).findViewById(R.id.listView), "中国之声");
		PlayerActivity player = UserRun.next(PlayerActivity.class);
		idle(300);
		return player;
	}

	/** The player's schedule button. */
	private ScheduleActivity openSchedule(PlayerActivity player) throws Exception {
		player.findViewById(R.id.btnListenBack).performClick();
		ScheduleActivity schedule = UserRun.next(ScheduleActivity.class);
		idle(300);
		return schedule;
	}

	private static ListView day(ScheduleActivity schedule, int tab) {
		// The tag follows the android:switcher:<pager id>:<position> form that a fragment pager
		// adapter gives its pages; the test treats positions 0, 1 and 2 as yesterday, today and
		// tomorrow.
		return schedule.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.bodyPager + ":" + tab).getView().findViewById(R.id.listView);
	}

	private static String status(ListView list, int position) {
		// Builds the row fresh from the adapter with no view to reuse, so the label reflects the
		// adapter's data whether or not the row is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.textStatus)).getText().toString();
	}

	@Test
	public void scheduleOpensOnThePlayingDayAndPlaysTheLiveStreamOrTheListenBack() throws Exception {
		// every day of radio 1001: 00:00-12:00 and 12:00-24:00, so one is always live
		StringBuilder rows = new StringBuilder("[");
		for (int day = 0; day < 7; day++) {
			for (int slot = 0; slot < 2; slot++) {
				// Each row gets objectId "s"+day+slot and scheduleId day*10+slot, so day 3, slot 1
				// gives 31. Its listenBackUrl ends in day and slot, as in ".../31.m3u8", and
				// weekDay runs 0 to 6.
				rows.append(rows.length() > 1 ? "," : "").append("{\"objectId\":\"s").append(day).append(slot)
						.append("\",\"scheduleId\":").append(day * 10 + slot).append(",\"radioId\":1001,\"radioName\":\"中国之声\",")
						.append("\"relatedProgram\":{\"programName\":\"P").append(day).append(slot).append("\"},")
						.append("\"listenBackUrl\":\"http://replay.example/1001/").append(day).append(slot).append(".m3u8\",")
						.append("\"startTime\":\"").append(slot == 0 ? "00:00" : "12:00").append("\",\"endTime\":\"").append(slot == 0 ? "12:00" : "00:00")
						.append("\",\"weekDay\":").append(day).append("}");
			}
		}
		// The rows go into the Schedule table and the init_schedules config is set before the app
		// starts, so both are in place when the schedule screen loads.
		driver.write("Schedule", rows.append("]").toString());
		driver.config("init_schedules", "true");
		PlayerActivity player = playFromHome();
		ScheduleActivity schedule = openSchedule(player);

		// The second tab is checked, so the screen opens on today, the day being played.
		assertTrue(((RadioButton) schedule.findViewById(R.id.btnSecond)).isChecked());
		ListView yesterday = day(schedule, 0);
		ListView today = day(schedule, 1);
		ListView tomorrow = day(schedule, 2);
		List<Schedule> past = items(yesterday, Schedule.class);
		assertEquals(2, past.size());
		// Yesterday's second slot is 12:00–24:00, and its URL is built from yesterday's weekday
		// and slot 1.
		assertEquals("http://replay.example/1001/" + NormalUtils.getYesterdayOfWeek() + "1.m3u8", past.get(1).getListenBackUrl());
		assertEquals(app.getString(R.string.listen_back), status(yesterday, 1));
		// If 12 hours ago falls on yesterday, it is before noon now, so today's live slot is 0
		// (00:00–12:00); otherwise it is slot 1. For example, at 09:00, 12 h earlier is 21:00
		// yesterday, which gives 0.
		int live = NormalUtils.isYesterdayAndBefore(System.currentTimeMillis() - 12 * 3600 * 1000L) ? 0 : 1;
		assertEquals(app.getString(R.string.living), status(today, live));
		assertEquals(app.getString(R.string.not_started), status(tomorrow, 0));

		// Tapping a programme that has not started only shows a toast and leaves the schedule
		// screen open.
		tomorrow.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.schedule_not_started), ShadowToast.getTextOfLatestToast());
		assertFalse(schedule.isFinishing());
		// a 10 h listen-back: the bar's percentages pass int range in ms
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(past.get(1).getListenBackUrl()), new ShadowMediaPlayer.MediaInfo(36000000, 0));
		// Tapping a past programme plays its listen-back: the player's current sound becomes that
		// schedule, and the screen finishes.
		yesterday.performItemClick(null, 1, 1);
		XmPlayerManager manager = XmPlayerManager.getInstance(app);
		assertEquals(past.get(1).getListenBackUrl(), ((Schedule) manager.getCurrSound()).getListenBackUrl());
		assertTrue(schedule.isFinishing());
		SeekBar bar = player.findViewById(R.id.seekControlBar);
		// The bar is enabled only once the media's 36,000,000 ms duration is known.
		UserRun.waitFor(bar::isEnabled);
		// Passing fromUser as true makes this act like a drag to 90%.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 90, true);
		UserRun.idle();
		// 36,000,000 × 90 / 100 = 32,400,000 ms. The product 3,240,000,000 is larger than the int
		// maximum of 2,147,483,647, which is what this check covers.
		assertEquals(32400000, manager.getPlayCurrPositon());
		// After a further second of looper time the bar still reads 90, so position updates do not
		// push it back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(90, bar.getProgress());

		schedule = openSchedule(player);
		// Opened again while yesterday's listen-back plays, the schedule starts on the first tab,
		// the day now playing.
		assertTrue(((RadioButton) schedule.findViewById(R.id.btnFirst)).isChecked());
		// Tapping today's live programme plays the stream: the current sound is radio 1001 with a
		// rate-64 stream URL, not a listen-back.
		day(schedule, 1).performItemClick(null, live, live);
		Schedule stream = (Schedule) XmPlayerManager.getInstance(app).getCurrSound();
		assertEquals(1001, stream.getRadioId());
		assertEquals("http://stream.radio.example/live/1001/64.m3u8", stream.getRelatedProgram().getRate64TsUrl());
		assertTrue(schedule.isFinishing());
	}

	@Test
	public void withNoCachedScheduleEveryDaySaysNoData() throws Exception {
		// With no Schedule rows seeded, all three tabs must be empty and show the no_data hint.
		ScheduleActivity schedule = openSchedule(playFromHome());
		for (int tab = 0; tab < 3; tab++) {
			View page = day(schedule, tab);
			assertEquals(0, items((ListView) page, Schedule.class).size());
			// The hint is a sibling of the list under the same parent, so it is found from the
			// list's parent view.
			TextView hint = ((View) page.getParent()).findViewById(R.id.textHint);
			assertEquals(app.getString(R.string.no_data), hint.getText().toString());
			assertEquals(View.VISIBLE, hint.getVisibility());
		}
	}

	@Test
	public void initSchedulesStoresOneRowPerDayForTheRadioAndSkipsADayAlreadyStored() throws Exception {
		// days holds the three weekdays the screen shows. A row for days[1] is stored first with
		// an empty JSON array, to see whether an existing day is kept.
		int[] days = NormalUtils.getDayOfWeek();
		LiteScheduleList stored = new LiteScheduleList();
		stored.setRadioId(1001);
		stored.setWeekDay(days[1]);
		stored.setJson("[]");
		stored.save();

		// Called twice; the second call must add nothing, because all three days are then stored.
		AllLiteRequest.initSchedules(1001);
		idle(0);
		AllLiteRequest.initSchedules(1001);
		idle(0);

		List<LiteScheduleList> rows = LitePal.where("radioId = ?", "1001").order("id").find(LiteScheduleList.class);
		// Three rows: the pre-stored one plus one each for days[0] and days[2]. Ordering by id
		// puts the pre-stored row first.
		assertEquals(3, rows.size());
		// The existing day keeps its "[]" and is not overwritten.
		assertEquals("[]", rows.get(0).getJson());
		for (int i = 1; i < 3; i++) {
			int weekDay = rows.get(i).getWeekDay();
			assertTrue(weekDay == days[0] || weekDay == days[2]);
			JSONArray programmes = new JSONArray(rows.get(i).getJson());
			// Every fetched day holds programmes, each for radio 1001 and for that same weekday.
			assertTrue(programmes.length() > 0);
			for (int j = 0; j < programmes.length(); j++) {
				assertEquals(1001, programmes.getJSONObject(j).getLong("radioId"));
				assertEquals(weekDay, programmes.getJSONObject(j).getInt("weekDay"));
			}
		}
	}
}
