// Stand-in for the Umeng SDK (not rebuilt): only the members the app calls.
package com.umeng.api.exp;

/**
 * Failure of a share or account call.
 */
public class UMSNSException extends Exception {

	private static final long serialVersionUID = 1L;

	public UMSNSException(String message) {
		super(message);
	}
}
