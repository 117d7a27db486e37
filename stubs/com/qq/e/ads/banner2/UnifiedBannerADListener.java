// Stand-in for the GDT banner ad listener: the one callback the stand-in ad service gives, that there is no ad.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/**
 * GDT's listener also has onADReceive, onADExposure, onADClicked and more.
 */
public interface UnifiedBannerADListener {
	void onNoAD(AdError error);
}
