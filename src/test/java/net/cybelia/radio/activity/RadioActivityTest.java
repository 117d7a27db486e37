/*
 * Drives RadioActivity through the shared UserRun helpers. It covers station lists reached from
 * home buttons, category tiles, provinces and cities, each checked by its title and station names,
 * and the paged Internet list that loads more when the user stops at its footer. shown() is the
 * common reader: it waits for real rows, then joins the title and the names. The paging test saves
 * extra LiteRadio rows before opening the list, so its page sizes are known.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.LiteRadio;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

	private static String shown(RadioActivity activity) {
		ListView list = activity.findViewById(R.id.listView);
		// More than one, because the count carries one position that is not a station; in the
		// paging test, 20 stations give 21.
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		return ((TextView) activity.findViewById(R.id.textTitle)).getText() + ":\n" + UserRun.names(list);
	}

	@Test
	public void stationListsByTypeCategoryProvinceAndCity() {
		MainActivity main = UserRun.startApp();
		UserRun.homeButton(main, R.id.btnCountryRadio);
		String country = shown(UserRun.next(RadioActivity.class));
		// Only the start is compared, so further national stations after 中国之声 do not break the
		// check.
		assertTrue(country, country.startsWith("国家电台:\n中国之声\n"));

		main.findViewById(R.id.btnNavigation).performClick();
		GridView grid = main.findViewById(R.id.gridCategory);
		UserRun.tap(grid, "交通");
		// The category grid stays on the main screen, so it is tapped again for 城市电台; each tap
		// starts a fresh activity that next() picks up.
		assertEquals("交通:\n北京交通广播\n中国交通广播\n上海交通广播\n深圳交通频率\n", shown(UserRun.next(RadioActivity.class)));

		UserRun.tap(grid, "城市电台");
		ProvinceListActivity provinces = UserRun.next(ProvinceListActivity.class);
		// The same province screen is used for both 上海 and 广东, just as a user returns to it after
		// a station list.
		UserRun.tap(provinces.findViewById(R.id.gridProvince), "上海");
		assertEquals("上海:\n上海新闻广播\n上海交通广播\n上海故事广播\n上海戏曲广播\n", shown(UserRun.next(RadioActivity.class)));
		UserRun.tap(provinces.findViewById(R.id.gridProvince), "广东");
		CityListActivity cities = UserRun.next(CityListActivity.class);
		UserRun.tap(cities.findViewById(R.id.gridCity), "深圳");
		assertEquals("深圳:\n深圳交通频率\n深圳飞扬971\n", shown(UserRun.next(RadioActivity.class)));
	}

	/** The user stops scrolling with the footer row in view. */
	private static void stopAtBottom(ListView list) {
		// Calls the list's scroll listener directly with the idle state, because the list has
		// already been moved to its last row and only the stop event is needed.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void theNextPageLoadsAtTheBottomOncePerPage() throws InterruptedException {
		MainActivity main = UserRun.startApp();
		// no bundled list fills a page (20): the Internet list gets 35 more stations, three pages
		for (int i = 1; i <= 35; i++) {
			LiteRadio radio = new LiteRadio();
			// radioType 3 places these rows on the list that the Internet button opens; ids 2001
			// to 2035 are all distinct.
			radio.setRadioId(2000 + i);
			radio.setRadioName("网络电台" + i);
			radio.setRadioType(3);
			radio.save();
		}
		UserRun.homeButton(main, R.id.btnInternetRadio);
		RadioActivity internet = UserRun.next(RadioActivity.class);
		ListView list = internet.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		// The first page is 20 stations plus the footer position, which makes 21.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, internet.findViewById(R.id.footer).getVisibility());
		list.setSelection(list.getCount() - 1);
		UserRun.idle();

		// offline, stopping at the bottom skips no page; two stops while a page is on its way load it once
		ConnectivityManager connectivity = (ConnectivityManager) internet.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// With no active network, two stops at the bottom must not use up a page. Once the network
		// is back, two quick stops while the page is loading must fetch it only once.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		stopAtBottom(list);
		stopAtBottom(list);
		shadowOf(connectivity).setActiveNetworkInfo(online);
		stopAtBottom(list);
		stopAtBottom(list);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 21);
		// The extra 200 ms and the idle give any second load time to land, so a count of 41 shows
		// that none did.
		Thread.sleep(200);
		UserRun.idle();
		// 20 + 20 stations + footer = 41, and the footer stays visible because more stations
		// remain.
		assertEquals(41, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, internet.findViewById(R.id.footer).getVisibility());

		// This time a real scroll reaches the bottom, so the listener is driven by the list
		// itself.
		list.smoothScrollToPosition(list.getCount() - 1);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 41);
		// 47 stations (35 saved here + 12 bundled) + footer = 48; the last page holds 7.
		assertEquals(48, list.getAdapter().getCount());
		// 47 distinct names, one per station, shows that no page was appended twice.
		assertEquals(47, new HashSet<>(Arrays.asList(UserRun.names(list).split("\n"))).size());
		// Once every station has loaded, the footer is hidden.
		assertEquals(View.GONE, internet.findViewById(R.id.footer).getVisibility());
	}
}
