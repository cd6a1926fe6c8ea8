/*
 * Opens the question detail screen the way a list row does, then drives it by clicks. Direct
 * GetQuestionCtr and AnswerController calls seed answers and check what a click actually stored.
 * logOut clears the application's user so a test can start without one. The h2000dp qualifier
 * gives a tall screen. This matters because rows are read with getChildAt, which sees only
 * laid-out children, and waitForRows must pass before any row is read. Results of screens started
 * for a result are handed back by the test itself through receiveResult.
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
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.ask.control.AnswerController;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.GetQuestionInfo;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.AnswerAddQuestionActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.QuestionDetailActivity;
import com.lorretix.ask.ui.RelateQuestionListActivity;
import com.lorretix.ask.ui.UserDetailActivity;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.ui.widget.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The question detail: reading, answering, follow-ups, best answer, votes, favourites, related. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class QuestionDetailTest {

	static void logOut() {
		((AskApplication) RuntimeEnvironment.getApplication()).setUser(null);
	}

	/**
	 * Reads the question straight from the controller, without the screen, by casting its data
	 * field.
	 */
	static GetQuestionInfo info(String qid) {
		return (GetQuestionInfo) new GetQuestionCtr().getQuestionInfo(null, qid).data;
	}

	static ListView list(Activity a) {
		// The layout holds a pull-to-refresh wrapper; the ListView inside it carries the adapter
		// and the row views.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/** Opens the detail with the Intent a list row builds, and waits for its rows. */
	static QuestionDetailActivity open(String qid, String count, String title, String uid) throws Exception {
		// A plain host lets QuestionDetailActivity.launch build its Intent as the app would; the
		// test takes that Intent back from the host's started activities.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		QuestionDetailActivity.launch(host, qid, count, title, uid);
		Intent intent = shadowOf(host).getNextStartedActivity();
		QuestionDetailActivity d = Robolectric.buildActivity(QuestionDetailActivity.class, intent).setup().get();
		waitForRows(d);
		return d;
	}

	/** Waits until the list shows its first item (not only the loading footer). */
	static void waitForRows(Activity a) throws Exception {
		ListView l = list(a);
		// The layout checks make sure child views exist before row() reads them.
		Screens.waitFor("the rows", () -> l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) != null
				&& !l.isLayoutRequested() && l.getChildCount() > 0);
	}

	static QuestionDetailActivity open(QuestionInfo q) throws Exception {
		return open(q.id, "" + q.answerCount, q.title, q.userInfo.user_id);
	}

	static View row(Activity d, int position) {
		// getChildAt indexes visible children, not adapter positions, so position 0 is the header
		// only while the list is scrolled to the top.
		return list(d).getChildAt(position);
	}

	/** All text under a view, joined. */
	static String text(View v) {
		if (v instanceof TextView) {
			// Each TextView's text ends with "|", so a check such as contains("乐乐爸爸|") matches
			// text that ends there and not longer text that starts with it.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		// The instanceof test sits in the loop condition, so a view that is neither a TextView nor
		// a ViewGroup yields an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(text(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	static void waitForText(Activity d, int position, String part) throws Exception {
		// The child count is checked first, so row() is never asked for a position past the
		// laid-out rows, where getChildAt returns null.
		Screens.waitFor(part, () -> list(d).getChildCount() > position && text(row(d, position)).contains(part));
	}

	static int background(View v) {
		// Gives the drawable resource the background came from, so the tests can compare it with
		// R.drawable ids.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Types into the answer screen and sends; returns the screen. */
	static AnswerAddQuestionActivity write(Intent intent, String content) {
		AnswerAddQuestionActivity a = Robolectric.buildActivity(AnswerAddQuestionActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.answer_add_question_edt)).setText(content);
		// write does not wait, because the blank-content case needs the screen to stay open; send
		// waits until the screen finishes.
		a.findViewById(R.id.answer_add_question_btn_right).performClick();
		return a;
	}

	static AnswerAddQuestionActivity send(Intent intent, String content) throws Exception {
		AnswerAddQuestionActivity a = write(intent, content);
		Screens.waitFor("the post", a::isFinishing);
		return a;
	}

	@Test
	public void readsQuestionWithPhotoAdditionAndAnswersBestFirst() throws Exception {
		// The photo URL is read from the controller before logging out; the header's ImageView is
		// then found by a tag equal to that URL.
		String photo = info("68").qInfo.imageList.get(0).small;
		logOut();
		QuestionDetailActivity d = open("68", "2", "湿疹", "a3f1c9e2");
		assertEquals("2个回答", ((TextView) d.findViewById(R.id.question_detail_title)).getText().toString());
		View header = row(d, 0);
		assertTrue(text(header).contains("宝宝脸上起了很多小红疹"));
		assertTrue(text(header).contains("补充：宝宝一岁半"));
		Screens.waitFor("the photo", () -> ((ImageView) row(d, 0).findViewWithTag(photo)).getDrawable() != null);
		assertTrue(text(row(d, 1)).contains("乐乐爸爸|"));
		assertTrue(text(row(d, 1)).contains("需要用药膏吗？"));
		// Row 1 carries the star and row 2 does not, so the best answer is placed first.
		assertEquals(View.VISIBLE, row(d, 1).findViewById(R.id.reply_star).getVisibility());
		assertTrue(text(row(d, 2)).contains("准妈妈晴天|"));
		assertEquals(View.GONE, row(d, 2).findViewById(R.id.reply_star).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.btn_my_answer).getVisibility());
	}

	@Test
	public void answerAfterLoggingIn() throws Exception {
		QuestionInfo q = ask(newUser(), "宝宝晚上总是哭闹怎么办？", "0");
		User answerer = newUser();
		logOut();
		QuestionDetailActivity d = open(q);
		d.findViewById(R.id.btn_my_answer).performClick();
		IntentForResult login = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(11, login.requestCode);
		Screens.logIn(answerer.email, Screens.PASSWORD);
		// The detail starts the answer screen only after the login result comes back, and it uses
		// request code 18.
		shadowOf(d).receiveResult(login.intent, Activity.RESULT_OK, null);
		IntentForResult add = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(18, add.requestCode);
		// Two spaces count as empty: the screen shows a toast, stays open and stores nothing, as
		// the zero answers checked next confirm.
		AnswerAddQuestionActivity blank = write(add.intent, "  ");
		Screens.waitFor("the toast", () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(blank.isFinishing());
		assertEquals(0, info(q.id).aList.size());
		AnswerAddQuestionActivity a = send(add.intent, "抱着走一走就好了");
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Once the answer screen's result is handed back, the new answer shows in row 1 and the
		// title count goes from 0 to 1.
		shadowOf(d).receiveResult(add.intent, Activity.RESULT_OK, null);
		waitForText(d, 1, "抱着走一走就好了");
		assertEquals("1个回答", ((TextView) d.findViewById(R.id.question_detail_title)).getText().toString());
		View button = d.findViewById(R.id.btn_my_answer);
		// After answering, the button shows the already-answered drawable and stops taking clicks.
		assertEquals(R.drawable.btn_already_answered, background(button));
		assertFalse(button.isClickable());
	}

	@Test
	public void askerFollowsUpAndSupplements() throws Exception {
		User asker = newUser();
		QuestionInfo q = ask(asker, "一岁宝宝可以喝酸奶吗？", "0");
		User answerer = newUser();
		// The answer is stored through the controller, so only the asker's follow-up and
		// supplement go through the screen.
		new AnswerController().answer(answerer, q.id, "可以少量喝一点。");
		Screens.logIn(asker.email, Screens.PASSWORD);
		QuestionDetailActivity d = open(q);
		// Row 1's button adds a follow-up to that answer, and row 0's adds a supplement to the
		// question. Both screens are read with getNextStartedActivity, and no result is handed
		// back before the wait.
		row(d, 1).findViewById(R.id.question_add_btn).performClick();
		send(shadowOf(d).getNextStartedActivity(), "每天喝多少合适？");
		waitForText(d, 1, "每天喝多少合适？");
		row(d, 0).findViewById(R.id.question_add).performClick();
		send(shadowOf(d).getNextStartedActivity(), "补充：宝宝不过敏。");
		waitForText(d, 0, "补充：宝宝不过敏。");
	}

	@Test
	public void answererRepliesToFollowUp() throws Exception {
		User asker = newUser();
		QuestionInfo q = ask(asker, "宝宝几个月可以坐推车？", "0");
		User answerer = newUser();
		new AnswerController().answer(answerer, q.id, "六个月左右。");
		String answerId = info(q.id).aList.get(0).id;
		// With the asker's follow-up stored directly, the answerer's button is expected to show
		// the add-answer drawable.
		new AnswerController().pressAsk(asker, answerId, "要躺着的吗？");
		Screens.logIn(answerer.email, Screens.PASSWORD);
		QuestionDetailActivity d = open(q);
		View button = d.findViewById(R.id.btn_my_answer);
		assertEquals(R.drawable.btn_answer_add_answer, background(button));
		button.performClick();
		IntentForResult reply = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(18, reply.requestCode);
		// The reply Intent carries, as zw_id, the id of entry 1 in the first answer's discussList.
		assertEquals("" + info(q.id).aList.get(0).discussList.get(1).id, reply.intent.getStringExtra("zw_id"));
		send(reply.intent, "小月龄选能躺的。");
		shadowOf(d).receiveResult(reply.intent, Activity.RESULT_OK, null);
		waitForText(d, 1, "小月龄选能躺的。");
	}

	@Test
	public void askerAcceptsBestAnswer() throws Exception {
		User asker = newUser();
		QuestionInfo q = ask(asker, "宝宝湿疹用什么面霜？", "0");
		new AnswerController().answer(newUser(), q.id, "用无香料的。");
		new AnswerController().answer(newUser(), q.id, "多涂几次保湿霜。");
		Screens.logIn(asker.email, Screens.PASSWORD);
		QuestionDetailActivity d = open(q);
		assertEquals(View.GONE, row(d, 1).findViewById(R.id.reply_star).getVisibility());
		// Accepting the answer in row 2 moves it to row 1 with its star shown; the wait covers the
		// reload.
		row(d, 2).findViewById(R.id.question_take_btn).performClick();
		Screens.waitFor("the best answer", () -> list(d).getChildCount() > 2
				&& text(row(d, 1)).contains("多涂几次保湿霜。") && row(d, 1).findViewById(R.id.reply_star).isShown());
		assertEquals(View.GONE, d.findViewById(R.id.btn_my_answer).getVisibility());
		assertEquals(View.GONE, row(d, 1).findViewById(R.id.answer_buttons_layout).getVisibility());
		// The stored status becomes "closed", and the screen hides both the answer button and row
		// 1's answer buttons.
		assertEquals("closed", info(q.id).qInfo.status);
	}

	@Test
	public void voteCountsOncePerRow() throws Exception {
		QuestionInfo q = ask(newUser(), "宝宝发烧38度要吃药吗？", "0");
		new AnswerController().answer(newUser(), q.id, "先物理降温。");
		newUser();
		QuestionDetailActivity d = open(q);
		TextView score = row(d, 1).findViewById(R.id.zan_score);
		assertEquals("0", score.getText().toString());
		// Two clicks on the same row raise the shown score only from 0 to 1. The wait then checks
		// that the stored vote is also 1, and a new screen reads it back.
		row(d, 1).findViewById(R.id.zan_image).performClick();
		row(d, 1).findViewById(R.id.zan_image).performClick();
		assertEquals("1", score.getText().toString());
		Screens.waitFor("the vote", () -> "1".equals(info(q.id).aList.get(0).voteNum));
		QuestionDetailActivity again = open(q);
		assertEquals("1", ((TextView) row(again, 1).findViewById(R.id.zan_score)).getText().toString());
	}

	@Test
	public void othersGetNoAskerButtonsAndLoggedOutVotesNothing() throws Exception {
		QuestionInfo q = ask(newUser(), "宝宝不爱喝水怎么办？", "0");
		new AnswerController().answer(newUser(), q.id, "多喂点水果。");
		logOut();
		QuestionDetailActivity d = open(q);
		// Without a user, the supplement button and the answer's buttons are hidden, and a vote
		// click leaves the score at 0.
		assertEquals(View.GONE, row(d, 0).findViewById(R.id.question_add).getVisibility());
		assertEquals(View.GONE, row(d, 1).findViewById(R.id.answer_buttons_layout).getVisibility());
		row(d, 1).findViewById(R.id.zan_image).performClick();
		assertEquals("0", ((TextView) row(d, 1).findViewById(R.id.zan_score)).getText().toString());
	}

	@Test
	public void favouriteAfterLoggingIn() throws Exception {
		User fan = newUser();
		logOut();
		QuestionDetailActivity d = open("68", "2", "湿疹", "a3f1c9e2");
		View button = d.findViewById(R.id.btn_history);
		button.performClick();
		IntentForResult login = shadowOf(d).getNextStartedActivityForResult();
		assertEquals(14, login.requestCode);
		Screens.logIn(fan.email, Screens.PASSWORD);
		shadowOf(d).receiveResult(login.intent, Activity.RESULT_OK, null);
		Screens.waitFor("the toast", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.btn_history_pressed, background(button));
		assertFalse(button.isClickable());
		// The favourite is also checked in the stored list, where question 68 comes first for this
		// user.
		List<?> favourites = (List<?>) new GetQuestionCtr().getFavoriteQuestionList(fan.enc_user_id, 0, 20).data;
		assertEquals("68", ((QuestionInfo) favourites.get(0)).id);
		View again = open("68", "2", "湿疹", "a3f1c9e2").findViewById(R.id.btn_history);
		assertEquals(R.drawable.btn_history_pressed, background(again));
		assertFalse(again.isClickable());
	}

	@Test
	public void relatedQuestionsOpenTheirDetail() throws Exception {
		// The related list opens from question 68, and its first row's id is passed on in the
		// detail Intent's "question_id" extra.
		QuestionDetailActivity d = open("68", "2", "宝宝脸上起了很多小红疹，摸起来有点粗糙，是湿...", "a3f1c9e2");
		d.findViewById(R.id.question_detail_relate_question).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals("68", intent.getStringExtra("question_id"));
		RelateQuestionListActivity r = Robolectric.buildActivity(RelateQuestionListActivity.class, intent).setup().get();
		waitForRows(r);
		QuestionInfo first = (QuestionInfo) list(r).getAdapter().getItem(0);
		list(r).performItemClick(row(r, 0), 0, 0);
		Intent detail = shadowOf(r).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.id, detail.getStringExtra("question_id"));
		// btn_main starts WelcomeActivity and finishes the current screen; shareAndHome checks the
		// same on the detail screen.
		r.findViewById(R.id.btn_main).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
		assertTrue(r.isFinishing());
	}

	@Test
	public void shareAndHome() throws Exception {
		QuestionDetailActivity d = open("68", "2", "湿疹", "a3f1c9e2");
		d.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share Intent arrives wrapped in a chooser, and EXTRA_INTENT holds the ACTION_SEND
		// Intent with the app's share text.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(d.getString(R.string.share_app), share.getStringExtra(Intent.EXTRA_TEXT));
		d.findViewById(R.id.btn_main).performClick();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertTrue(d.isFinishing());
	}

	@Test
	public void avatarsOpenProfilesButNotAnAnonymousOne() throws Exception {
		QuestionDetailActivity d = open("68", "2", "湿疹", "a3f1c9e2");
		row(d, 0).findViewById(R.id.question_avator).performClick();
		// The question avatar opens the profile of the uid passed to open, and a reply avatar
		// opens UserDetailActivity for the answerer.
		assertEquals("a3f1c9e2", shadowOf(d).getNextStartedActivity().getStringExtra("uid"));
		row(d, 1).findViewById(R.id.reply_avator).performClick();
		Intent profile = shadowOf(d).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("b7d24e10", profile.getStringExtra("uid"));
		// A question asked with "1" instead of "0" is the anonymous case: its avatar starts
		// nothing and only shows a toast.
		QuestionDetailActivity anonymous = open(ask(newUser(), "不好意思问：产后多久恢复身材？", "1"));
		row(anonymous, 0).findViewById(R.id.question_avator).performClick();
		assertNull(shadowOf(anonymous).getNextStartedActivity());
		assertEquals("抱歉，不能查看匿名用户信息", ShadowToast.getTextOfLatestToast());
	}
}
