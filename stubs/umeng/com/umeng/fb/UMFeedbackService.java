// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Feedback: logs the call; opens no screen.
 */
public class UMFeedbackService {

	private static final String TAG = "UMFeedbackService";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "enableNewReplyNotification " + type);
	}

	public static void openUmengFeedbackSDK(Context context) {
		Log.i(TAG, "openUmengFeedbackSDK");
	}
}
