/*
 * Shows a tabbed pager of radio lists, one tab per province, with the provinces fetched through
 * AllCommonRequest. onCreateView binds the views and calls loadData, which shows the progress view
 * and then either shows the no-network hint or requests provinces. Both the success and error
 * callbacks go to initViews. initViews builds a RadioFragment per non-null province and attaches
 * the inner adapter, which reads mBodyFragments for pages and mProvinceList for titles; a missing
 * or empty list shows the no-data hint instead.
 */
package net.cybelia.radio.fragment;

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
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelia.radio.R;
import net.cybelia.radio.request.AllCommonRequest;
import net.cybelia.radio.util.NetworkUtils;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioProvinceList;

public class ProvinceRadioFragment extends AbstractFragment {
    private ViewPager mBodyPager;
    private PagerSlidingTabStrip mTabs;
    private View mProgress;
    private TextView mTextHint;

    private ArrayList<RadioFragment> mBodyFragments;
    private ProvinceFragmentPagerAdapter mBodyPagerAdapter;

    private FragmentManager mFragmentManager;
    private Context mContext;
    private List<Province> mProvinceList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept only for the connectivity check in loadData.
        this.mContext = getActivity().getBaseContext();

        View root = inflater.inflate(R.layout.fragment_province_radio, container, false);
        mTabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
        mBodyPager = (ViewPager) root.findViewById(R.id.bodyPager);
        mTextHint = (TextView) root.findViewById(R.id.textHint);
        mProgress = root.findViewById(R.id.progress);
        // The child manager nests the province pages inside this fragment rather than the
        // activity.
        mFragmentManager = getChildFragmentManager();

        loadData();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the tab strip together with the view it belongs to.
        mTabs.destroy();
    }

    private void loadData() {
        // Progress is shown and the tabs and hint hidden until a result or failure decides what
        // replaces them.
        mProgress.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mTextHint.setVisibility(View.GONE);

        if (!NetworkUtils.isConnected(mContext)) {
            noNetwork();
        } else {
            AllCommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {
                @Override
                public void onSuccess(ProvinceList provinceList) {
                    initViews(provinceList);
                }

                @Override
                public void onError(int code, String message) {
                    // Passing null makes initViews reuse any list loaded earlier; on a first load
                    // mProvinceList is still null, so noData runs.
                    initViews(null);
                }
            });
        }

    }

    private void initViews(ProvinceList provinceList) {
        // A null result leaves the previous mProvinceList in place instead of clearing it.
        if (provinceList != null) {
            mProvinceList = provinceList.getProvinceList();
        }

        // A list that NormalUtils.isEmpty reports as empty falls through to noData.
        if (!NormalUtils.isEmpty(mProvinceList)) {
            mBodyFragments = new ArrayList<>(mProvinceList.size());
            for (Province province : mProvinceList) {
                if (province != null) {
                    RadioFragment fragment = new RadioFragment();
                    // Each page is set up as a province radio list keyed by that province's code.
                    fragment.setRadioTypeArguments(RadioProvinceList.RADIO_PROVINCE, province.getProvinceCode());
                    mBodyFragments.add(fragment);
                }
            }

            mBodyPagerAdapter = new ProvinceFragmentPagerAdapter(mFragmentManager);
            mBodyPager.setAdapter(mBodyPagerAdapter);
            // Set after the adapter so the strip can build its tabs from the adapter's count and
            // titles.
            mTabs.setViewPager(mBodyPager);
            mTabs.setVisibility(View.VISIBLE);
        } else {
            noData();
        }
        // Progress is hidden on both branches, whether tabs or the no-data hint are shown.
        mProgress.setVisibility(View.GONE);
    }

    private void noData() {
        mTextHint.setText(R.string.no_data);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    private void noNetwork() {
        mTextHint.setText(R.string.no_network);
        mTextHint.setVisibility(View.VISIBLE);
        mTabs.setVisibility(View.GONE);
        mBodyPager.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
    }

    private class ProvinceFragmentPagerAdapter extends FragmentPagerAdapter {
        public ProvinceFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // mBodyFragments is null until initViews runs, so the pager reports zero pages before
            // then.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            } else {
                return 0;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to size minus one return null rather than throwing.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            } else {
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mProvinceList != null && position >= 0 && position < mProvinceList.size()) {
                Province province = mProvinceList.get(position);
                if (province != null) {
                    return province.getProvinceName();
                }
            }
            // Used when the position is out of range or the province at it is null.
            return getString(R.string.unknown);
        }
    }
}
