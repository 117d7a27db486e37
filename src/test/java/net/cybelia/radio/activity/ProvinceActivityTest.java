/*
 * Walks the province picker into the city picker. tapGuangzhou opens ProvinceActivity with the
 * given intent and clicks the province with code 440000. It then builds the CityActivity that was
 * started and clicks its first city, keeping both activities in fields. With no action, the city
 * click starts RadioActivity for that city. With the city-picker action, the city is stored and
 * both screens finish.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ximalaya.ting.android.opensdk.model.live.radio.City;

import net.cybelia.radio.R;
import net.cybelia.radio.util.RadioProvinceUtils;
import net.cybelia.radio.util.RadioProvinceUtils.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvinceActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ProvinceActivity provinces;
	private CityActivity cities;

	/**
	 * The adapter is set in the background. The loop polls up to 100 times at 20 ms, about 2
	 * seconds of real time, idling the looper each round so posted work runs. It returns null if
	 * the adapter is never set.
	 */
	private static ListAdapter adapterOf(GridView grid) throws InterruptedException {
		for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid.getAdapter();
	}

	/** Opens the province screen with the intent, taps Guangdong, then Guangzhou on the city screen it starts. */
	private void tapGuangzhou(Intent intent) throws InterruptedException {
		provinces = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
		GridView grid = provinces.findViewById(R.id.gridProvince);
		ListAdapter adapter = adapterOf(grid);
		int guangdong = 0;
		// Skips null items and items whose code differs.
		while (adapter.getItem(guangdong) == null || ((Province) adapter.getItem(guangdong)).getCode() != 440000L) {
			guangdong++;
		}
		// A null view is accepted; the click listener gets the position and an id equal to it.
		grid.performItemClick(null, guangdong, guangdong);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());
		cities = Robolectric.buildActivity(CityActivity.class, next).setup().get();
		GridView cityGrid = cities.findViewById(R.id.gridCity);
		assertEquals("广州", ((City) adapterOf(cityGrid).getItem(0)).getCityName());
		cityGrid.performItemClick(null, 0, 0);
		// Runs the work the city click posted, so the started intent and the finish state can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aProvinceThenACityOpensTheCitysStations() throws InterruptedException {
		tapGuangzhou(new Intent(app, ProvinceActivity.class));
		Intent stations = shadowOf(app).getNextStartedActivity();
		assertEquals(RadioActivity.class.getName(), stations.getComponent().getClassName());
		assertEquals("net.cybelia.radio.action.ACTION_CITY", stations.getStringExtra("extra_action"));
		assertEquals(440100L, stations.getLongExtra("city_code", 0));
	}

	@Test
	public void pickingACityClosesBothScreens() throws InterruptedException {
		tapGuangzhou(new Intent(app, ProvinceActivity.class).setAction("net.cybelia.radio.action.ACTION_CITY_PICKER"));
		// The picked city's name is read back from storage.
		assertEquals("广州", RadioProvinceUtils.getCity(app));
		assertTrue(cities.isFinishing());
		assertTrue(provinces.isFinishing());
	}
}
