/*
 * Checks the answer screen's three question tabs and the private-message screens under
 * Robolectric, comparing what each list shows with the same GetQuestionCtr or MessageController
 * call made directly. Robolectric starts no tab content, so tabs are built from their host's
 * Intents through Screens.startTab, and Screens.waitFor idles the main looper until background
 * loads land. Screens.newUser registers and logs a user in as the application's user, so the last
 * newUser call decides who the screens act as. The reply and info fields keep the host TabActivity
 * between helper calls, so a test can click the host's buttons after opening a tab.
 */
package com.lorretix.ask;

import static com.lorretix.ask.Screens.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.model.CategoryInfo;
import com.lorretix.ask.model.Message;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.AllQuestionListActivity;
import com.lorretix.ask.ui.AnswerAddQuestionActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.MineActivity;
import com.lorretix.ask.ui.MyInfomationActivity;
import com.lorretix.ask.ui.QuestionDetailActivity;
import com.lorretix.ask.ui.ReplyActivity;
import com.lorretix.ask.ui.UserDetailActivity;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The answer tab's three lists and private messages. */
@RunWith(RobolectricTestRunner.class)
public class ReplyAndMessagesTest {

	/**
	 * Application context, used for saved preferences, string resources and setting the logged-in
	 * user.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Reads a TextView's text under v; a ClassCastException follows if the id names some other
	 * view type.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Fails the test unless the call returned status 0, so a failed request shows up here and not
	 * later as a bad cast of data.
	 */
	@SuppressWarnings("unchecked")
	private static List<QuestionInfo> questions(AskResult r) {
		assertEquals(0, r.status);
		return (List<QuestionInfo>) r.data;
	}

	/**
	 * Reads the adapter item at position 0, not the drawn row, so the row's binding has no effect
	 * on it.
	 */
	private static String firstTitle(Activity l) {
		return ((QuestionInfo) HomeTest.list(l).getItemAtPosition(0)).title;
	}

	/**
	 * Host of the answer tabs; while null, the next replyTab call builds a new one with the
	 * current user.
	 */
	private ReplyActivity reply;

	/**
	 * Reuses the host but builds the tab's activity anew on every call, then waits for one of
	 * three end states: rows, the empty layout or the reload layout. The test can then assert
	 * which one it reached.
	 */
	private Activity replyTab(int tab) throws Exception {
		if (reply == null) {
			reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		}
		Activity l = Screens.startTab(reply, tab);
		Screens.waitFor("the list", () -> HomeTest.rows(l) > 0 || l.findViewById(R.id.layout_empty).isShown()
				|| l.findViewById(R.id.layout_reloading).isShown());
		return l;
	}

	@Test
	public void unsolvedListsOpenQuestionsPagedAndOpensDetail() throws Exception {
		// Tab 0 is the unsolved list, compared with the first page (offset 0, 20 rows) of open
		// questions.
		Activity l = replyTab(0);
		List<QuestionInfo> open = questions(new GetQuestionCtr().getOpenQuestionList("0", null, 0, 20));
		assertEquals(20, HomeTest.rows(l));
		assertEquals(open.get(0).title, firstTitle(l));
		// Selecting row 19, the last of the first page, makes the list ask for more; the next page
		// starts at offset 20, so list position 20 must hold that page's first question.
		HomeTest.list(l).setSelection(19);
		Screens.waitFor("the next page", () -> HomeTest.rows(l) > 20);
		assertEquals(questions(new GetQuestionCtr().getOpenQuestionList("0", null, 20, 20)).get(0).title,
				((QuestionInfo) HomeTest.list(l).getItemAtPosition(20)).title);

		// A click with no view at position 0 must start the detail screen for the first open
		// question, by its id.
		HomeTest.list(l).performItemClick(null, 0, 0);
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(open.get(0).id, detail.getStringExtra("question_id"));
	}

