// Stand-in for the GDT splash ad: the stand-in ad service has no ad, so a fetch answers onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

	private final SplashADListener mListener;

	public SplashAD(Context context, String posId, SplashADListener listener) {
		mListener = listener;
	}

	public void fetchAdOnly() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Unlike GDT's splash, onADLoaded, onADPresent, onADTick and onADDismissed never
				// come.
				mListener.onNoAD(new AdError(AdError.NO_AD, AdError.NO_AD_MSG));
			}
		});
	}

	/**
	 * Nothing was loaded, so there is nothing to show.
	 */
	public void showAd(ViewGroup container) {
	}
}
