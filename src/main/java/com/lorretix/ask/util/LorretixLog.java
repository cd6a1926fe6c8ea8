/*
 * Wraps android.util.Log behind one static switch. Every method checks show before forwarding. The
 * overloads without a tag log under a fixed TAG, and the others pass the caller's tag through.
 */
package com.lorretix.ask.util;

import android.util.Log;

/**
 * Lorretix log类.
 */
public final class LorretixLog {

	private LorretixLog() {
	}

	// 该变量表示是否打印log
	private static boolean show = true;

	/**
	 * The switch is shared by every caller in the process. Messages logged while it is false are
	 * dropped, not kept for later.
	 */
	public static void enableLog(boolean bool) {
		if (show != bool) {
			show = bool;
		}
	}

	public static void d(String tag, String str) {
		if (LorretixLog.show)
			Log.d(tag, str);
	}

	public static void e(String tag, String str) {
		if (LorretixLog.show)
			Log.e(tag, str);
	}

	public static void i(String tag, String str) {
		if (LorretixLog.show)
			Log.i(tag, str);
	}

	public static void v(String tag, String str) {
		if (LorretixLog.show)
			Log.v(tag, str);
	}
	
	public static void d(String tag, String str, Throwable tr) {
		if (LorretixLog.show)
			Log.d(tag, str, tr);
	}

	public static void e(String tag, String str, Throwable tr) {
		if (LorretixLog.show)
			Log.e(tag, str, tr);
	}

	public static void i(String tag, String str, Throwable tr) {
		if (LorretixLog.show)
			Log.i(tag, str, tr);
	}

	public static void v(String tag, String str, Throwable tr) {
		if (LorretixLog.show)
			Log.v(tag, str, tr);
	}
	
	/**
	 * The tagless overloads log under the fixed TAG "LorretixTag".
	 */
	public static void d(String str) {
		if (LorretixLog.show)
			Log.d(TAG,str);
	}

	public static void e(String str) {
		if (LorretixLog.show)
			Log.e(TAG,str);
	}

	public static void i(String str) {
		if (LorretixLog.show)
			Log.i(TAG,str);
	}

	public static void v(String str) {
		if (LorretixLog.show)
			Log.v(TAG,str);
	}
	public static void d(String str,Throwable t) {
		if (LorretixLog.show)
			Log.d(TAG,str,t);
	}

	public static void e(String str,Throwable t) {
		if (LorretixLog.show)
			Log.e(TAG,str,t);
	}

	public static void i(String str,Throwable t) {
		if (LorretixLog.show)
			Log.i(TAG,str,t);
	}

	public static void v(String str,Throwable t) {
		if (LorretixLog.show)
			Log.v(TAG,str,t);
	}

	/**
	 * A compile-time constant, so its place after the methods does not matter.
	 */
	private static final String TAG = "LorretixTag";
}
