// Stand-in for the Ximalaya open SDK's player settings: the default title and text of the player notification.
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;

public class XmPlayerConfig {

	private static XmPlayerConfig sInstance;

	private String mNotificationNickName;
	private String mNotificationInfo;

	public static synchronized XmPlayerConfig getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new XmPlayerConfig();
		}
		return sInstance;
	}

	public void setDefualtNotificationNickNameAndInfo(String nickName, String info) {
		mNotificationNickName = nickName;
		mNotificationInfo = info;
	}

	public String getNotificationNickName() {
		return mNotificationNickName;
	}

	public String getNotificationInfo() {
		return mNotificationInfo;
	}
}
