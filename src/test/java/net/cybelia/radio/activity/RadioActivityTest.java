package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.litepal.LiteRadio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {

	private static String shown(RadioActivity activity) {
		ListView list = activity.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		return ((android.widget.TextView) activity.findViewById(R.id.textTitle)).getText() + ":\n" + UserRun.names(list);
	}

	@Test
	public void stationListsByTypeCategoryProvinceAndCity() {
		MainActivity main = UserRun.startApp();
		ListView home = main.findViewById(R.id.listView);
		home.getAdapter().getView(0, null, home).findViewById(R.id.btnCountryRadio).performClick();
		String country = shown(UserRun.next(RadioActivity.class));
		assertTrue(country, country.startsWith("国家电台:\n中国之声\n"));

		main.findViewById(R.id.btnNavigation).performClick();
		GridView grid = main.findViewById(R.id.gridCategory);
		UserRun.tap(grid, "交通");
		assertEquals("交通:\n北京交通广播\n中国交通广播\n上海交通广播\n深圳交通频率\n", shown(UserRun.next(RadioActivity.class)));

		UserRun.tap(grid, "城市电台");
		ProvinceListActivity provinces = UserRun.next(ProvinceListActivity.class);
		UserRun.tap(provinces.findViewById(R.id.gridProvince), "上海");
		System.out.println(shown(UserRun.next(RadioActivity.class)));
		UserRun.tap(provinces.findViewById(R.id.gridProvince), "广东");
		CityListActivity cities = UserRun.next(CityListActivity.class);
		UserRun.tap(cities.findViewById(R.id.gridCity), "深圳");
		System.out.println(shown(UserRun.next(RadioActivity.class)));
	}

	@Test
	public void theNextPageLoadsAtTheBottom() {
		MainActivity main = UserRun.startApp();
		for (int i = 1; i <= 15; i++) {
			LiteRadio radio = new LiteRadio();
			radio.setRadioId(2000 + i);
			radio.setRadioName("网络电台" + i);
			radio.setRadioType(3);
			radio.save();
		}
		ListView home = main.findViewById(R.id.listView);
		home.getAdapter().getView(0, null, home).findViewById(R.id.btnInternetRadio).performClick();
		RadioActivity internet = UserRun.next(RadioActivity.class);
		ListView list = internet.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		System.out.println("COUNT " + list.getAdapter().getCount() + " footer " + internet.findViewById(R.id.footer).getVisibility());
		list.smoothScrollToPosition(list.getCount() - 1);
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		UserRun.waitFor(() -> list.getAdapter().getCount() > 21);
		System.out.println("COUNT " + list.getAdapter().getCount() + " footer " + internet.findViewById(R.id.footer).getVisibility());
	}
}
