/*
 * Robolectric tests that drive the account screens as a user would: start builds and resumes an
 * activity, type fills fields, performClick fires buttons, and results are read from shadows,
 * toasts and the preferences file behind SharedPreferencesUtil. Steps that reach the server are
 * awaited with Screens.waitFor on a condition such as an activity finishing or a label changing.
 * All tests share the application object, so its current user and stored keys carry login state
 * between screens; several tests clear the user or create a fresh one first.
 */
package com.lorretix.ask;

import static com.lorretix.ask.Screens.ask;
import static com.lorretix.ask.Screens.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.ask.control.AnswerController;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.AboutActivity;
import com.lorretix.ask.ui.FirstPageEnterActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.MineActivity;
import com.lorretix.ask.ui.MoreActivity;
import com.lorretix.ask.ui.MoreAppActivity;
import com.lorretix.ask.ui.RegistActivity;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, register, third-party login, Mine, log out, stage change, More and More apps. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The running application; its current user and preferences are the state every screen in
	 * these tests reads and writes.
	 */
	private final AskApplication app = (AskApplication) RuntimeEnvironment.getApplication();

	/**
	 * setup takes the activity through create, start and resume, so its views exist and can be
	 * clicked at once.
	 */
	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Same as start, but with the intent a real caller would send, usually one captured from the
	 * previous screen.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Null means the key is absent, which the log-out test relies on.
	 */
	private String pref(String key) {
		return SharedPreferencesUtil.getStringValue(app, key);
	}

	/**
	 * Formats a string resource, so expected messages follow the resources instead of copied text.
	 */
	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	/**
	 * The intent must name its target explicitly; an implicit intent has no component and this
	 * call would throw.
	 */
	private static void assertStarted(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	/** Presses the latest dialog's positive button; its listener runs from the main looper. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Without idling, the click's listener would stay queued and the next assertion would
		// still see the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logInWithEmailAndPassword() throws Exception {
		// Mine is opened first while logged out and checked again after login, to show it picks up
		// the user without a restart.
		MineActivity mine = start(MineActivity.class);
		assertEquals("登录", text(mine, R.id.btn_login));
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.txt_email, "mama@example.com");
		type(login, R.id.txt_password, "mama123");
		login.findViewById(R.id.btn_login).performClick();
		// Login works asynchronously, so the activity finishing is the signal to read its result
		// and the stored values.
		Screens.waitFor("the login to finish", login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		User user = app.getCurrentUser();
		assertEquals("a3f1c9e2", user.enc_user_id);
		assertEquals(user.login_string, pref("login_string"));
		// Matching alone would pass if both sides were empty, so the stored login string must also
		// be non-empty.
		assertFalse(user.login_string.isEmpty());
		assertEquals("a3f1c9e2", pref("user_encode_id"));
		assertEquals("小雨妈妈", pref("nickname"));
		assertEquals("", pref("head"));
		assertEquals("北京 朝阳区", pref("location"));
		assertEquals(1, SharedPreferencesUtil.getIntValue(app, "choiceNumb"));
		assertEquals("2025-06-15", pref("babyBirthdayFormat"));
		// babyBirthday holds seconds: the expected value parses the same date at midnight in the
		// default time zone and divides by 1000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2025-06-15").getTime() / 1000,
				SharedPreferencesUtil.getLongValue(app, "babyBirthday"));
		Screens.waitFor("Mine to show the user", () -> text(mine, R.id.tv_user_name).equals("小雨妈妈"));
		assertEquals("登出", text(mine, R.id.btn_login));
		assertEquals("mama@example.com", text(start(LoginActivity.class), R.id.txt_email));
	}

	@Test
	public void loginChecksAndWrongPassword() throws Exception {
		// Each row is email, password, expected toast. These fail local checks, so the toast is
		// asserted at once and the screen stays open. A single space counts as empty; 'abc12' has
		// five characters and is too short; the 33-character value is too long; 'abc12!' is long
		// enough but '!' breaks the format.
		String[][] cases = { { "", "mama123", str(R.string.email_can_not_null) },
				{ "mama@example", "mama123", str(R.string.email_format_wrong) },
				{ "mama@example.com", " ", str(R.string.password_can_not_null) },
				{ "mama@example.com", "abc12", str(R.string.password_too_short) },
				{ "mama@example.com", "a23456789012345678901234567890123", str(R.string.password_too_long) },
				{ "mama@example.com", "abc12!", str(R.string.password_format_wrong) } };
		for (String[] c : cases) {
			LoginActivity login = start(LoginActivity.class);
			type(login, R.id.txt_email, c[0]);
			type(login, R.id.txt_password, c[1]);
			login.findViewById(R.id.btn_login).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(login.isFinishing());
		}
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.txt_email, "mama@example.com");
		type(login, R.id.txt_password, "wrong123");
		login.findViewById(R.id.btn_login).performClick();
		// The latest toast must be the server's message, while login_failed only has to have been
		// shown at some point; no user is stored.
		Screens.waitFor("the server's message", () -> "邮箱或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast(str(R.string.login_failed)));
		assertFalse(login.isFinishing());
		assertNull(app.getCurrentUser());
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		// Registration is started for a result with request code 10, which the login screen uses
		// to continue.
		login.findViewById(R.id.btn_register).performClick();
		IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(10, next.requestCode);
		RegistActivity regist = start(RegistActivity.class, next.intent);
		// nanoTime makes each run's email new, so the server does not report it as taken.
		String email = "reg" + System.nanoTime() + "@example.com";
		type(regist, R.id.txt_email, email);
		// 'abc_12' passes the format check, while 'abc12.' and 'abc12!' elsewhere are rejected.
		type(regist, R.id.txt_password, "abc_12");
		type(regist, R.id.txt_password_again, "abc_12");
		regist.findViewById(R.id.btn_regist).performClick();
		Screens.waitFor("the registration", regist::isFinishing);
		// The registration result is handed to the login screen by hand, which then logs in with
		// it.
		shadowOf(login).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
		Screens.waitFor("the login after registering", login::isFinishing);
		assertEquals(email.substring(0, email.indexOf('@')), pref("nickname"));
		assertEquals(app.getCurrentUser().login_string, pref("login_string"));
	}

	@Test
	public void registerChecksAndTakenEmail() throws Exception {
		// Same checks as login plus a repeated password; the too-long case here has 13 characters
		// where login's has 33.
		String[][] cases = { { "", "abc123", "abc123", str(R.string.email_can_not_null) },
				{ "new@example", "abc123", "abc123", str(R.string.email_format_wrong) },
				{ "new@example.com", "", "", str(R.string.password_can_not_null) },
				{ "new@example.com", "abc12", "abc12", str(R.string.password_too_short) },
				{ "new@example.com", "abc1234567890", "abc1234567890", str(R.string.password_too_long) },
				{ "new@example.com", "abc12.", "abc12.", str(R.string.password_format_wrong) },
				{ "new@example.com", "abc123", "abc124", str(R.string.again_password_wrong) } };
		for (String[] c : cases) {
			RegistActivity regist = start(RegistActivity.class);
			type(regist, R.id.txt_email, c[0]);
			type(regist, R.id.txt_password, c[1]);
			type(regist, R.id.txt_password_again, c[2]);
			regist.findViewById(R.id.btn_regist).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(regist.isFinishing());
		}
		RegistActivity regist = start(RegistActivity.class);
		type(regist, R.id.txt_email, "papa@example.com");
		type(regist, R.id.txt_password, "abc123");
		type(regist, R.id.txt_password_again, "abc123");
		regist.findViewById(R.id.btn_regist).performClick();
		Screens.waitFor("the server's message", () -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast(str(R.string.register_failed)));
		assertFalse(regist.isFinishing());
		// A volume key must neither close the screen nor clear the email; only a full back press,
		// down then up, finishes it.
		regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(regist.isFinishing());
		assertEquals("papa@example.com", text(regist, R.id.txt_email));
		regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		regist.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(regist.isFinishing());
	}

	@Test
	public void forgottenPasswordOpensBrowser() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.btn_forget_password).performClick();
		// The link leaves the app as an implicit VIEW intent, so only its action and data are
		// checked.
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.parenting.example/reg/forgotpwd.php", browser.getDataString());
	}

	@Test
	public void thirdPartyLoginFindsTheSameAccountAgain() throws Exception {
		// Parallel arrays: left pairs with SINA, center with RENR, right with TENC.
		int[] buttons = { R.id.btn_third_left, R.id.btn_third_center, R.id.btn_third_right };
		SHARE_TO[] platforms = { SHARE_TO.SINA, SHARE_TO.RENR, SHARE_TO.TENC };
		for (int i = 0; i < buttons.length; i++) {
			String first = null;
			// Each platform logs in twice with the user cleared in between; the second round must
			// return the first round's encoded id, so one platform account keeps mapping to the
			// same server account.
			for (int round = 0; round < 2; round++) {
				app.setUser(null);
				LoginActivity login = start(LoginActivity.class);
				login.findViewById(buttons[i]).performClick();
				Screens.waitFor("the third-party login", login::isFinishing);
				assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
				assertEquals(UMSnsService.getUserNickname(login, platforms[i]), pref("nickname"));
				String id = app.getCurrentUser().enc_user_id;
				assertEquals(id, pref("user_encode_id"));
				assertFalse(id.isEmpty());
				assertEquals(first == null ? id : first, id);
				first = id;
			}
		}
	}

	@Test
	public void authorizedThirdPartyLoginBindsOffTheMainThread() throws Exception {
		int[] buttons = { R.id.btn_third_left, R.id.btn_third_center, R.id.btn_third_right };
		// With all three authorized up front, each click goes straight to binding with the server.
		UMSnsService.oauthSina(app, null);
		UMSnsService.oauthRenr(app, null);
		UMSnsService.oauthTenc(app, null);
		ProxySelector system = ProxySelector.getDefault();
		List<URI> onMain = new ArrayList<>();
		// Wraps the default selector, which URL connections consult before connecting; lookups
		// made while the main looper's thread is current are recorded in onMain.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					onMain.add(uri);
				}
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
				system.connectFailed(uri, sa, e);
			}
		});
		try {
			for (int button : buttons) {
				app.setUser(null);
				LoginActivity login = start(LoginActivity.class);
				login.findViewById(button).performClick();
				Screens.waitFor("the third-party login", login::isFinishing);
				assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
			}
		} finally {
			// Restored in finally so a failed login cannot leave the recording selector installed
			// for later tests.
			ProxySelector.setDefault(system);
		}
		// An empty list means no request was made from the main thread.
		assertEquals(List.of(), onMain);
	}

	@Test
	public void mineShowsTheUserAndUnreadMessages() throws Exception {
		User mama = Screens.logIn("mama@example.com", "mama123");
		User me = newUser();
		GetUserCtr users = new GetUserCtr();
		// A birthday three months and two days back is expected to show as 3个月 on Mine.
		users.updateBabyBirthday(me.login_string, "true", LocalDate.now().minusMonths(3).minusDays(2).toString());
		// Following two users gives the attention count of 2 asserted below.
		users.setFollowUser("b7d24e10", me.login_string, false);
		users.setFollowUser(mama.enc_user_id, me.login_string, false);
		// One question, one own answer and one favorite give the counts of 1 for question, answer
		// and history.
		String qid = ask(me, "宝宝三个月了还不会抬头", "0").id;
		new AnswerController().answer(me, qid, "多练习趴着");
		new GetQuestionCtr().setFavoriteQuestion(me.login_string, qid);
		// Status 0 means the message was accepted; it makes layout_msg visible.
		assertEquals(0, new MessageController().addMessage(mama, "你好", me.enc_user_id).status);
		MineActivity mine = start(MineActivity.class);
		Screens.waitFor("Mine to load", () -> text(mine, R.id.tv_user_name).equals(me.nickname));
		assertEquals("3个月", text(mine, R.id.tv_user_info));
		assertEquals("0", text(mine, R.id.tv_count_info));
		assertEquals("5", text(mine, R.id.tv_money_info));
		assertEquals(str(R.string.mine_attention, "2"), text(mine, R.id.txt_attention));
		assertEquals(str(R.string.mine_question, "1"), text(mine, R.id.txt_question));
		assertEquals(str(R.string.mine_answer, "1"), text(mine, R.id.txt_answer));
		assertEquals(str(R.string.mine_history, "1"), text(mine, R.id.txt_history));
		assertEquals(View.GONE, mine.findViewById(R.id.layout_question_unread).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.layout_msg).getVisibility());

		// An answer from another user must raise the unread badge on the question row to 1 in a
		// newly started Mine.
		new AnswerController().answer(mama, qid, "每天让宝宝趴一会儿");
		MineActivity answered = start(MineActivity.class);
		Screens.waitFor("the answer badge", () -> answered.findViewById(R.id.layout_question_unread).isShown());
		assertEquals("1", text(answered, R.id.txt_question_unread_count));
		// Opening the question marks its answers seen, so the next Mine hides the badge again.
		QuestionDetailTest.open(qid, "2", "宝宝三个月了还不会抬头", me.enc_user_id);
		MineActivity seen = start(MineActivity.class);
		Screens.waitFor("Mine to load", () -> text(seen, R.id.tv_user_name).equals(me.nickname));
		assertEquals(View.GONE, seen.findViewById(R.id.layout_question_unread).getVisibility());
	}

	@Test
	public void mineRowsNeedALogin() {
		// Logged out, each row sends the user to login for a result with request code 17 instead
		// of opening its list.
		MineActivity mine = start(MineActivity.class);
		int[] rows = { R.id.btn_message, R.id.layout_attention, R.id.layout_question, R.id.layout_answer,
				R.id.layout_history };
		for (int row : rows) {
			mine.findViewById(row).performClick();
			IntentForResult next = shadowOf(mine).getNextStartedActivityForResult();
			assertStarted(LoginActivity.class, next.intent);
			assertEquals(17, next.requestCode);
		}
	}

	@Test
	public void logOut() throws Exception {
		// newUser leaves a fresh account logged in, so Mine shows the log-out label.
		newUser();
		MineActivity mine = start(MineActivity.class);
		Screens.waitFor("Mine to load", () -> text(mine, R.id.btn_login).equals("登出"));
		mine.findViewById(R.id.btn_login).performClick();
		Screens.waitFor("the log-out", () -> text(mine, R.id.btn_login).equals("登录"));
		assertNull(app.getCurrentUser());
		// Log-out must also remove the stored keys, not only clear the user in memory.
		assertNull(pref("login_string"));
		assertNull(pref("user_encode_id"));
		mine.findViewById(R.id.btn_login).performClick();
		assertStarted(LoginActivity.class, shadowOf(mine).getNextStartedActivity());
	}

	@Test
	public void changeStageFromMine() throws Exception {
		User me = newUser();
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.btn_update_time).performClick();
		IntentForResult next = shadowOf(mine).getNextStartedActivityForResult();
		assertEquals(17, next.requestCode);
		// Opened from Mine, the stage screen shows its back button, which sends the chosen stage.
		FirstPageEnterActivity stage = start(FirstPageEnterActivity.class, next.intent);
		assertEquals(View.VISIBLE, stage.findViewById(R.id.btn_back).getVisibility());
		// Picking this image stores choiceNumb 2, and the update_time_refresh broadcast is already
		// sent when back's click returns, before the test waits for the server.
		stage.findViewById(R.id.img_first_enter_doing).performClick();
		stage.findViewById(R.id.btn_back).performClick();
		assertEquals(2, SharedPreferencesUtil.getIntValue(app, "choiceNumb"));
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "update_time_refresh".equals(i.getAction())));
		Screens.waitFor("the stage to be sent", stage::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(stage).getResultCode());
		List<UserInfo> info = (List<UserInfo>) new GetUserCtr().getUserDetailInfo(me.enc_user_id, null).data;
		// The server reports the stage picked with this image as 'prepare'.
		assertEquals("prepare", info.get(0).hasbaby);
	}

	@Test
	public void stageChangeRefusedByTheServerLeavesTheScreenUsable() throws Exception {
		// An invalid login string makes the server refuse; the latest dialog must close, the
		// enshrine_failed toast show and the screen stay open.
		newUser().login_string = "expired";
		FirstPageEnterActivity stage = start(FirstPageEnterActivity.class, new Intent().putExtra("fromMine", true));
		stage.findViewById(R.id.btn_back).performClick();
		Screens.waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(str(R.string.enshrine_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(stage.isFinishing());
	}

	@Test
	public void shareTheApp() {
		MineActivity mine = start(MineActivity.class);
		// Sharing goes through a chooser whose wrapped SEND intent carries the share_app text.
		mine.findViewById(R.id.btn_share_ask).performClick();
		Intent chooser = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(str(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreScreen() {
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.btn_more).performClick();
		MoreActivity more = start(MoreActivity.class, shadowOf(mine).getNextStartedActivity());
		more.findViewById(R.id.ui_more_proposal_lv).performClick();
		// The feedback row is checked only through its log line under the UMFeedbackService tag.
		assertTrue(ShadowLog.getLogsForTag("UMFeedbackService").stream().anyMatch(l -> l.msg.equals("openUmengFeedbackSDK")));
		more.findViewById(R.id.ui_more_aboutbabytreen_lv).performClick();
		AboutActivity about = start(AboutActivity.class, shadowOf(more).getNextStartedActivity());
		assertEquals("1.0", text(about, R.id.tv_ask_version_name));
		more.findViewById(R.id.ui_more_sms_ask_lv).performClick();
		Intent sms = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("10658000", sms.getStringExtra("address"));
		more.findViewById(R.id.ui_more_callme_lv).performClick();
		// Email goes through a chooser, so the SEND intent is taken from EXTRA_INTENT.
		Intent email = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("service@askapp.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void moreBindsAndUnbindsAccounts() {
		MoreActivity more = start(MoreActivity.class);
		int[] rows = { R.id.ui_more_sina_lv, R.id.ui_more_renren_lv, R.id.ui_more_ten_lv };
		int[] labels = { R.id.sina_status_text, R.id.renren_status_text, R.id.tencent_status_text };
		SHARE_TO[] platforms = { SHARE_TO.SINA, SHARE_TO.RENR, SHARE_TO.TENC };
		// For each platform: unbound at first, a click binds it and a new More screen agrees, and
		// a second click plus confirm unbinds it. The sina-named strings are expected on all three
		// labels.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(str(R.string.ic_sinaweibo_nobanded_str), text(more, labels[i]));
			more.findViewById(rows[i]).performClick();
			assertEquals(str(R.string.ic_sinaweibo_banded_str), text(more, labels[i]));
			assertTrue(UMSnsService.isAuthorized(more, platforms[i]));
			assertEquals(str(R.string.ic_sinaweibo_banded_str), text(start(MoreActivity.class), labels[i]));
			more.findViewById(rows[i]).performClick();
			confirm();
			assertEquals(str(R.string.ic_sinaweibo_nobanded_str), text(more, labels[i]));
			assertFalse(UMSnsService.isAuthorized(more, platforms[i]));
		}
	}

	@Test
	public void moreAppsListsAndOpensApps() throws Exception {
		MineActivity mine = start(MineActivity.class);
		mine.findViewById(R.id.btn_mark).performClick();
		MoreAppActivity apps = start(MoreAppActivity.class, shadowOf(mine).getNextStartedActivity());
		ListView list = apps.findViewById(R.id.layout_apps_list);
		Screens.waitFor("the app list", () -> list.getVisibility() == View.VISIBLE);
		// Row 0 is built straight from the adapter so its texts and icon can be read.
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("宝宝成长记录", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		assertEquals("记录宝宝每一天的成长", ((TextView) row.findViewById(R.id.txt_content)).getText().toString());
		ImageView icon = row.findViewById(R.id.icon);
		Screens.waitFor("the icon", () -> icon.getDrawable() != null);
		// Clicking an app asks for confirmation before the VIEW intent to its page starts.
		list.performItemClick(row, 0, 0);
		confirm();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.appsite.example/apps/growth", open.getDataString());
	}

	@Test
	public void moreAppsWithoutNetworkCloses() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows a toast and finishes during setup.
		shadowOf(cm).setActiveNetworkInfo(null);
		MoreAppActivity apps = start(MoreAppActivity.class);
		assertEquals("无法连接网络！", ShadowToast.getTextOfLatestToast());
		assertTrue(apps.isFinishing());
	}
}
