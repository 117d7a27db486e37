package net.cybelia.radio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class RadioProvinceUtilsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void provincesAndCitiesAreFoundByNameAndCode() {
		assertEquals(440000L, RadioProvinceUtils.getProvinceCode(mContext, "广东省"));
		assertEquals(150000L, RadioProvinceUtils.getProvinceCode(mContext, "内蒙古自治区"));
		assertEquals(0L, RadioProvinceUtils.getProvinceCode(mContext, "香港"));

		List<RadioProvinceUtils.Province> provinces = RadioProvinceUtils.getProvinceList(mContext);
		assertEquals(31, provinces.size());
		RadioProvinceUtils.Province province = provinces.get(0);
		Parcel parcel = Parcel.obtain();
		province.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		RadioProvinceUtils.Province copy = RadioProvinceUtils.Province.CREATOR.createFromParcel(parcel);
		assertEquals(110000L, copy.getCode());
		assertEquals("北京", copy.getName());

		List<RadioProvinceUtils.City> cities = RadioProvinceUtils.getCityList(mContext, 440000L);
		assertEquals("广州", cities.get(0).getName());
		assertEquals(440100L, cities.get(0).getCode());
		// Municipalities are opened as provinces and have no city list.
		assertTrue(RadioProvinceUtils.getCityList(mContext, 110000L).isEmpty());
	}

	@Test
	public void radioLocationIsBeijingUntilOneIsStored() {
		assertEquals("北京", RadioProvinceUtils.getProvince(mContext));
		assertEquals("北京", RadioProvinceUtils.getCity(mContext));
		LocationUtils.addRadioLocation("广东省", "深圳市");
		assertEquals("深圳市", RadioProvinceUtils.getCity(mContext));
		assertEquals(440000L, RadioProvinceUtils.getProvinceCode(mContext, RadioProvinceUtils.getProvince(mContext)));
	}
}
