package com.lorretix.ask;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Drives screens under Robolectric's paused looper: background threads and AsyncTasks run for
 * real, so a test idles the main looper until the screen shows their result.
 */
final class Screens {

	private Screens() {
	}

	/** Idles the main looper until the condition holds; fails after the timeout. */
	static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		waitFor(what, 10000, condition);
	}
}
