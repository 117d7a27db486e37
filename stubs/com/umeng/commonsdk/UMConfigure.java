// Stand-in for Umeng's set-up: there is no analytics service; init changes nothing and getOaid answers with no id.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

	public static void init(Context context, int deviceType, String pushSecret) {
	}

	public static void getOaid(Context context, final OnGetOaidListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onGetOaid(null);
			}
		});
	}
}
