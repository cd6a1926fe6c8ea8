// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.umeng.api.exp.UMSNSException;

import java.util.Locale;
import java.util.UUID;

/**
 * Third-party sign-in and sharing. Sign-in completes at once: the first oauth for a platform
 * makes a uid (platform name + "_" + random part) and keeps it on the device; later calls answer
 * from it until writeOffAccount forgets it. Sharing only writes a log line.
 */
public class UMSnsService {

	public enum SHARE_TO {
		SINA, TENC, RENR
	}

	public interface OauthCallbackListener {
		void onError(UMSNSException e, SHARE_TO platform);

		void onComplete(Bundle value, SHARE_TO platform);
	}

	private static final String TAG = "UMSnsService";
	private static final String PREFS_NAME = "umeng_sns_standin";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String key(SHARE_TO platform) {
		return "uid_" + platform.name();
	}

	public static boolean isAuthorized(Context context, SHARE_TO platform) {
		return getUserAuthinfo(context, platform) != null;
	}

	/**
	 * @return the kept uid, or null when not authorized
	 */
	public static String getUserAuthinfo(Context context, SHARE_TO platform) {
		return prefs(context).getString(key(platform), null);
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.SINA, listener);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.TENC, listener);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		oauth(context, SHARE_TO.RENR, listener);
	}

	// Completes synchronously on the caller's thread with a Bundle holding "uid".
	private static void oauth(Context context, SHARE_TO platform, OauthCallbackListener listener) {
		String uid = getUserAuthinfo(context, platform);
		if (uid == null) {
			uid = platform.name().toLowerCase(Locale.US) + "_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			prefs(context).edit().putString(key(platform), uid).commit();
		}
		Log.i(TAG, "oauth " + platform + " uid " + uid);
		Bundle value = new Bundle();
		value.putString("uid", uid);
		if (listener != null) {
			listener.onComplete(value, platform);
		}
	}

	public static String getUserNickname(Context context, SHARE_TO platform) throws UMSNSException {
		String uid = requireUid(context, platform);
		String prefix;
		switch (platform) {
		case SINA:
			prefix = "新浪用户";
			break;
		case TENC:
			prefix = "腾讯用户";
			break;
		default:
			prefix = "人人用户";
			break;
		}
		return prefix + uid.substring(uid.length() - 4);
	}

	public static void update(Context context, SHARE_TO platform, String text, byte[] picture) throws UMSNSException {
		requireUid(context, platform);
		Log.i(TAG, "share to " + platform + ": " + text + " (picture " + (picture == null ? 0 : picture.length) + " bytes)");
	}

	public static void update(Context context, SHARE_TO platform, String text) throws UMSNSException {
		update(context, platform, text, null);
	}

	public static void writeOffAccount(Context context, SHARE_TO platform) {
		prefs(context).edit().remove(key(platform)).commit();
		Log.i(TAG, "writeOffAccount " + platform);
	}

	private static String requireUid(Context context, SHARE_TO platform) throws UMSNSException {
		String uid = getUserAuthinfo(context, platform);
		if (uid == null) {
			throw new UMSNSException(platform + " not authorized");
		}
		return uid;
	}
}
