/*
 * Reads the own-app list from an XML resource with a pull parser and turns every app tag into a
 * MyAppAdData. Other tags are skipped, and a parse or IO error stops reading but keeps what was
 * already built.
 */
package net.cybelia.radio.ad.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import net.cybelia.radio.ad.data.MyAppAdData;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyAppsAdsUtils {

	/**
	 * Builds the own apps in document order from every "app" tag, with the attributes name, desc,
	 * url and icon (a drawable or mipmap reference). Entries read before a parse error are kept.
	 */
	public static ArrayList<MyAppAdData> getMyAppsAds(Context context, int xmlResId) {
		// The parser starts at START_DOCUMENT, so the loop checks the first event before
		// advancing.
		XmlResourceParser parser = context.getResources().getXml(xmlResId);
		ArrayList<MyAppAdData> apps = new ArrayList<>();
		try {
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				// Matches an app tag at any depth; the event type is checked first, since getName
				// applies only to tags.
				if (parser.getEventType() == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
					// A missing attribute yields null.
					String name = parser.getAttributeValue(null, "name");
					String desc = parser.getAttributeValue(null, "desc");
					int icon = parser.getAttributeResourceValue(null, "icon", 0);
					String url = parser.getAttributeValue(null, "url");
					apps.add(new MyAppAdData(name, desc, icon, url));
				}
				// Advances at the end so that every event, the first one included, is examined
				// once.
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// In finally, so the parser is closed on error too.
			parser.close();
		}
		// Never null; it is empty when the XML has no app tags.
		return apps;
	}

}
