/*
 * Checks the three sources of the station table: bundled assets, the Bmob stub's Radio table, and
 * Ximalaya's common requests. The asset tests compare the LitePal LiteRadio table and the home
 * list with the asset files. They also show that reloading depends on the stored update version,
 * and that a reload clears cached schedules. The Bmob test writes a 250-row table and checks that
 * every row lands. The xmly test calls each AllRadioRequest method with a Result callback, lets
 * the queued replies run with idle(0), and then checks the counts and ordering that come back.
 */
package net.cybelia.radio.request;

import static net.cybelia.radio.AppDriver.idle;
import static net.cybelia.radio.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListByCategory;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioListById;

import net.cybelia.radio.AppDriver;
import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.activity.MainActivity;
import net.cybelia.radio.litepal.LiteRadio;
import net.cybelia.radio.litepal.LiteScheduleList;
import net.cybelia.radio.util.NormalUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AllRadioRequestTest {

	@Rule
	public AppDriver driver = new AppDriver();

	private static String asset(String path) {
		return NormalUtils.readAsset(RuntimeEnvironment.getApplication(), path);
	}

	/**
	 * Reads the home list's adapter items as Radio objects, the same type the xmly requests
	 * return.
	 */
	private static List<Radio> home(MainActivity main) {
		return items((ListView) main.findViewById(R.id.listView), Radio.class);
	}

	@Test
	public void assetsSourceSeedsTheStationTableFromTheIndexAndEveryListedFile() throws Exception {
		// The index names the station files under "paths" and carries the "version" that is stored
		// once seeding finishes.
		JSONObject index = new JSONObject(asset("radio/radio_list_path.json"));
		JSONArray paths = index.getJSONArray("paths");
		// A set removes ids that appear in more than one file, so the expected table size is the
		// number of distinct stations.
		Set<Long> ids = new HashSet<>();
		for (int i = 0; i < paths.length(); i++) {
			JSONArray rows = new JSONArray(asset(paths.getString(i)));
			for (int j = 0; j < rows.length(); j++) {
				ids.add(rows.getJSONObject(j).getLong("radioId"));
			}
		}
		MainActivity main = driver.startMain(ids.size());
		assertEquals(ids.size(), LitePal.count(LiteRadio.class));
		for (LiteRadio radio : LitePal.findAll(LiteRadio.class)) {
			assertTrue(ids.contains(radio.getRadioId()));
		}
		assertEquals(index.getString("version"), AllLiteRequest.getUpdateRadioVersion());
		assertFalse(home(main).isEmpty());
		for (Radio radio : home(main)) {
			assertTrue(ids.contains(radio.getDataId()));
		}
	}

	@Test
	public void assetsReloadOnlyForAnotherVersionAndThenDropTheCachedSchedules() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The sum of the three files' row counts is the table size that a full seed must reach.
		int seeded = new JSONArray(asset("radio/country_radios.json")).length() + new JSONArray(asset("radio/province_radios.json")).length()
				+ new JSONArray(asset("radio/internet_radios.json")).length();
		AllLiteRequest.initFromAssets(context);
		UserRun.waitFor(() -> LitePal.count(LiteRadio.class) == seeded);
		// Deleting station 1001 and caching a schedule for 1002 leave marks that show whether the
		// next init reloads the assets.
		LitePal.deleteAll(LiteRadio.class, "radioId = ?", "1001");
		LiteScheduleList cached = new LiteScheduleList();
		cached.setRadioId(1002);
		cached.setJson("[]");
		cached.save();

		AllLiteRequest.initFromAssets(context);
		idle(500);
		// The stored version still matches the assets, so nothing reloads: 1001 stays missing and
		// the cached schedule survives.
		assertEquals(seeded - 1, LitePal.count(LiteRadio.class));
		assertEquals(1, LitePal.count(LiteScheduleList.class));

		// A version of "0" differs from the asset index, so the next init reloads every row and
		// empties LiteScheduleList.
		AllLiteRequest.setUpdateRadioVersion("0");
		AllLiteRequest.initFromAssets(context);
		UserRun.waitFor(() -> LitePal.count(LiteRadio.class) == seeded);
		assertEquals(seeded, LitePal.count(LiteRadio.class));
		assertEquals(0, LitePal.count(LiteScheduleList.class));
	}

	@Test
	public void bmobSourceFillsTheStationTableFromEveryPageOfTheRadioTable() throws Exception {
		StringBuilder rows = new StringBuilder("[");
		// Row i gets radioId 5000+i, radioType 1 or 2 by parity, provinceCode 0 (even) or 110000
		// (odd), and play count and orderNum i. For example, i=3 gives 5003, type 2 and province
		// 110000.
		for (int i = 0; i < 250; i++) {
			rows.append(i > 0 ? "," : "").append("{\"objectId\":\"r").append(i).append("\",\"radioId\":").append(5000 + i)
					.append(",\"radioName\":\"Bmob ").append(i).append("\",\"radioType\":").append(i % 2 + 1)
					.append(",\"provinceCode\":").append(i % 2 == 0 ? 0 : 110000).append(",\"radioPlayCount\":").append(i)
					.append(",\"orderNum\":").append(i).append("}");
		}
		driver.write("Radio", rows.append("]").toString());
		driver.config("radio_source", "bmob", "update_radio_version", "7");
		MainActivity main = driver.startMain(250);
		assertEquals(250, LitePal.count(LiteRadio.class));
		// Station 5249 is the last row written, so finding it shows that the final page of the
		// table was read.
		assertEquals(1, LitePal.where("radioId = ?", "5249").count(LiteRadio.class));
		// The version comes from the config value "7", not from the asset index.
		assertEquals("7", AllLiteRequest.getUpdateRadioVersion());
		assertFalse(home(main).isEmpty());
		for (Radio radio : home(main)) {
			assertTrue(radio.getRadioName(), radio.getRadioName().startsWith("Bmob "));
		}
	}

	@Test
	public void xmlySourceListsEverythingFromCommonRequestWithPagesFromOne() throws Exception {
		driver.config("radio_source", "xmly");
		MainActivity main = driver.startMain(0);
		// The xmly source fills no local rows; the home list is built from request replies alone.
		assertEquals(0, LitePal.count(LiteRadio.class));
		assertFalse(home(main).isEmpty());
		for (Radio radio : home(main)) {
			assertTrue(radio.getRate64TsUrl(), radio.getRate64TsUrl().startsWith("http://stream.radio.example/live/"));
		}

		// Pages are numbered from 1 for this source, so page "1" below is the first page.
		assertEquals(1, AllRadioRequest.getFirstPageIndex());
		Result<RadioList> national = new Result<>();
		AllRadioRequest.getRadios(params("radio_type", "1", "province_code", "0", "page", "1"), national);
		Result<RadioList> city = new Result<>();
		AllRadioRequest.getRadiosByCity(params("city_code", "310100", "page", "1"), city);
		Result<RadioListByCategory> category = new Result<>();
		AllRadioRequest.getRadiosByCategory(params("radio_category_id", "2", "page", "1"), category);
		Result<RadioListById> byIds = new Result<>();
		AllRadioRequest.getRadiosByIds(params("ids", "1003,1001"), byIds);
		Result<RadioList> page1 = new Result<>();
		AllRadioRequest.getSearchedRadios(params("q", "广播", "page", "1"), page1);
		Result<RadioList> page2 = new Result<>();
		AllRadioRequest.getSearchedRadios(params("q", "广播", "page", "2"), page2);
		Result<RadioList> rank = new Result<>();
		AllRadioRequest.getRankRadios(params("radio_count", "3"), rank);
		// The replies are delivered on the main looper; the Result fields stay null until this
		// idle runs them.
		idle(0);

		assertEquals(8, national.value.getRadios().size());
		assertEquals(5, city.value.getRadios().size());
		assertEquals(7, category.value.getRadios().size());
		// The reply keeps the order of the ids parameter, 1003 before 1001, not ascending id
		// order.
		assertEquals(1003, byIds.value.getRadios().get(0).getDataId());
		assertEquals(2, byIds.value.getRadios().size());
		// The search returns 21 matches in pages of 20: page one holds 20 and reports two pages,
		// and page two holds the last match.
		assertEquals(2, page1.value.getTotalPage());
		assertEquals(20, page1.value.getRadios().size());
		assertEquals(1, page2.value.getRadios().size());
		assertTrue(page2.value.getRadios().get(0).getRadioName().contains("广播"));
		assertEquals(3, rank.value.getRadios().size());
		// Rank results come back sorted by play count, highest first.
		assertTrue(rank.value.getRadios().get(0).getRadioPlayCount() >= rank.value.getRadios().get(1).getRadioPlayCount());
	}

	/**
	 * Keys and values alternate. An odd-length argument list throws ArrayIndexOutOfBoundsException
	 * on the missing value, and a repeated key keeps its last value.
	 */
	private static Map<String, String> params(String... keyValues) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Keeps the last successful reply. Any error fails the test at once, and a callback that never
	 * runs leaves value null.
	 */
	private static class Result<T> implements IDataCallBack<T> {
		T value;

		@Override
		public void onSuccess(T t) {
			value = t;
		}

		@Override
		public void onError(int code, String message) {
			throw new AssertionError(code + " " + message);
		}
	}
}