	@Test
	public void sameCityListsOpenQuestionsAtTheSavedPlace() throws Exception {
		// Saved place that the same-city query below is also given, so both lists are asked for
		// the same location.
		SharedPreferencesUtil.setValue(app, "location", "广东 广州");
		// Built here so that replyTab reuses this host after the right button has switched it to
		// tab 2.
		reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		reply.findViewById(R.id.reply_right_button).performClick();
		assertEquals(2, reply.getTabHost().getCurrentTab());
		Activity l = replyTab(2);
		List<QuestionInfo> want = questions(new GetQuestionCtr().getQuestionListByCat("0", null, "open", "广东 广州", 0, 20, "samecity"));
		assertEquals(want.size(), HomeTest.rows(l));
		assertEquals(want.get(0).title, firstTitle(l));
		assertTrue(want.get(0).userInfo.location.contains("广州"));
	}

	@Test
	public void askedYouListsMentionsAndRefreshes() throws Exception {
		// No user has been registered in this test yet, and the asked-you tab ends in its reload
		// state with a reload button and a toast.
		Activity refused = replyTab(1);
		assertTrue(refused.findViewById(R.id.layout_reloading).isShown());
		assertTrue(refused.findViewById(R.id.btn_reload).isShown());
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

		User asker = newUser();
		User me = newUser();
		// Clearing the host makes replyTab rebuild it with me, who is logged in because newUser
		// ran for me last.
		reply = null;
		Activity l = replyTab(1);
		View empty = l.findViewById(R.id.layout_empty);
		assertTrue(empty.isShown());
		assertEquals(app.getString(R.string.ask_you_question_empty), text(empty, R.id.empty_text));

		// nanoTime keeps the text unique; the wait below matches only the shared prefix.
		String content = "问你" + System.nanoTime() + "：宝宝总是哭闹怎么办？";
		// The asker addresses the question to me by my encoded id, so it lands in my asked-you
		// list.
		assertEquals(0, new GetQuestionCtr().setNewQuestion(asker.login_string, content, "0", null, me.enc_user_id, "").status);
		reply.findViewById(R.id.reply_middle_button).performClick();
		reply.findViewById(R.id.reply_top_refresh).performClick();
		Screens.waitFor("the question asked of me", () -> HomeTest.rows(l) == 1 && firstTitle(l).startsWith("问你"));

		// Eleven more questions make twelve in all, which the refreshed list must show.
		for (int i = 0; i < 11; i++) {
			assertEquals(0, new GetQuestionCtr().setNewQuestion(asker.login_string, content + i, "0", null, me.enc_user_id, "").status);
		}
		reply.findViewById(R.id.reply_top_refresh).performClick();
		Screens.waitFor("the questions asked of me", () -> HomeTest.rows(l) == 12);
		// The first row's avatar, as a loaded one shows (the stand-in's users have none), goes when the row is reused.
		ListView lv = HomeTest.list(l);
		// Rows are recycled: the top row gets a red drawable and is scrolled out by one pixel more
		// than its height. next is taken before the scroll, so the reused view must come back as
		// the child at next minus the new first visible position, and its avatar must no longer be
		// the red drawable.
		View top = lv.getChildAt(0);
		Drawable avatar = new ColorDrawable(Color.RED);
		((ImageView) top.findViewById(R.id.user_avator)).setImageDrawable(avatar);
		int next = lv.getLastVisiblePosition() + 1;
		lv.scrollListBy(top.getHeight() + 1);
		assertSame(top, lv.getChildAt(next - lv.getFirstVisiblePosition()));
		assertNotSame(avatar, ((ImageView) top.findViewById(R.id.user_avator)).getDrawable());
	}

