/*
 * Requests a GDT interstitial and shows it as soon as it arrives. Only one ad is held at a time:
 * loadAD releases the previous one first, and a failed load releases the current one.
 */
package net.cybelia.radio.ad;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import net.cybelia.radio.constants.AdsConstants;

/**
 * Loads a GDT interstitial ad, shows it once received, and releases it.
 */
public class InterstitialAdManager implements UnifiedInterstitialADListener {

	private Activity mActivity;
	private UnifiedInterstitialAD mInterstitialAD;

	public InterstitialAdManager(Activity activity) {
		mActivity = activity;
	}

	public void loadAD() {
		// Drops any earlier ad so that its callbacks cannot show a stale one.
		destroy();
		mInterstitialAD = new UnifiedInterstitialAD(mActivity, AdsConstants.GDT_INTERSTITIAL_ID, this);
		mInterstitialAD.loadAD();
	}

	public void destroy() {
		if (mInterstitialAD != null) {
			mInterstitialAD.destroy();
			mInterstitialAD = null;
		}
	}

	@Override
	public void onADReceive() {
		// The ad may already have been destroyed by the time it is received, and then it is not
		// shown.
		if (mInterstitialAD != null) {
			mInterstitialAD.show();
		}
	}

	@Override
	public void onNoAD(AdError error) {
		// Clears the field so a later destroy call has nothing to release.
		destroy();
	}
}
