// Stands in for Bmob's UpdateResponse: the newest row of the AppVersion table.
package cn.bmob.v3.update;

public class UpdateResponse {
	int versionCode;
	String versionName;
	String updateLog;
	String apkUrl;
}
