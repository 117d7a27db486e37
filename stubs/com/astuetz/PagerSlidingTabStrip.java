// Stand-in for com.astuetz's PagerSlidingTabStrip: a small tab strip over the androidx ViewPager, one tab per page.
package com.astuetz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF616161;
	private static final int SELECTED_TEXT_COLOR = 0xFF1976D2;

	private final LinearLayout mTabsContainer;
	private ViewPager mPager;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	/**
	 * Unlike the astuetz strip, no pstsXxx attributes are read and no indicator line is drawn; the
	 * tab colours are always the fixed pair above.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the tabs from the pager's adapter, which must be set first.
	 */
	public void setViewPager(final ViewPager pager) {
		destroy();
		mPager = pager;
		mTabsContainer.removeAllViews();
		// A pager without an adapter fails with a NullPointerException at getCount, where the
		// astuetz strip throws IllegalStateException.
		PagerAdapter adapter = pager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		pager.addOnPageChangeListener(mPageListener);
		selectTab(pager.getCurrentItem());
	}

	/**
	 * Detaches the strip from its pager.
	 */
	public void destroy() {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
			mPager = null;
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? SELECTED_TEXT_COLOR : TEXT_COLOR);
		}
		View selected = mTabsContainer.getChildAt(position);
		if (selected != null) {
			smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
		}
	}
}
