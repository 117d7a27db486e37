// Stand-in for the GDT interstitial ad: the stand-in ad service has no ad, so loadAD answers onNoAD on the main thread.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {

	private final UnifiedInterstitialADListener mListener;
	private boolean mDestroyed = false;

	/**
	 * Unlike GDT's ad, activity and posId are not kept, so no placement is ever asked for.
	 */
	public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
		mListener = listener;
	}

	public void loadAD() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed) {
					mListener.onNoAD(new AdError(AdError.NO_AD, AdError.NO_AD_MSG));
				}
			}
		});
	}

	/**
	 * No ad is ever received, so there is nothing to show.
	 */
	public void show() {
	}

	public void destroy() {
		mDestroyed = true;
	}
}
