/*
 * Shows the radio stations of a province and keeps them in step with location broadcasts. onCreate
 * registers a receiver for location data and sets up two action-bar buttons: one opens a province
 * picker, the other starts a manual location service when configured. A broadcast carrying both a
 * province and a city sets the title to the city. If the province code changes, it refreshes the
 * radio fragment with the new code. onDestroy unregisters the receiver and destroys the location
 * service instance.
 */
package net.cybelia.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import net.cybelia.radio.R;
import net.cybelia.radio.constant.Constants;
import net.cybelia.radio.permission.PermissionAgent;
import net.cybelia.radio.service.AllLocationService;
import net.cybelia.radio.util.NormalUtils;
import net.cybelia.radio.util.RadioProvinceList;
import net.cybelia.radio.util.RadioProvinceUtils;

public class LocalProvinceRadioActivity extends RadioActivity {

    private ImageButton mBtnRight;
    private ImageButton mBtnRight2;

    private PermissionAgent mPermissionAgent;
    /**
     * Config value that must contain "manual", with the constant on, for the location button to
     * show and work.
     */
    private String mLocationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionAgent = PermissionAgent.create(this);
        mLocationService = NormalUtils.getConfigParams("location_service", null);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net.cybelia.radio.action.ACTION_LOCATION_DATA");
        // Registered here and unregistered in onDestroy, so location broadcasts are handled for
        // the activity's whole life.
        registerReceiver(mReceiver, intentFilter);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        AllLocationService.getInstance(this).destroy();
    }

    private void initView() {
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight2 = (ImageButton) findViewById(R.id.btnRight2);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_switch);
        mBtnRight2.setImageResource(R.drawable.ic_actionbar_location);
        mBtnRight.setOnClickListener(this);
        mBtnRight2.setOnClickListener(this);
        if (Constants.OPEN_CITY_PICKER) {
            mBtnRight.setVisibility(View.VISIBLE);
        }
        // Both buttons start hidden unless their own condition holds, so either or both may be
        // missing.
        if (isOpenManualLocationService()) {
            mBtnRight2.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOpenManualLocationService() {
        // For example, "manual" or "gps,manual" enables the service, while null or an empty value
        // disables it.
        return Constants.OPEN_MANUAL_LOCATION_SERVICE && !TextUtils.isEmpty(mLocationService) && mLocationService.contains("manual");
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnRight) {
            ProvinceListActivity.pick(this);
        } else if (v == mBtnRight2) {
            openManualLocationService();
        } else {
            super.onClick(v);
        }
    }

    private void openManualLocationService() {
        // Repeats the check from initView, so a click does nothing unless the same conditions
        // hold.
        if (isOpenManualLocationService()) {
            AllLocationService.getInstance(this).openLocationService(mPermissionAgent, mLocationService);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permissionCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to the agent that was handed to the location service when
        // it was opened.
        mPermissionAgent.onRequestPermissionsResult(permissionCode);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("net.cybelia.radio.action.ACTION_LOCATION_DATA".equals(intent.getAction())) {
                String province = intent.getStringExtra("extra_province");
                String city = intent.getStringExtra("extra_city");
                // A broadcast that lacks either the province or the city is ignored entirely,
                // including the title.
                if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
                    mTextTitle.setText(city);
                    long provinceCode = RadioProvinceUtils.getProvinceCode(getBaseContext(), province);
                    // The list reloads only on a real change, so repeated fixes in the same
                    // province only update the title.
                    if (mProvinceCode != provinceCode) {
                        mProvinceCode = provinceCode;
                        if (mRadioFragment != null) {
                            mRadioFragment.refresh(mProvinceCode);
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the launch intent with the radio-type action, the title, the province radio type and
     * the province code.
     */
    public static final void openLocalProvince(Context context, String title, long provinceCode) {
        Intent i = new Intent(context, LocalProvinceRadioActivity.class);
        i.putExtra("extra_action", "net.cybelia.radio.action.ACTION_RADIO_TYPE");
        i.putExtra("extra_title", title);
        i.putExtra("radio_type", RadioProvinceList.RADIO_PROVINCE);
        i.putExtra("province_code", provinceCode);
        context.startActivity(i);
    }

}
