package com.lorretix.ask.ui;

import android.os.Handler;

/**
 * Handler base for the screens. Built on the UI thread, it binds to that thread's Looper as
 * Handler() does; subclasses override handleMessage.
 */
public class BaseHandler extends Handler {

	public BaseHandler() {
		super();
	}
}
