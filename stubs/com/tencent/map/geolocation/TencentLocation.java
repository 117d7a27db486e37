// Stand-in for a Tencent location fix: the province and city that the stand-in manager got from Android's Geocoder.
package com.tencent.map.geolocation;

/**
 * Tencent's is an interface with coordinates and more; here only province and city.
 */
public class TencentLocation {

	public static final int ERROR_OK = 0;

	private final String mProvince;
	private final String mCity;

	public TencentLocation(String province, String city) {
		mProvince = province;
		mCity = city;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}
}
