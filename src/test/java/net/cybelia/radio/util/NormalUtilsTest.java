package net.cybelia.radio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class NormalUtilsTest {

	@Rule
	public TemporaryFolder mTables = new TemporaryFolder();

	@After
	public void tearDown() {
		System.clearProperty("bmob.tables.dir");
	}

	/** Puts the rows in the backend's Config table and lets the agent fetch them. */
	private void fetch(String rows) throws IOException {
		FileOutputStream out = new FileOutputStream(new File(mTables.getRoot(), "Config.json"));
		out.write(rows.getBytes("UTF-8"));
		out.close();
		System.setProperty("bmob.tables.dir", mTables.getRoot().getPath());
		OnlineConfigAgent.getInstance().updateOnlineConfig();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlineParamsKeepTheirDefaultsUntilFetchedAndListsSplitAtCommas() throws IOException {
		assertEquals("assets", NormalUtils.getConfigParams("radio_source", "assets"));
		assertEquals(-1, NormalUtils.getConfigParams("app_version_code", -1));
		assertTrue(NormalUtils.getConfigParams("display_content_provider", true));
		assertTrue(OnlineConfigAgent.getInstance().getConfigParams("filter_radio").isEmpty());
		assertNull(OnlineConfigAgent.getInstance().getConfigParams());

		fetch("[{\"objectId\":\"a1\",\"key\":\"radio_source\",\"value\":\"bmob\"},"
				+ "{\"objectId\":\"a2\",\"key\":\"app_version_code\",\"value\":\"42\"},"
				+ "{\"objectId\":\"a3\",\"key\":\"display_content_provider\",\"value\":\"false\"},"
				+ "{\"objectId\":\"a4\",\"key\":\"filter_radio\",\"value\":\"1001, 1002y,\"},"
				+ "{\"objectId\":\"a5\",\"key\":\"ad_spend_amount\",\"value\":\"many\"}]");
		assertEquals("bmob", NormalUtils.getConfigParams("radio_source", "assets"));
		assertEquals(42, NormalUtils.getConfigParams("app_version_code", -1));
		assertFalse(NormalUtils.getConfigParams("display_content_provider", true));
		assertEquals(Arrays.asList("1001", "1002y"), OnlineConfigAgent.getInstance().getConfigParams("filter_radio"));
		assertEquals(1, NormalUtils.getConfigParams("ad_spend_amount", 1));
		assertEquals("x", NormalUtils.getConfigParams("download_url", "x"));
		assertTrue(OnlineConfigAgent.getInstance().getConfigParams().contains("\"radio_source\":\"bmob\""));

		// Within the update interval nothing is fetched again: the stored values hold.
		fetch("[]");
		assertEquals("bmob", NormalUtils.getConfigParams("radio_source", "assets"));
	}

	@Test
	public void dayOfWeekListIsYesterdayTodayTomorrowWithSundayZero() {
		int[] days = NormalUtils.getDayOfWeek();
		long[] times = NormalUtils.getTimeMillisOfWeek();
		assertArrayEquals(new int[]{NormalUtils.getYesterdayOfWeek(), NormalUtils.getTodayOfWeek(),
				NormalUtils.getTomorrowOfWeek()}, days);
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < 3; i++) {
			calendar.setTimeInMillis(times[i]);
			assertEquals(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, days[i]);
			assertEquals(0, calendar.get(Calendar.HOUR_OF_DAY));
		}
		assertEquals(24 * 60 * 60 * 1000L, times[2] - times[1], 60 * 60 * 1000L);
		assertTrue(NormalUtils.isYesterdayAndBefore(times[0]));
		assertFalse(NormalUtils.isYesterdayAndBefore(times[1]));
	}
}
