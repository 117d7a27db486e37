// Stand-in for the GDT reward video ad: no ad, so loadAD answers onError on the main thread and no reward is given, unless a test calls setAdForTest(true).
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {

	private static boolean sAdForTest = false;

	private final RewardVideoADListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoaded = false;
	private boolean mShown = false;

	/**
	 * For tests only: with true, the next loads find a video whose end gives the reward.
	 */
	public static void setAdForTest(boolean ad) {
		sAdForTest = ad;
	}

	public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
		mListener = listener;
	}

	public void loadAD() {
		final boolean ad = sAdForTest;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ad) {
					mLoaded = true;
					mListener.onADLoad();
					mListener.onVideoCached();
				} else {
					mListener.onError(new AdError(AdError.NO_AD, AdError.NO_AD_MSG));
				}
			}
		});
	}

	public boolean hasShown() {
		return mShown;
	}

	public boolean isValid() {
		return mLoaded && !mShown;
	}

	public void showAD() {
		if (!isValid()) {
			return;
		}
		mShown = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike GDT's video, which plays for a while, the whole run comes in one
				// main-thread task, with no onADClick.
				mListener.onADShow();
				mListener.onADExpose();
				mListener.onVideoComplete();
				mListener.onReward(new HashMap<String, Object>());
				mListener.onADClose();
			}
		});
	}
}
