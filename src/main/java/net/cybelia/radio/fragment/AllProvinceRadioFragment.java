/*
 * Shows radio stations grouped by province, with one pager page and one tab per province. When the
 * view is created, the fragment shows a progress view and checks the network. With no connection
 * it shows a hint and stops. Otherwise a background task fetches the province list and hands it to
 * initViews. initViews fills mProvinceList and mBodyFragments, and the pager adapter reads both
 * fields to report its page count, pages and titles. The tab strip is bound only after the adapter
 * is attached.
 */
package net.cybelia.radio.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.util.AbstractAsyncTask;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioProvinceList;
import net.cybelia.radio.util.RadioProvinceUtils;
import net.cybelia.radio.util.RadioProvinceUtils.Province;

/**
 * 全国各个省的电台
 */
public class AllProvinceRadioFragment extends AbstractFragment {

    /**
     * This list holds one RadioFragment per non-null province. It stays null until initViews runs,
     * and in that state the adapter reports zero pages.
     */
    private ArrayList<RadioFragment> mBodyFragments;
    private Context mContext;
    /**
     * This is the raw list returned by the task, and the adapter reads its page titles from it.
     */
    private List<Province> mProvinceList;
    private FragmentManager mFragmentManager;
    private ProvinceFragmentPagerAdapter mBodyPagerAdapter;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    private TextView mTextHint;
    private View mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The context is kept in a field because the network check and the background task both
        // use it after onCreateView returns.
        mContext = activity.getBaseContext();
        View view = inflater.inflate(R.layout.fragment_all_province_radio, container, false);
        mTabs = view.findViewById(R.id.tabs);
        mBodyPager = view.findViewById(R.id.bodyPager);
        mTextHint = view.findViewById(R.id.textHint);
        mProgress = view.findViewById(R.id.progress);
        // The child manager makes the province pages children of this fragment instead of the
        // activity.
        mFragmentManager = getChildFragmentManager();
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab strip is released when the view is torn down, since a later onCreateView builds
        // a new one.
        mTabs.destroy();
    }

    /**
     * 加载省份电台数据
     */
    private void loadData() {
        // The progress view stays visible and the tabs and hint stay hidden until the load
        // resolves into data, no data or no network.
        mProgress.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mTextHint.setVisibility(View.GONE);
        boolean networkConnected = NetworkUtils.isConnected(mContext);
        if (!networkConnected) {
            noNetwork();
        } else {
            loadProvince();
        }
    }

    /**
     * 加载省份
     */
    private void loadProvince() {
        new LoadProvinceTask().execute();
    }

    /**
     * 使用加载到的数据初始化各个控件
     *
     * @param provinceList 省份
     */
    private void initViews(List<Province> provinceList) {
        mProvinceList = provinceList;
        // An empty or missing province list falls through to the no-data hint.
        if (!NormalUtils.isEmpty(mProvinceList)) {
            mBodyFragments = new ArrayList<>(mProvinceList.size());
            for (Province province : mProvinceList) {
                if (province != null) {
                    RadioFragment radioFragment = new RadioFragment();
                    // Each page is configured by RADIO_PROVINCE plus the province code, so each
                    // one shows only the stations of its own province.
                    radioFragment.setRadioTypeArguments(RadioProvinceList.RADIO_PROVINCE, province.getCode());
                    mBodyFragments.add(radioFragment);
                }
            }
            mBodyPagerAdapter = new ProvinceFragmentPagerAdapter(mFragmentManager);
            mBodyPager.setAdapter(mBodyPagerAdapter);
            // The adapter is attached before the strip is bound, because the tab strip takes its
            // tab count and titles from the pager's adapter.
            mTabs.setViewPager(mBodyPager);
            mTabs.setVisibility(View.VISIBLE);
        } else {
            noData();
        }
        // The progress view is hidden on both branches. noData also hides it, so that call is
        // harmless.
        mProgress.setVisibility(View.GONE);
    }

    /**
     * 没有电台数据
     */
    private void noData() {
        // The hint and the pager visibility are set in the same way as in noNetwork, and only the
        // message differs.
        mTextHint.setText(R.string.no_data);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * 加载电台数据出现网络问题
     */
    private void noNetwork() {
        mTextHint.setText(R.string.no_network);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    /**
     * 获取全国各个省份电台
     */
    private class LoadProvinceTask extends AbstractAsyncTask<Void, List<Province>> {

        @Override
        protected List<Province> doInBackground(Void... params) {
            // Only the province lookup runs in doInBackground; any view work is left to
            // onPostExecute.
            return RadioProvinceUtils.getProvinceList(mContext);
        }

        @Override
        protected void onPostExecute(List<Province> provinceList) {
            super.onPostExecute(provinceList);
            initViews(provinceList);
        }
    }

    /**
     * 全国各个省的电台
     */
    private class ProvinceFragmentPagerAdapter extends FragmentPagerAdapter {

        public ProvinceFragmentPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page is resumed, and the other cached province
            // pages are held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is bounds-checked, so a position from 0 to size-1 returns a page and
            // anything else returns null.
            if (mBodyFragments == null || position < 0 || position >= mBodyFragments.size()) {
                return null;
            }
            return mBodyFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mProvinceList == null || position < 0 || position >= mProvinceList.size()) {
                // A missing list, an out-of-range position or a null entry all fall back to the
                // "unknown" title.
                return getString(R.string.unknown);
            }
            Province province = mProvinceList.get(position);
            if (province != null) {
                return province.getName();
            }
            return getString(R.string.unknown);
        }

        @Override
        public int getCount() {
            // This count drives both the number of pager pages and the number of tabs the strip
            // draws.
            if (mBodyFragments == null) {
                return 0;
            }
            return mBodyFragments.size();
        }

    }

}
