// Stand-in for the Tencent location device: hands on to Android's LocationManager (last known location) and Geocoder, or reports an error.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class TencentLocationManager {

	private static final int ERROR_NO_LOCATION = 1;
	private static final int ERROR_NO_PRIVACY_AGREEMENT = 2;

	private static volatile boolean sUserAgreePrivacy = false;
	private static TencentLocationManager sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Set<TencentLocationListener> mListeners = new CopyOnWriteArraySet<>();

	public static void setUserAgreePrivacy(boolean agree) {
		sUserAgreePrivacy = agree;
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TencentLocationManager(context.getApplicationContext());
		}
		return sInstance;
	}

	private TencentLocationManager(Context context) {
		mContext = context;
	}

	/**
	 * Answers once, on the main thread; the location is looked up on a background thread.
	 */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		// Unlike Tencent's manager, which keeps reporting at the request's interval until
		// removeUpdates, the request is ignored, one answer comes and onStatusUpdate is never
		// called.
		mListeners.add(listener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int error = TencentLocation.ERROR_OK;
				String reason = "OK";
				TencentLocation location = null;
				Location lastKnown;
				if (!sUserAgreePrivacy) {
					error = ERROR_NO_PRIVACY_AGREEMENT;
					reason = "privacy policy not agreed";
				} else if ((lastKnown = getLastKnownLocation()) == null) {
					error = ERROR_NO_LOCATION;
					reason = "no location";
				} else {
					Address address = getAddress(lastKnown);
					location = address != null ? new TencentLocation(address.getAdminArea(), address.getLocality())
							: new TencentLocation(null, null);
				}
				final TencentLocation result = location;
				final int resultError = error;
				final String resultReason = reason;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListeners.contains(listener)) {
							listener.onLocationChanged(result, resultError, resultReason);
						}
					}
				});
			}
		}).start();
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		mListeners.remove(listener);
	}

	private Location getLastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		if (manager == null) {
			return null;
		}
		// Only fixes the device already has are used and no new one is asked for, so a device with
		// none answers ERROR_NO_LOCATION, where Tencent's manager works out a fresh position.
		for (String provider : manager.getProviders(true)) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission
			}
		}
		return newest;
	}

	private Address getAddress(Location location) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			return null;
		}
	}
}
