// Stand-in for the GDT ad SDK's start-up: there is no ad service behind it, so starting always succeeds.
package com.qq.e.comm.managers;

import android.os.Handler;
import android.os.Looper;

public class GDTAdSdk {

	public interface OnStartListener {
		void onStartSuccess();

		void onStartFailed(Exception e);
	}

	public static void start(final OnStartListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStartSuccess();
			}
		});
	}
}
