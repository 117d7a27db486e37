package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ximalaya.ting.android.opensdk.model.live.radio.City;

import net.cybelia.radio.R;
import net.cybelia.radio.util.RadioProvinceUtils.Province;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvinceActivityTest {

	private static ListAdapter adapterOf(GridView grid) throws InterruptedException {
		for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid.getAdapter();
	}

	@Test
	public void aProvinceThenACityOpensTheCitysStations() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, new Intent(app, ProvinceActivity.class)).setup().get();
		GridView provinceGrid = provinces.findViewById(R.id.gridProvince);
		ListAdapter adapter = adapterOf(provinceGrid);
		int guangdong = 0;
		while (adapter.getItem(guangdong) == null || ((Province) adapter.getItem(guangdong)).getCode() != 440000L) {
			guangdong++;
		}
		provinceGrid.performItemClick(null, guangdong, guangdong);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CityActivity.class.getName(), next.getComponent().getClassName());

		CityActivity cities = Robolectric.buildActivity(CityActivity.class, next).setup().get();
		GridView cityGrid = cities.findViewById(R.id.gridCity);
		assertEquals("广州", ((City) adapterOf(cityGrid).getItem(0)).getCityName());
		cityGrid.performItemClick(null, 0, 0);
		Intent stations = shadowOf(app).getNextStartedActivity();
		assertEquals(RadioActivity.class.getName(), stations.getComponent().getClassName());
		assertEquals("net.cybelia.radio.action.ACTION_CITY", stations.getStringExtra("extra_action"));
		assertEquals(440100L, stations.getLongExtra("city_code", 0));
	}
}
