// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.fb;

/**
 * How a new feedback reply is announced.
 */
public enum NotificationType {
	AlertDialog
}
