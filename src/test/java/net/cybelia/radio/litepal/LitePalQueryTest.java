package net.cybelia.radio.litepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.FluentQuery;
import org.litepal.LitePal;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The query rules the stored jobs rest on, through the app's models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class LitePalQueryTest {

	@Test
	public void numericColumnsCompareAndSortAsNumbers() {
		List<LiteScheduleList> schedules = new ArrayList<>();
		for (int day : new int[]{2, 10, 9}) {
			schedules.add(schedule(1, day, "old"));
		}
		schedules.add(schedule(2, 9, "other"));
		assertTrue(LitePal.saveAll(schedules));

		List<LiteScheduleList> found = LitePal.where("radioId = ?", "1").order("weekDay ASC").find(LiteScheduleList.class);
		assertEquals(Arrays.asList(2, 9, 10), weekDays(found));
		assertEquals(1, LitePal.where("weekDay > ?", "9").count(LiteScheduleList.class));
		assertEquals(1, LitePal.where("radioId = ? AND weekDay = ?", "1", "10").count(LiteScheduleList.class));

		// The play-record rule: an object's values are written into the rows that match.
		LiteScheduleList update = schedule(1, 9, "new");
		assertEquals(1, update.updateAll("radioId = ? AND weekDay = ?", "1", "9"));
		assertEquals(4, LitePal.count(LiteScheduleList.class));
		assertEquals("new", LitePal.where("radioId = ? AND weekDay = ?", "1", "9").find(LiteScheduleList.class).get(0).getJson());
		assertEquals("other", LitePal.where("radioId = ?", "2").find(LiteScheduleList.class).get(0).getJson());
	}

	@Test
	public void searchHistoryListsTheLatestFirstAndDeletesByCondition() {
		for (String keyword : new String[]{"a", "b", "c"}) {
			assertTrue(new Keyword(keyword).save());
		}
		ContentValues values = new ContentValues();
		values.put("updatedAt", System.currentTimeMillis() + 1000);
		assertEquals(1, LitePal.updateAll(Keyword.class, values, "keyword = ?", "a"));

		List<Keyword> list = LitePal.limit(2).order("updatedAt DESC").find(Keyword.class);
		assertEquals(2, list.size());
		assertEquals("a", list.get(0).getKeyword());

		assertEquals(1, LitePal.deleteAll(Keyword.class, "keyword = ?", "b"));
		assertFalse(LitePal.isExist(Keyword.class, "keyword = ?", "b"));
		assertEquals(2, LitePal.deleteAll(Keyword.class));
	}

	@Test
	public void queryIsChangedInPlaceAndALoadedRowIsUpdatedBySave() {
		for (int i = 0; i < 5; i++) {
			new Voice("v" + i, "radio", "program", "/v" + i, i, i < 4 ? "t" : "u").save();
		}
		// As the app pages: the count comes first, then limit, offset and order are set and
		// their results ignored.
		FluentQuery query = LitePal.where("tag = ?", "t");
		assertEquals(4, query.count(Voice.class));
		query.limit(2);
		query.offset(1);
		query.order("path DESC");
		List<Voice> page = query.find(Voice.class);
		assertEquals("/v2", page.get(0).getPath());
		assertEquals("/v1", page.get(1).getPath());

		Voice voice = page.get(0);
		voice.setName("renamed");
		assertTrue(voice.save());
		assertEquals(5, LitePal.count(Voice.class));
		assertEquals("renamed", LitePal.where("path = ?", "/v2").find(Voice.class).get(0).getName());

		assertEquals(1, voice.delete());
		assertEquals(3, LitePal.deleteAll(Voice.class, "tag = ?", "t"));
		assertTrue(LitePal.isExist(Voice.class, "tag = ?", "u"));
	}

	private static LiteScheduleList schedule(long radioId, int weekDay, String json) {
		LiteScheduleList schedule = new LiteScheduleList();
		schedule.setRadioId(radioId);
		schedule.setWeekDay(weekDay);
		schedule.setJson(json);
		return schedule;
	}

	private static List<Integer> weekDays(List<LiteScheduleList> list) {
		List<Integer> days = new ArrayList<>();
		for (LiteScheduleList schedule : list) {
			days.add(schedule.getWeekDay());
		}
		return days;
	}
}
