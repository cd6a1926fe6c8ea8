// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Update check: logs the call; never offers an update.
 */
public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	public static void update(Context context) {
		Log.i(TAG, "update check");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		Log.i(TAG, "setUpdateOnlyWifi " + onlyWifi);
	}
}
