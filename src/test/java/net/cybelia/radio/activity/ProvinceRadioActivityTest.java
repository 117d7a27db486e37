/*
 * Opens the province-stations screen with a title extra and checks the title, the six tabs, and
 * that the first tab lists 北京 stations. The checks run once after setup and again after the
 * activity is recreated; firstPageListsBeijing holds them so both states are measured the same
 * way.
 */
package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;

import net.cybelia.radio.R;
import net.cybelia.radio.request.AllRadioRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProvinceRadioActivityTest {

	@Test
	public void eachProvinceTabListsItsStations() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		AllRadioRequest.init(app, null);
		// The extra_title value is the text that textTitle is expected to show.
		Intent intent = new Intent(app, ProvinceRadioActivity.class).putExtra("extra_title", "省市台");
		ActivityController<ProvinceRadioActivity> controller = Robolectric.buildActivity(ProvinceRadioActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("省市台", ((TextView) controller.get().findViewById(R.id.textTitle)).getText().toString());
		firstPageListsBeijing(controller.get());
		// rebuilt, as after a rotation
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		firstPageListsBeijing(controller.get());
	}

	private static void firstPageListsBeijing(ProvinceRadioActivity activity) throws InterruptedException {
		ViewPager pager = activity.findViewById(R.id.bodyPager);
		// Six province tabs, with 北京 first; the same counts must hold after recreation.
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("北京", pager.getAdapter().getPageTitle(0));
		// This takes the first listView found under the pager, which the test treats as the first
		// page's list.
		ListView list = pager.findViewById(R.id.listView);
		// The adapter may still be null until the page's view is attached, so both a null adapter
		// and a lone non-station row keep the loop waiting, for up to 100 × 20 ms.
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() <= 1); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Radio first = (Radio) list.getAdapter().getItem(0);
		// The actual station name is passed as the message, so a failure shows what came first
		// instead.
		assertTrue(first.getRadioName(), first.getRadioName().startsWith("北京"));
	}
}
