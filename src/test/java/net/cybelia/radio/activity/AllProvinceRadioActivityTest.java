package net.cybelia.radio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.cybelia.radio.R;
import net.cybelia.radio.UserRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllProvinceRadioActivityTest {

	@Test
	public void theProvinceButtonOpensOneTabAProvince() {
		MainActivity main = UserRun.startApp();
		ListView home = main.findViewById(R.id.listView);
		home.getAdapter().getView(0, null, home).findViewById(R.id.btnProvinceRadio).performClick();
		AllProvinceRadioActivity all = UserRun.next(AllProvinceRadioActivity.class);
		assertEquals("省市电台", ((TextView) all.findViewById(R.id.textTitle)).getText().toString());
		View tabs = all.findViewById(R.id.tabs);
		UserRun.waitFor(() -> tabs.getVisibility() == View.VISIBLE);
		assertTrue(UserRun.texts(tabs).startsWith("北京\n天津\n上海\n"));

		UserRun.click(tabs, "广东");
		ViewPager pager = all.findViewById(R.id.bodyPager);
		// the page the pager settles on (its scroll animates only when drawn)
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				page = pager.getChildAt(i);
			}
		}
		ListView list = page.findViewById(R.id.listView);
		UserRun.waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("广东新闻广播\n深圳交通频率\n广东珠江经济台\n广州新闻电台\n广州汽车音乐电台\n深圳飞扬971\n", UserRun.names(list));
	}
}
