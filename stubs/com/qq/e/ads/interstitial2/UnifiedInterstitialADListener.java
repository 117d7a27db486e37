// Stand-in for the GDT interstitial ad listener: an ad received, or none.
package com.qq.e.ads.interstitial2;

import com.qq.e.comm.util.AdError;

/**
 * GDT's listener also has exposure, click and close callbacks.
 */
public interface UnifiedInterstitialADListener {
	void onADReceive();

	void onNoAD(AdError error);
}
