// Stand-in for the Ximalaya open SDK's default device id provider: it reports no ids.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;

public class DeviceInfoProviderDefault implements IDeviceInfoProvider {

	protected final Context context;

	public DeviceInfoProviderDefault(Context context) {
		this.context = context;
	}

	@Override
	public String oaid() {
		return "";
	}

	@Override
	public String imei() {
		return "";
	}

	@Override
	public String macAddress() {
		return "";
	}

	@Override
	public String serial() {
		return "";
	}
}
