// Part of the stand-in for the app's servers (not the real service): starts it once per test JVM.
package com.lorretix.ask.stub;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Named in surefire's "listener" property, so the stand-in is up before any test runs. */
public class ServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.startOnce();
	}
}
