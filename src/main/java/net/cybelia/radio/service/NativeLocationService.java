/*
 * Gets a one-shot device location from the platform network provider and turns it into a province
 * and city by reverse geocoding. startRequestLocation registers this object as the listener, and
 * can first require that location permissions are held. The first non-null fix unregisters it and
 * asks Geocoder for one address. When both the admin area and the locality are present, they are
 * stored and broadcast through LocationUtils. The status and provider callbacks are empty.
 */
package net.cybelia.radio.service;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.cybelia.radio.util.LocationUtils;

public class NativeLocationService extends BaseLocationService implements
		LocationListener {

	private static NativeLocationService mInstance;
	private LocationManager mLocationManager;

	public static NativeLocationService getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new NativeLocationService(context);
		}
		return mInstance;
	}

	private NativeLocationService(Context context) {
		super(context);

		mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public void startRequestLocation() {
		// Registers without checking permissions, so the caller must already hold them.
		startRequestLocation(false);
	}

	public void startRequestLocation(boolean checkPermission) {
		if (!checkPermission || checkMorePermissions(PERMISSIONS)) {
			// Sets a minimum interval of 5000 ms and a minimum distance of 1 m. The registration
			// lasts until destroy is called.
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 5 * 1000, 1, this);
		}
	}

	public void destroy() {
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// Unregisters before geocoding, so only this fix is used even if the lookup below
			// fails.
			destroy();
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
			try {
				// A blocking lookup on the callback's thread, limited to one result. An
				// IOException is only printed.
				List<Address> addresses = geocoder.getFromLocation(latitude,
						longitude, 1);
				if (addresses != null && addresses.size() > 0) {
					Address address = addresses.get(0);
					if (address != null) {
						String province = address.getAdminArea();
						String city = address.getLocality();
						// If either name is empty, nothing is saved or sent. Updates were already
						// removed, so no retry follows.
						if (!TextUtils.isEmpty(province)
								&& !TextUtils.isEmpty(city)) {
							LocationUtils.addRadioLocation(province, city);
							LocationUtils.sendRadioLocation(mContext, province,
									city);
							String result = "native," + province + "," + city;
							log(result);
							toast(result);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

}
