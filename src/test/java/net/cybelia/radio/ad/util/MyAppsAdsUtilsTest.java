package net.cybelia.radio.ad.util;

import static org.junit.Assert.assertEquals;

import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.ad.data.MyAppAdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyAppsAdsUtilsTest {

	@Test
	public void myAppsComeFromTheXml() {
		List<MyAppAdData> apps = MyAppsAdsUtils.getMyAppsAds(RuntimeEnvironment.getApplication(), R.xml.my_apps);
		assertEquals(1, apps.size());
		assertEquals("电台", apps.get(0).getName());
		assertEquals(R.mipmap.ic_launcher, apps.get(0).getIcon());
		assertEquals("http://www.app-site.example/net.cybelia.radio.html", apps.get(0).getUrl());
	}
}