	@Test
	public void categoryReloadsBothListsAndSetsTitle() throws Exception {
		SharedPreferencesUtil.setValue(app, "location", "广东 广州");
		Activity unsolved = replyTab(0);
		// The same-city tab is built from its Intent and kept as a controller so it can be paused
		// and resumed once the category changes.
		ActivityController<?> city = Robolectric.buildActivity(AllQuestionListActivity.class, Screens.tabIntent(reply, 2)).setup();
		reply.findViewById(R.id.reply_top_btn).performClick();
		// The category menu is the latest popup window, with a main list and a sub list.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView cats = menu.findViewById(R.id.list_main_menu), subs = menu.findViewById(R.id.list_sub_menu);
		Screens.waitFor("the categories", () -> cats.getAdapter() != null);
		// The third category is picked, then its first subcategory; idling lets the title take the
		// subcategory's name.
		CategoryInfo cat = (CategoryInfo) cats.getAdapter().getItem(2);
		cats.performItemClick(null, 2, 2);
		subs.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cat.sList.get(0).name, text(reply.getWindow().getDecorView(), R.id.reply_top_title));

		String sub = cat.sList.get(0).id;
		// The unsolved list must reload to the first open question of the chosen category and
		// subcategory.
		String open = questions(new GetQuestionCtr().getOpenQuestionList(cat.id, sub, 0, 20)).get(0).title;
		Screens.waitFor("the unsolved list of the category", () -> HomeTest.rows(unsolved) > 0 && open.equals(firstTitle(unsolved)));
		List<QuestionInfo> here = questions(new GetQuestionCtr().getQuestionListByCat(cat.id, sub, "open", "广东 广州", 0, 20, "samecity"));
		// The test relies on a pause and resume for the same-city screen to reload with the
		// category; it then must match the direct same-city query in size and first title.
		Activity l = (Activity) city.pause().resume().get();
		Screens.waitFor("the same-city list of the category", () -> HomeTest.rows(l) == here.size() && here.get(0).title.equals(firstTitle(l)));
	}

	@Test
	public void categoryReplyWithoutCategoriesShowsAnEmptyList() throws Exception {
		reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		reply.findViewById(R.id.reply_top_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cats = popup.getContentView().findViewById(R.id.list_main_menu);
		Screens.waitFor("the categories", () -> cats.getAdapter() != null);
		// A successful reply without a category list, as getSubCategory returns it when the server sends none.
		AskResult none = new AskResult();
		none.status = 0;
		((Handler) ReflectionHelpers.getField(popup, "handler")).obtainMessage(1, none).sendToTarget();
		// Idling delivers the message posted to the handler.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, cats.getAdapter().getCount());
		assertEquals(0, ((ListView) popup.getContentView().findViewById(R.id.list_sub_menu)).getAdapter().getCount());
	}

	/**
	 * First page (offset 0) of a user's inbox or outbox straight from the controller, failing
	 * unless status is 0.
	 */
	@SuppressWarnings("unchecked")
	static List<Message> box(User u, MessageType type) {
		AskResult r = new MessageController().getMessageList(u, type, 0);
		assertEquals(0, r.status);
		return (List<Message>) r.data;
	}

	@Test
	public void sendMessageFromProfile() throws Exception {
		User to = newUser();
		User me = newUser();
		((AskApplication) app).setUser(null);
		Activity profile = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent().putExtra("uid", to.enc_user_id).putExtra("user_name", to.nickname)).setup().get();
		profile.findViewById(R.id.btn_send_message).performClick();
		Intent login = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		((AskApplication) app).setUser(me);
		profile.findViewById(R.id.btn_send_message).performClick();
		// The message screen is built from the Intent the profile started.
		Activity send = Robolectric.buildActivity(AnswerAddQuestionActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		EditText edit = send.findViewById(R.id.answer_add_question_edt);
		// Text of spaces only is refused with a toast, and nothing reaches the recipient's inbox.
		edit.setText("  ");
		send.findViewById(R.id.answer_add_question_btn_right).performClick();
		assertEquals(app.getString(R.string.question_can_not_null), ShadowToast.getTextOfLatestToast());
		assertEquals(0, box(to, MessageType.USER_INBOX).size());

		edit.setText("你好，想请教一下辅食的事");
		send.findViewById(R.id.answer_add_question_btn_right).performClick();
		// The screen finishes after the send succeeds, so waiting for isFinishing waits for the
		// send.
		Screens.waitFor("the message to go", send::isFinishing);
		assertEquals(app.getString(R.string.ask_sucess), ShadowToast.getTextOfLatestToast());
		// In the inbox uid names the sender, and in the outbox it names the recipient.
		Message in = box(to, MessageType.USER_INBOX).get(0), out = box(me, MessageType.USER_OUTBOX).get(0);
		assertEquals("你好，想请教一下辅食的事", in.content);
		assertEquals(me.enc_user_id, in.uid);
		assertEquals(in.content, out.content);
		assertEquals(to.enc_user_id, out.uid);
	}

	/**
	 * Sends straight through the controller and fails unless status is 0.
	 */
	private static void send(User from, User to, String content) {
		assertEquals(0, new MessageController().addMessage(from, content, to.enc_user_id).status);
	}

	/** Opens the messages screen from Mine, as the logged-in user, and starts its inbox and outbox tabs. */
	private Activity[] boxes() throws Exception {
		// Runs as whichever user newUser logged in last.
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.btn_message).performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyInfomationActivity.class.getName(), next.getComponent().getClassName());
		// Kept in the info field so tests can click the host's radio button and refresh button.
		info = Robolectric.buildActivity(MyInfomationActivity.class, next).setup().get();
		Activity[] boxes = { Screens.startTab(info, 0), Screens.startTab(info, 1) };
		for (Activity l : boxes) {
			// Each box ends with rows or with its empty layout.
			Screens.waitFor("a box", () -> HomeTest.rows(l) > 0 || l.findViewById(R.id.layout_empty).isShown());
		}
		return boxes;
	}

	/**
	 * Messages host from the last boxes call.
	 */
	private MyInfomationActivity info;

	/**
	 * Adapter item at a list position, read as a Message.
	 */
	private static Message row(Activity l, int position) {
		return (Message) HomeTest.list(l).getItemAtPosition(position);
	}

	/**
	 * Calls the long-click listener directly and passes the child at the same index; child and
	 * position match only while the list is at its top. The position doubles as the id.
	 */
	private static void longPress(Activity l, int position) {
		ListView lv = HomeTest.list(l);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(position), position, position);
	}

	/**
	 * Native graphics let the TextView measure real text, so the long message can wrap to more
	 * than one line.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void inboxAndOutboxShowPagesToggleAndRefresh() throws Exception {
		User other = newUser();
		User me = newUser();
		String longText = "这是一条很长的私信，" + "宝宝的作息和喂养都要慢慢调整。".repeat(30);
		// Twenty-one messages from other, the last one long; the boxes list newest first, so the
		// long one is row 0 and "私信1" is the 21st row, on page two.
		for (int i = 1; i <= 21; i++) {
			send(other, me, i == 21 ? longText : "私信" + i);
		}
		send(me, other, "谢谢你的私信");
		Activity[] boxes = boxes();
		Activity inbox = boxes[0], outbox = boxes[1];
		assertEquals(20, HomeTest.rows(inbox));
		// Idling lays the rows out, so getChildAt returns bound views.
		shadowOf(Looper.getMainLooper()).idle();
		View first = HomeTest.list(inbox).getChildAt(0);
		assertEquals(other.nickname, text(first, R.id.tv_username));
		// A message sent just now shows its time as a count of seconds.
		assertTrue(text(first, R.id.tv_time).matches("\\d+秒前"));
		assertEquals(longText, text(first, R.id.tv_content));
		HomeTest.list(inbox).setSelection(19);
		Screens.waitFor("the next page", () -> HomeTest.rows(inbox) == 21);
		assertEquals("私信1", row(inbox, 20).content);

		// A tap toggles the content between one line and unlimited lines; the second tap folds it
		// back to one line.
		HomeTest.list(inbox).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		TextView content = HomeTest.list(inbox).getChildAt(0).findViewById(R.id.tv_content);
		assertEquals(1, content.getMaxLines());
		HomeTest.list(inbox).performItemClick(HomeTest.list(inbox).getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Integer.MAX_VALUE, content.getMaxLines());
		assertTrue(content.getLineCount() > 1);
		HomeTest.list(inbox).performItemClick(HomeTest.list(inbox).getChildAt(0), 0, 0);
		assertEquals(1, content.getMaxLines());

		// The right radio button switches the host to tab 1, the outbox.
		info.findViewById(R.id.radio_infoRight).performClick();
		assertEquals(1, info.getTabHost().getCurrentTab());
		assertEquals(1, HomeTest.rows(outbox));
		// An outbox row shows the recipient's nickname.
		assertEquals(other.nickname, text(HomeTest.list(outbox).getChildAt(0), R.id.tv_username));
		send(me, other, "再补充一句");
		// Refresh reloads the outbox, and its newest message comes first.
		info.findViewById(R.id.btn_refresh).performClick();
		Screens.waitFor("the outbox to reload", () -> HomeTest.rows(outbox) == 2 && "再补充一句".equals(row(outbox, 0).content));
	}

	@Test
	public void replyFromInboxGoesToSenderAndOutbox() throws Exception {
		User other = newUser();
		User me = newUser();
		send(other, me, "周末一起带娃去公园吗？");
		Activity[] boxes = boxes();
		// A long press on an inbox row offers two items, the first being reply.
		longPress(boxes[0], 0);
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, choice.getListView().getCount());
		assertEquals("回复", choice.getListView().getItemAtPosition(0));
		shadowOf(choice).clickOnItem(0);
		// Choosing reply opens a second dialog with the text field.
		AlertDialog write = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) write.findViewById(R.id.et_send_message_content)).setText("好呀，周六上午见");
		write.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The sent reply shows up in my outbox, and the sender then finds it in their inbox with
		// my uid.
		Screens.waitFor("the reply in the outbox", () -> HomeTest.rows(boxes[1]) == 1 && "好呀，周六上午见".equals(row(boxes[1], 0).content));
		assertEquals(app.getString(R.string.send_message_success), ShadowToast.getTextOfLatestToast());
		Message got = box(other, MessageType.USER_INBOX).get(0);
		assertEquals("好呀，周六上午见", got.content);
		assertEquals(me.enc_user_id, got.uid);
	}

	@Test
	public void deleteAsksThenRemovesFromInboxAndOutbox() throws Exception {
		User other = newUser();
		User me = newUser();
		send(other, me, "第一条");
		send(other, me, "第二条");
		send(me, other, "发出的一条");
		Activity[] boxes = boxes();
		Activity inbox = boxes[0], outbox = boxes[1];
		// Row 0 is the newer message; item 1 of the choice dialog asks for confirmation before
		// deleting.
		longPress(inbox, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_dialog_content), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the older message is left, and the server inbox agrees.
		Screens.waitFor("the row to go", () -> HomeTest.rows(inbox) == 1);
		assertEquals("第一条", row(inbox, 0).content);
		assertEquals(app.getString(R.string.delete_message_sucess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, box(me, MessageType.USER_INBOX).size());
		// The sender's outbox still holds both messages, so deleting from my inbox leaves the
		// sender's copy.
		assertEquals(2, box(other, MessageType.USER_OUTBOX).size());

		// In the outbox the long press goes straight to a dialog with a positive button;
		// confirming it empties the box and shows the empty layout.
		longPress(outbox, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.waitFor("the outbox row to go", () -> HomeTest.rows(outbox) == 0 && outbox.findViewById(R.id.layout_empty).isShown());
		assertEquals(0, box(me, MessageType.USER_OUTBOX).size());
	}
}
