// Stand-in for the Ximalaya open SDK's city model.
package com.ximalaya.ting.android.opensdk.model.live.radio;

public class City {

	private int cityCode;
	private String cityName;

	public int getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}
}
