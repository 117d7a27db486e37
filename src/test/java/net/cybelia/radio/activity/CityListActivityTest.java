/*
 * Walks the local-station screen through both ways of choosing a location: a province that needs
 * no city, and a province followed by a city. It checks that the choice reaches the stored
 * location, the local screen's title and list, and the Home list. The main screen is built
 * directly, not through the launcher, and each picker is built from the intent recorded when the
 * screen before it started it. pick() finds an item by name, clicks it and drains the looper;
 * names() reads an adapter's Radio items.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;
import net.cybelia.radio.request.AllRadioRequest;
import net.cybelia.radio.util.RadioProvinceUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pickingACityFromTheLocalScreenMakesItTheRadioLocationEverywhere() throws InterruptedException {
		// The station request is initialised here, since no loading screen runs before
		// MainActivity in this test.
		AllRadioRequest.init(app, null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView home = main.findViewById(R.id.listView);
		UserRun.waitFor(() -> home.getAdapter() != null);
		home.getAdapter().getView(0, null, home).findViewById(R.id.btnLocalRadio).performClick();
		LocalProvinceRadioActivity local = Robolectric.buildActivity(LocalProvinceRadioActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// btnRight2 stays hidden on the local screen; btnRight is the way to the province picker.
		assertEquals(View.GONE, local.findViewById(R.id.btnRight2).getVisibility());
		TextView title = local.findViewById(R.id.textTitle);

		local.findViewById(R.id.btnRight).performClick();
		Activity provinces = Robolectric.buildActivity(ProvinceListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		// Picking 上海 finishes the province picker at once, with no city screen, and the title
		// changes in the still-open local screen.
		pick(provinces, R.id.gridProvince, "上海");
		assertTrue(provinces.isFinishing());
		assertEquals("上海", RadioProvinceUtils.getCity(app));
		assertEquals("上海", title.getText().toString());

		local.findViewById(R.id.btnRight).performClick();
		provinces = Robolectric.buildActivity(ProvinceListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		pick(provinces, R.id.gridProvince, "广东");
		// Picking 广东 instead opens a city picker; picking 广州 there finishes both pickers once the
		// looper runs.
		Activity cities = Robolectric.buildActivity(CityListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		pick(cities, R.id.gridCity, "广州");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cities.isFinishing());
		assertTrue(provinces.isFinishing());
		assertEquals(440000L, RadioProvinceUtils.getProvinceCode(app, RadioProvinceUtils.getProvince(app)));
		assertEquals("广州", title.getText().toString());
		ListView list = local.findViewById(R.id.listView);
		// The local list reloads in the background. It counts as updated once its first item is a
		// Radio whose name starts with 广东, and it then holds 7 items.
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getItem(0) instanceof Radio
				&& ((Radio) list.getAdapter().getItem(0)).getRadioName().startsWith("广东"));
		assertEquals(7, list.getAdapter().getCount());
		// The Home list refreshes by itself and must come to include a 广东 station.
		UserRun.waitFor(() -> names(home.getAdapter()).contains("广东新闻广播"));
		// The failure message lists what the Home list held.
		assertTrue(names(home.getAdapter()).toString(), names(home.getAdapter()).contains("广东新闻广播"));
	}

	private static void pick(Activity activity, int gridId, String name) throws InterruptedException {
		AdapterView<?> grid = activity.findViewById(gridId);
		UserRun.waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getCount(); i++) {
			// Items may be Province or City; && binds tighter than ||, so each name test is paired
			// with its own type check.
			Object item = grid.getItemAtPosition(i);
			if (item instanceof RadioProvinceUtils.Province && name.equals(((RadioProvinceUtils.Province) item).getName())
					|| item instanceof RadioProvinceUtils.City && name.equals(((RadioProvinceUtils.City) item).getName())) {
				// The item is clicked with a null view and id 0.
				grid.performItemClick(null, i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(name + " not shown");
	}

	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items of other types are skipped.
			if (adapter.getItem(i) instanceof Radio) {
				names.add(((Radio) adapter.getItem(i)).getRadioName());
			}
		}
		return names;
	}
}
