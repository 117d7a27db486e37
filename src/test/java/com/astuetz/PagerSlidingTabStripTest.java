package com.astuetz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PagerSlidingTabStripTest {

	private static final String[] TITLES = {"北京", "上海", "广东"};

	@Test
	public void oneTabPerPageAndTapSwitchesPage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PagerSlidingTabStrip tabs = new PagerSlidingTabStrip(activity, null);
		ViewPager pager = new ViewPager(activity);
		pager.setId(View.generateViewId());
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(container.getContext());
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(tabs);
		root.addView(pager);
		activity.setContentView(root);
		tabs.setViewPager(pager);

		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals(TITLES.length, strip.getChildCount());
		assertEquals("上海", ((TextView) strip.getChildAt(1)).getText().toString());
		assertTrue(strip.getChildAt(0).isSelected());

		strip.getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(strip.getChildAt(2).isSelected());
		assertTrue(!strip.getChildAt(0).isSelected());

		tabs.destroy();
		pager.setCurrentItem(1);
		assertTrue(strip.getChildAt(2).isSelected());
	}
}
