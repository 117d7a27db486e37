// Stand-in for the GDT ad SDK's status: it names the stand-in as the integrated version.
package com.qq.e.comm.managers.status;

public class SDKStatus {

	public static String getIntegrationSDKVersion() {
		return "stand-in";
	}
}
