/*
 * Dispatches one location lookup to a provider chosen by which key the locationService string
 * contains. openLocationService first asks for location permission through the PermissionAgent for
 * the two sdk_ keys, and only starts them once permission is held; the four ip_ keys start at
 * once. startRequestLocation tests the keys in a fixed order and starts only the first match.
 * destroy stops the Tencent and native services, but only those started through this object.
 */
package net.cybelia.radio.service;

import android.content.Context;

import net.cybelia.radio.R;
import net.cybelia.radio.permission.PermissionAgent;

public class AllLocationService extends BaseLocationService {

	/**
	 * Lazily created single instance. The first Context passed is kept and later ones are ignored.
	 */
	private static AllLocationService mInstance;

	private NativeLocationService mNativeLocationService;
	private TencentLocationService mTencentLocationService;

	public static AllLocationService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new AllLocationService(context);
		}
		return mInstance;
	}

	private AllLocationService(Context context) {
		super(context);
	}

	public void openLocationService(PermissionAgent permissionAgent,
			final String locationService) {
		// A string that contains none of the six keys does nothing.
		if (locationService.contains("sdk_location_tencent")
				|| locationService.contains("sdk_location_native")) {
			permissionAgent
					.requestMorePermissions(
							mContext.getString(R.string.reason_permission_location),
							PERMISSIONS, PERMISSION_REQUEST_CODE)
					.onHasPermission(new PermissionAgent.Action() {
						@Override
						public void call() {
							// Runs only once permission is held. The permission list and request
							// code come from BaseLocationService.
							startRequestLocation(locationService);
						}
					});
		} else if (locationService.contains("ip_location_baidu")
				|| locationService.contains("ip_location_tencent")
				|| locationService.contains("ip_location_free1")
				|| locationService.contains("ip_location_free2")) {
			startRequestLocation(locationService);
		}
	}

	private void startRequestLocation(String locationService) {
		// The ip_ keys are tested before the sdk_ keys. For example,
		// "ip_location_baidu,sdk_location_tencent" asks for permission first, because
		// openLocationService checks sdk_ first, but then uses Baidu only.
		if (locationService.contains("ip_location_baidu")) {
			IPLocationService.getInstance(mContext).useBaidu()
					.startRequestLocation();
		} else if (locationService.contains("ip_location_tencent")) {
			IPLocationService.getInstance(mContext).useTencent()
					.startRequestLocation();
		} else if (locationService.contains("ip_location_free1")) {
			IPLocationService.getInstance(mContext).useFree1()
					.startRequestLocation();
		} else if (locationService.contains("ip_location_free2")) {
			IPLocationService.getInstance(mContext).useFree2()
					.startRequestLocation();
		} else if (locationService.contains("sdk_location_tencent")) {
			mTencentLocationService = TencentLocationService
					.getInstance(mContext);
			// Passing true makes the service check the location permissions again before it
			// registers.
			mTencentLocationService.startRequestLocation(true);
		} else if (locationService.contains("sdk_location_native")) {			
			mNativeLocationService = NativeLocationService
					.getInstance(mContext);
			mNativeLocationService.startRequestLocation(true);
		}
	}

	/**
	 * These fields stay null for providers never started here, so only started ones are stopped.
	 * IP lookups are not touched.
	 */
	public void destroy() {
		if (mTencentLocationService != null) {
			mTencentLocationService.destroy();
		}
		if (mNativeLocationService != null) {
			mNativeLocationService.destroy();
		}
	}
}
