package net.cybelia.radio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import java.util.Arrays;
import java.util.Calendar;

import net.cybelia.radio.AppDriver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class NormalUtilsTest {

	@Rule
	public AppDriver driver = new AppDriver();

	@Test
	public void onlineParamsKeepTheirDefaultsUntilFetchedAndListsSplitAtCommas() throws Exception {
		assertEquals("assets", NormalUtils.getConfigParams("radio_source", "assets"));
		assertEquals(-1, NormalUtils.getConfigParams("app_version_code", -1));
		assertTrue(NormalUtils.getConfigParams("display_content_provider", true));
		assertTrue(OnlineConfigAgent.getInstance().getConfigParams("filter_radio").isEmpty());
		assertNull(OnlineConfigAgent.getInstance().getConfigParams());

		driver.config("radio_source", "bmob", "app_version_code", "42", "display_content_provider", "false",
				"filter_radio", "1001, 1002y,", "ad_spend_amount", "many");
		assertEquals("bmob", NormalUtils.getConfigParams("radio_source", "assets"));
		assertEquals(42, NormalUtils.getConfigParams("app_version_code", -1));
		assertFalse(NormalUtils.getConfigParams("display_content_provider", true));
		assertEquals(Arrays.asList("1001", "1002y"), OnlineConfigAgent.getInstance().getConfigParams("filter_radio"));
		assertEquals(1, NormalUtils.getConfigParams("ad_spend_amount", 1));
		assertEquals("x", NormalUtils.getConfigParams("download_url", "x"));
		assertTrue(OnlineConfigAgent.getInstance().getConfigParams().contains("\"radio_source\":\"bmob\""));

		// Within the update interval nothing is fetched again: the stored values hold.
		driver.config();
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
