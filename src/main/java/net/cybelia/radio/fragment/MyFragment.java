/*
 * Builds the "My" screen: nine rows that each open an activity or run an action. onClick routes a
 * tap by comparing the clicked view with the stored row references. initView shows or hides the
 * recommend and block-ads rows from static flags in BaseActivity and Constants, checked once when
 * the view is created.
 */
package net.cybelia.radio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.cybelia.radio.R;
import net.cybelia.radio.activity.BaseActivity;
import net.cybelia.radio.activity.LocalRadioActivity;
import net.cybelia.radio.activity.MyAppsActivity;
import net.cybelia.radio.activity.SettingsActivity;
import net.cybelia.radio.activity.VipActivity;
import net.cybelia.radio.activity.VoiceTagActivity;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.litepal.LocalRadio;
import net.cybelia.radio.util.NightModeAgent;
import net.cybelia.radio.util.NormalUtils;

/**
 * “我的”界面。
 *
 */
public class MyFragment extends AbstractFragment implements View.OnClickListener {

    /**
     * These references exist so onClick can tell rows apart by identity; each is assigned and
     * given this listener in onCreateView.
     */
    private View mGroupFavorites;
    private View mGroupPlayRecord;
    private View mGroupVoice;
    private View mGroupNightMode;
    private View mGroupLikeApp;
    private View mGroupRecommend;
    private View mGroupFeedback;
    private View mGroupBlockAds;
    private View mGroupSettings;

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);

        mGroupFavorites = view.findViewById(R.id.groupFavorites);
        mGroupVoice = view.findViewById(R.id.groupVoice);
        mGroupPlayRecord = view.findViewById(R.id.groupPlayRecord);
        mGroupNightMode = view.findViewById(R.id.groupNightMode);
        mGroupLikeApp = view.findViewById(R.id.groupLikeApp);
        mGroupRecommend = view.findViewById(R.id.groupRecommend);
        mGroupFeedback = view.findViewById(R.id.groupFeedback);
        mGroupBlockAds = view.findViewById(R.id.groupBlockAds);
        mGroupSettings = view.findViewById(R.id.groupSettings);

        mGroupFavorites.setOnClickListener(this);
        mGroupPlayRecord.setOnClickListener(this);
        mGroupVoice.setOnClickListener(this);
        mGroupNightMode.setOnClickListener(this);
        mGroupLikeApp.setOnClickListener(this);
        mGroupRecommend.setOnClickListener(this);
        mGroupFeedback.setOnClickListener(this);
        mGroupBlockAds.setOnClickListener(this);
        mGroupSettings.setOnClickListener(this);

        // Row visibility is decided once here, so a later change to the BaseActivity flags shows
        // up only when the view is rebuilt.
        initView();

        return view;
    }

    private void initView() {
        // The recommend row needs both the online ads flag and the compile-time recommend-apps
        // constant.
        if (BaseActivity.mOnlineDisplayAds && Constants.DISPLAY_RECOMMEND_APPS) {
            mGroupRecommend.setVisibility(View.VISIBLE);
        } else {
            mGroupRecommend.setVisibility(View.GONE);
        }

        // The block-ads row needs all three BaseActivity flags to be true.
        if (BaseActivity.mDisplayVip && BaseActivity.mOnlineDisplayAds && BaseActivity.mDisplayDelayAds) {
            mGroupBlockAds.setVisibility(View.VISIBLE);
        } else {
            mGroupBlockAds.setVisibility(View.GONE);
        }
    }

    /**
     * Compares with == against the stored rows; a view not in the list is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == mGroupFavorites) {
            // Favorites and play record open the same activity and differ only in the LocalRadio
            // data type passed.
            LocalRadioActivity.open(getActivity(), LocalRadio.DATA_TYPE_FAVORITES);
        } else if (view == mGroupPlayRecord) {
            LocalRadioActivity.open(getActivity(), LocalRadio.DATA_TYPE_PLAY_RECORD);
        } else if (view == mGroupVoice) {
            VoiceTagActivity.open(getActivity());
        } else if (view == mGroupNightMode) {
            NightModeAgent.getInstance(getActivity()).displayNightModeDialog();
        } else if (view == mGroupLikeApp) {
            // Opens the store page for this app's package name.
            NormalUtils.installAppOnMarket(getActivity(), "net.cybelia.radio");
        } else if (view == mGroupRecommend) {
            MyAppsActivity.open(getActivity());
        } else if (view == mGroupFeedback) {
            NormalUtils.openFeedback(getActivity());
        } else if (view == mGroupBlockAds) {
            VipActivity.open(getActivity());
        } else if (view == mGroupSettings) {
            SettingsActivity.open(getActivity());
        }
    }
}
