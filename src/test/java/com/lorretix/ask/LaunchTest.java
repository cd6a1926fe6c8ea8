/*
 * Starts the launch screen under Robolectric, waits for the activity it hands off to, and checks
 * that the target depends on whether a stage choice is already saved. splashPasses is the step
 * both tests share. savedStageOpensMainWindow writes the choiceNumb preference before calling it,
 * so the launch screen reads that value when it decides.
 */
package com.lorretix.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.lorretix.ask.ui.FirstPageEnterActivity;
import com.lorretix.ask.ui.LoadingActivity;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launch job, and the README's start command: starts the manifest's launcher activity,
 * lets the splash pass and reports the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private Intent splashPasses() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		// A one-slot array lets the lambda keep the Intent it found, because a lambda can only
		// capture effectively final locals.
		final Intent[] next = new Intent[1];
		Screens.waitFor("the splash to pass", 8000, () -> (next[0] = shadow.getNextStartedActivity()) != null);
		assertTrue(splash.isFinishing());
		return next[0];
	}

	@Test
	public void firstRunOpensStageChoice() throws Exception {
		// Robolectric gives each test fresh preferences, so no choiceNumb is stored here and the
		// launch is expected to go to the stage choice.
		Intent next = splashPasses();
		assertEquals(FirstPageEnterActivity.class.getName(), next.getComponent().getClassName());

		Activity screen = Robolectric.buildActivity(FirstPageEnterActivity.class, next).setup().get();
		Button enter = screen.findViewById(R.id.btn_first_page_enter);
		System.out.println("Screen after the splash: " + screen.getClass().getSimpleName()
				+ " (button \"" + enter.getText() + "\" shown: " + enter.isShown() + ")");
	}

	@Test
	public void savedStageOpensMainWindow() throws Exception {
		SharedPreferencesUtil.setValue(RuntimeEnvironment.getApplication(), "choiceNumb", 1);
		assertEquals(WelcomeActivity.class.getName(), splashPasses().getComponent().getClassName());
	}
}
