// Stand-in for the GDT banner ad view: an empty view, since the stand-in ad service has no ad; loadAD answers onNoAD on the main thread.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

	private final UnifiedBannerADListener mListener;
	private boolean mDestroyed = false;

	/**
	 * Unlike GDT's view, posId is not kept, so no placement is ever asked for.
	 */
	public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
		super(activity);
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

	public void destroy() {
		mDestroyed = true;
	}
}
