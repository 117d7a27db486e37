package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;

import net.cybelia.radio.R;
import net.cybelia.radio.util.RadioProvinceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class CityListActivityTest {

	@Test
	public void pickingACityOfAProvinceMakesItTheRadioLocation() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		RadioProvinceUtils.Province guangdong = null;
		for (RadioProvinceUtils.Province province : RadioProvinceUtils.getProvinceList(context)) {
			if (province.getCode() == 440000L) {
				guangdong = province;
			}
		}
		Intent intent = new Intent(context, CityListActivity.class);
		intent.setAction("net.cybelia.radio.action.ACTION_CITY_PICKER");
		intent.putExtra("extra_data", guangdong);
		CityListActivity activity = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.gridCity);
		for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("广州", ((RadioProvinceUtils.City) grid.getAdapter().getItem(0)).getName());

		grid.performItemClick(null, 0, 0);
		assertEquals("广州", RadioProvinceUtils.getCity(context));
		assertEquals(440000L, RadioProvinceUtils.getProvinceCode(context, RadioProvinceUtils.getProvince(context)));
		assertTrue(activity.isFinishing());
	}
}
