package com.lorretix.ask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Logs a seed user in against the stand-in server, the way LoginActivity keeps a session:
	 * the application's user and the saved login_string, user_encode_id and nickname.
	 */
	static User logIn(String email, String password) {
		User user = new User();
		user.email = email;
		user.password = password;
		AskResult ret = new GetUserCtr().login(user);
		if (ret.status != 0) {
			throw new AssertionError("login failed: " + ret.status + " " + ret.message);
		}
		User session = (User) ret.data;
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.setValue(app, "login_string", session.login_string);
		SharedPreferencesUtil.setValue(app, "user_encode_id", session.enc_user_id);
		SharedPreferencesUtil.setValue(app, "nickname", session.nickname);
		((AskApplication) app).setUser(session);
		return session;
	}

	/** The Intent that a TabActivity gave its tab at index. */
	static Intent tabIntent(TabActivity host, int index) {
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host.getTabHost()), "tabSpecs");
		return shadowOf(specs.get(index)).getContentAsIntent();
	}

	/** Starts a tab's activity with the Intent its TabActivity built (Robolectric starts none). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startTab(TabActivity host, int index) throws Exception {
		Intent intent = tabIntent(host, index);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The password of the users that newUser registers. */
	static final String PASSWORD = "secret1";

	/** Registers a new user through the app's controller and logs them in. */
	static User newUser() {
		User u = new User();
		u.email = "user" + System.nanoTime() + "@example.com";
		u.password = PASSWORD;
		assertEquals(0, new GetUserCtr().simpleRegister(u).status);
		return logIn(u.email, PASSWORD);
	}

	/** Posts a question as u through the app's controller and returns it as u's list shows it. */
	static QuestionInfo ask(User u, String content, String anonymous) {
		GetQuestionCtr c = new GetQuestionCtr();
		assertEquals(0, c.setNewQuestion(u.login_string, content, anonymous, null, null, "").status);
		return (QuestionInfo) ((List<?>) c.getMyAskQuestionList(u.enc_user_id, 0, 20).data).get(0);
	}
}
