/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no
 * registry serves. Analytics is an outside service that is not rebuilt: the two members
 * the app calls only log the event locally.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.d("MobclickAgent", "event " + eventId);
	}

	public static void onError(Context context) {
	}
}
