// Stand-in for the Ximalaya open SDK's device id provider.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDeviceInfoProvider {

	String oaid();

	String imei();

	String macAddress();

	String serial();
}
