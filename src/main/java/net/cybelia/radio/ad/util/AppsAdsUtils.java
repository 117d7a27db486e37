/*
 * Fetches the third-party app list. The URL comes from the online parameter, AdsAppsUtils
 * downloads and parses it, and the result is widened to the AppAdData type the ad code uses.
 */
package net.cybelia.radio.ad.util;

import android.content.Context;

import java.util.ArrayList;

import net.cybelia.radio.ad.data.AppAdData;
import net.cybelia.radio.data.AdAppData;
import net.cybelia.radio.util.AdsAppsUtils;
import net.cybelia.radio.util.NormalUtils;

/**
 * Third-party app list, downloaded and parsed by util/AdsAppsUtils from online parameter
 * "ads_apps_api". Without that parameter there is no list.
 */
public class AppsAdsUtils {

	private static final String KEY_ADS_APPS_API = "ads_apps_api";

	/**
	 * Holds no state, so each call just returns a new instance and ignores the context.
	 */
	public static AppsAdsUtils getInstance(Context context) {
		return new AppsAdsUtils();
	}

	/**
	 * Blocks on the network, so call it off the main thread. Null when the parameter is unset or
	 * the download fails.
	 */
	public ArrayList<AppAdData> getAppsAds() {
		// The null default means an unset parameter reaches AdsAppsUtils as null.
		ArrayList<AdAppData> apps = AdsAppsUtils.getAdApps(NormalUtils.getConfigParams(KEY_ADS_APPS_API, null));
		// The copy works because AdAppData extends AppAdData.
		return apps != null ? new ArrayList<AppAdData>(apps) : null;
	}

}
