// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Analytics: every call writes one log line and sends nothing.
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.i(TAG, "onEvent " + eventId + " / " + label);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onError(Context context) {
		Log.i(TAG, "onError enabled");
	}

	public static void updateOnlineConfig(Context context) {
		Log.i(TAG, "updateOnlineConfig");
	}
}
