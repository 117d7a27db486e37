/*
 * Walks the city-radio path the way a user does. It goes from the main screen's navigation grid to
 * the province grid, then either straight to a station list (北京) or through a city grid (深圳 under
 * 广东). Robolectric does not start activities on its own, so each tap only records an Intent;
 * next() reads it from the shadow application and the test builds the following activity from it.
 * Grids and lists fill in after the tap, so waitForGrid and stations() poll the main looper until
 * an adapter or rows appear. indexOf finds a tile by the name on its item, so the test does not
 * depend on tile order.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.R;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.RadioCategoryUtils;
import net.cybelia.radio.util.RadioProvinceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvinceListActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void theCityTileLeadsThroughProvincesAndCitiesToStationLists() throws Exception {
		// Done before MainActivity is built, so the request setup is in place by the time the
		// screens below load.
		AllRadioRequest.init(app, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnNavigation).performClick();
		AdapterView<?> tiles = waitForGrid(main, R.id.gridCategory);
		tiles.performItemClick(null, indexOf(tiles, "城市电台"), 0);
		// Building from next() carries whatever extras the tile click put on its Intent, so the
		// province screen opens as the tap asked.
		Activity provinces = Robolectric.buildActivity(ProvinceListActivity.class, next()).setup().get();
		AdapterView<?> grid = waitForGrid(provinces, R.id.gridProvince);

		// 北京 has no city grid: its tap opens a station list directly, while 广东 below goes through
		// CityListActivity first.
		grid.performItemClick(null, indexOf(grid, "北京"), 0);
		assertEquals("[北京交通广播, 北京新闻广播, 北京音乐广播, 北京体育广播]", stations());

		grid.performItemClick(null, indexOf(grid, "广东"), 0);
		Activity cities = Robolectric.buildActivity(CityListActivity.class, next()).setup().get();
		AdapterView<?> cityGrid = waitForGrid(cities, R.id.gridCity);
		cityGrid.performItemClick(null, indexOf(cityGrid, "深圳"), 0);
		assertEquals("[深圳交通频率, 深圳飞扬971]", stations());
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Builds RadioActivity from the last started Intent, waits for station rows, and returns their
	 * names as a list string such as "[a, b]".
	 */
	private String stations() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(RadioActivity.class, next()).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		// More than one row is needed because the count includes one position that is not a
		// station; the loop gives up after 100 × 20 ms, about 2 s.
		for (int i = 0; i < 100 && list.getAdapter().getCount() <= 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> names = new ArrayList<String>();
		// The last adapter position is skipped because it is not a Radio, so four stations give a
		// count of 5 and four names.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			names.add(((Radio) list.getAdapter().getItem(i)).getRadioName());
		}
		return names.toString();
	}

	private static AdapterView<?> waitForGrid(Activity activity, int id) throws InterruptedException {
		AdapterView<?> grid = activity.findViewById(id);
		// Each pass sleeps 20 ms so work off the main thread can post its result, then runs the
		// queued main-looper tasks. After 100 passes the grid is returned as it is, and the lookup
		// that follows finds nothing.
		for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid;
	}

	private static int indexOf(AdapterView<?> grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			Object item = grid.getItemAtPosition(i);
			// A grid holds provinces, cities or categories depending on the screen. Any other item
			// yields null, which never equals a name, so such items are passed over.
			String itemName = item instanceof RadioProvinceUtils.Province ? ((RadioProvinceUtils.Province) item).getName()
					: item instanceof RadioProvinceUtils.City ? ((RadioProvinceUtils.City) item).getName()
					: item instanceof RadioCategoryUtils.Category ? ((RadioCategoryUtils.Category) item).getName() : null;
			if (name.equals(itemName)) {
				return i;
			}
		}
		// A missing tile fails the test with its name, rather than letting a click go to a bad
		// position.
		throw new AssertionError(name + " not shown");
	}
}
