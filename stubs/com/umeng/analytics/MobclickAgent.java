// Stand-in for the Umeng analytics agent: there is no analytics service, so calls are accepted and change nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String value) {
	}
}
