// Stand-in for the Ximalaya open SDK's province model.
package com.ximalaya.ting.android.opensdk.model.live.provinces;

public class Province {

	private long provinceCode;
	private String provinceName;

	public long getProvinceCode() {
		return provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}
}
