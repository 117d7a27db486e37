/*
 * Runs the same one-shot flow as the native service, but through the Tencent location SDK. That
 * SDK returns the province and city directly, so no geocoding step is needed. A fix counts only
 * when it is non-null and its error is ERROR_OK. Updates are then removed and, if both names are
 * non-empty, they are stored and broadcast through LocationUtils.
 */
package net.cybelia.radio.service;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import net.cybelia.radio.util.LocationUtils;

public class TencentLocationService extends BaseLocationService implements
		TencentLocationListener {

	private static TencentLocationService mInstance;
	private TencentLocationManager mTencentLocationManager;

	public static TencentLocationService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TencentLocationService(context);
		}
		return mInstance;
	}

	private TencentLocationService(Context context) {
		super(context);

		// The SDK manager is fetched once per instance. Registration and removal both go through
		// it.
		mTencentLocationManager = TencentLocationManager.getInstance(mContext);
	}

	public void startRequestLocation() {
		startRequestLocation(false);
	}

	public void startRequestLocation(boolean checkPermission) {
		if (!checkPermission || checkMorePermissions(PERMISSIONS)) {
			// Uses the default request from create(). No interval or other option is set here.
			TencentLocationRequest request = TencentLocationRequest.create();
			mTencentLocationManager.requestLocationUpdates(request, this);
		}
	}

	public void destroy() {
		mTencentLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error,
			String reason) {
		if (location != null && error == TencentLocation.ERROR_OK) {
			// Stops after the first good fix. Failed callbacks leave the listener registered, so
			// later updates can still succeed.
			destroy();
			String province = location.getProvince();
			String city = location.getCity();
			if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
				LocationUtils.addRadioLocation(province, city);
				LocationUtils.sendRadioLocation(mContext, province, city);
				String result = "tencent," + province + "," + city;
				log(result);
				toast(result);
			}
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
	}

}
