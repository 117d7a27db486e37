package net.cybelia.radio.ad.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.cybelia.radio.ad.data.AppAdData;
import net.cybelia.radio.util.NormalUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Third-party app list, downloaded from online parameter "ads_apps_api" as XML: app elements with
 * name, desc, icon (image URL) and url children. Without that parameter there is no list.
 */
public class AppsAdsUtils {

	private static final String KEY_ADS_APPS_API = "ads_apps_api";

	public static AppsAdsUtils getInstance(Context context) {
		return new AppsAdsUtils();
	}

	/**
	 * Blocks on the network, so call it off the main thread. Null when the parameter is unset or
	 * the download fails.
	 */
	public ArrayList<AppAdData> getAppsAds() {
		String api = NormalUtils.getConfigParams(KEY_ADS_APPS_API, null);
		if (TextUtils.isEmpty(api)) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(api).openConnection();
			connection.setConnectTimeout(6000);
			connection.setReadTimeout(6000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return analyzeXML(connection.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	private static ArrayList<AppAdData> analyzeXML(InputStream inputStream) throws Exception {
		ArrayList<AppAdData> apps = new ArrayList<>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		String name = null, desc = null, icon = null, url = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if ("app".equalsIgnoreCase(tag)) {
					name = desc = icon = url = null;
				} else if ("name".equalsIgnoreCase(tag)) {
					name = parser.nextText().trim();
				} else if ("desc".equalsIgnoreCase(tag)) {
					desc = parser.nextText().trim();
				} else if ("icon".equalsIgnoreCase(tag)) {
					icon = parser.nextText().trim();
				} else if ("url".equalsIgnoreCase(tag)) {
					url = parser.nextText().trim();
				}
			} else if (eventType == XmlPullParser.END_TAG && "app".equalsIgnoreCase(parser.getName())) {
				apps.add(new AppAdData(name, desc, icon, url));
			}
			eventType = parser.next();
		}
		return apps;
	}

}
