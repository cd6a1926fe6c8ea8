/*
 * Covers search, hot keywords, recommended users, profiles, following and the Mine lists: each
 * screen is built from an Intent and its rows are compared with data set up through the app's
 * controllers. Lists sit inside a PullToRefreshListView, possibly wrapped in a
 * HeaderViewListAdapter, so the helpers unwrap both and count only real rows. Rows are read by
 * building fresh views through the adapter, so the checks do not depend on layout or scroll.
 * waitRows waits for loading to end, then idles half a second more so a late reply that changes
 * the count still fails the test. Screens.newUser makes the user it registers the logged-in one.
 */
package com.lorretix.ask;

import static com.lorretix.ask.AccountTest.confirm;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretix.ask.control.AnswerController;
import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.HotSearchActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.MineActivity;
import com.lorretix.ask.ui.MyAskAndAnswerAndHistoryActivity;
import com.lorretix.ask.ui.MyAttentionActivity;
import com.lorretix.ask.ui.QuestionDetailActivity;
import com.lorretix.ask.ui.SearchActivity;
import com.lorretix.ask.ui.UserDetailActivity;
import com.lorretix.ask.ui.UserRecomActivity;
import com.lorretix.ask.ui.VipSearchActivity;
import com.lorretix.ask.ui.keyWordsSearchActivity;
import com.lorretix.ask.ui.widget.KeywordsFlow;
import com.lorretix.ask.ui.widget.PullToRefreshListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Searches, hot keywords, recommended users, profiles, follows and the user's own lists. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndPeopleTest {

	/**
	 * Uid of the seed user that the user searches here return; the started profile Intents are
	 * compared with it.
	 */
	private static final String PAPA = "b7d24e10";

	private final AskApplication app = (AskApplication) RuntimeEnvironment.getApplication();

	/**
	 * A base-36 nanoTime suffix makes the keyword unique, so questions from other tests don't
	 * match it.
	 */
	private static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * Ids on the first page (up to 20) of the users u follows, read straight from the controller.
	 */
	@SuppressWarnings("unchecked")
	private static List<String> follows(User u) {
		List<String> ids = new ArrayList<>();
		for (UserInfo i : (List<UserInfo>) new GetUserCtr().getFollowUserList(null, u.enc_user_id, 0, 20).data) {
			ids.add(i.user_id);
		}
		return ids;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The uid and user_name extras given to UserDetailActivity in these tests.
	 */
	private static Intent profile(User u) {
		return new Intent().putExtra("uid", u.enc_user_id).putExtra("user_name", u.nickname);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Formats a string resource with the given arguments.
	 */
	private String str(int id, Object... args) {
		return app.getString(id, args);
	}

	private static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	/**
	 * Unwraps a HeaderViewListAdapter, whose count would include header and footer views, so
	 * getCount gives the data rows alone.
	 */
	private static BaseAdapter rows(Activity a) {
		ListAdapter adapter = list(a).getAdapter();
		return (BaseAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	/**
	 * getView with no view to convert binds a new row, so the text comes from the adapter even for
	 * rows not on screen.
	 */
	private static String rowText(Activity a, int i, int id) {
		return ((TextView) rows(a).getView(i, null, list(a)).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks with a newly bound row and returns the next started Intent, or null if nothing was
	 * started.
	 */
	private static Intent clickRow(Activity a, int i) {
		list(a).performItemClick(rows(a).getView(i, null, list(a)), i, i);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits until the list shows n rows (or, for 0, the empty text), then lets late replies land too. */
	private static void waitRows(Activity a, int n) throws Exception {
		// The loading layout must be gone first; for 0 rows the empty layout must show, otherwise
		// the count must equal n.
		Screens.waitFor(n + " rows", () -> a.findViewById(R.id.layout_loading).getVisibility() == View.GONE
				&& (n == 0 ? a.findViewById(R.id.layout_empty).isShown() : rows(a).getCount() == n));
		long end = System.currentTimeMillis() + 500;
		Screens.waitFor("late replies", () -> System.currentTimeMillis() > end);
		assertEquals(n, rows(a).getCount());
		// The list and the empty layout are never shown together.
		assertEquals(n > 0, list(a).isShown());
		assertEquals(n == 0, a.findViewById(R.id.layout_empty).isShown());
	}

	/**
	 * Mode 0 keeps the screen's current search kind; any other value is the id of an entry in the
	 * left button's popup, such as search_one_text for users. The returned Intent is null when the
	 * screen started nothing.
	 */
	private static Intent search(Activity a, String keyword, int mode) {
		if (mode != 0) {
			a.findViewById(R.id.btn_search_left).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(mode).performClick();
		}
		((EditText) a.findViewById(R.id.txt_keyword)).setText(keyword);
		a.findViewById(R.id.btn_search_right).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertStarted(Class<?> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void searchQuestions() throws Exception {
		User me = newUser();
		String word = unique("kw");
		String qid = ask(me, word + "怎么办", "0").id;
		SearchActivity search = start(SearchActivity.class, new Intent());
		// A blank keyword starts nothing and shows a toast.
		assertNull(search(search, " ", 0));
		assertEquals(str(R.string.question_can_not_null), ShadowToast.getTextOfLatestToast());
		// Spaces around the keyword still reach a search that finds the question.
		Intent results = search(search, " " + word + " ", 0);
		assertTrue(results.getBooleanExtra("isQuestion", false));
		keyWordsSearchActivity found = start(keyWordsSearchActivity.class, results);
		waitRows(found, 1);
		// The title slot shows the asker's nickname and the contents slot shows the question, with
		// a count of 0.
		assertEquals(me.nickname, rowText(found, 0, R.id.tv_question_title));
		assertEquals(word + "怎么办", rowText(found, 0, R.id.tv_question_contents));
		assertEquals(str(R.string.item_count_text, 0), rowText(found, 0, R.id.tv_question_count));
		Intent detail = clickRow(found, 0);
		assertStarted(QuestionDetailActivity.class, detail);
		assertEquals(qid, detail.getStringExtra("question_id"));
		// A keyword with no match shows search_empty formatted with that keyword.
		keyWordsSearchActivity none = start(keyWordsSearchActivity.class, new Intent().putExtra("keyword", word + "x"));
		waitRows(none, 0);
		assertEquals(str(R.string.search_empty, word + "x"), text(none, R.id.empty_text));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void searchUsers() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		Intent results = search(search, "乐乐爸爸", R.id.search_one_text);
		// Choosing users also changes the keyword hint.
		assertEquals(str(R.string.search_hint_one), ((EditText) search.findViewById(R.id.txt_keyword)).getHint().toString());
		assertFalse(results.getBooleanExtra("isQuestion", true));
		keyWordsSearchActivity found = start(keyWordsSearchActivity.class, results);
		waitRows(found, 1);
		// Medal count is read from the profile call, so the row is compared with the server's
		// value.
		UserInfo papa = ((List<UserInfo>) new GetUserCtr().getUserDetailInfo(PAPA, null).data).get(0);
		assertEquals("乐乐爸爸", rowText(found, 0, R.id.tv_vip_title));
		assertEquals("广东 广州", rowText(found, 0, R.id.tv_vip_location));
		assertEquals(papa.medal_count, rowText(found, 0, R.id.tv_vip_count));
		Intent profile = clickRow(found, 0);
		assertStarted(UserDetailActivity.class, profile);
		assertEquals(PAPA, profile.getStringExtra("uid"));
		keyWordsSearchActivity none = start(keyWordsSearchActivity.class,
				new Intent().putExtra("keyword", "无此人").putExtra("isQuestion", false));
		waitRows(none, 0);
		assertEquals(str(R.string.search_user_empty, "无此人"), text(none, R.id.empty_text));
	}

	@Test
	public void searchAgainOnTheResultsScreen() throws Exception {
		User me = newUser();
		String word = unique("again");
		ask(me, word + "一", "0");
		ask(me, word + "二", "0");
		keyWordsSearchActivity found = start(keyWordsSearchActivity.class, new Intent().putExtra("keyword", "无此问题"));
		waitRows(found, 0);
		// On the results screen a new search starts no activity and reloads the list in place.
		assertNull(search(found, "乐乐爸爸", R.id.search_one_text));
		waitRows(found, 1);
		assertEquals("乐乐爸爸", ((UserInfo) rows(found).getItem(0)).nick_name);
		search(found, word, R.id.search_two_text);
		waitRows(found, 2);
		// The later question comes first.
		assertEquals(word + "二", ((QuestionInfo) rows(found).getItem(0)).title);
		assertEquals(word + "一", ((QuestionInfo) rows(found).getItem(1)).title);
	}

	@Test
	public void hotKeywordsRunTheirSearch() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		HotSearchActivity hot = Screens.startTab(search, 0);
		KeywordsFlow flow = hot.findViewById(R.id.keywordsFlow);
		// The flow is filled in the background; six keyword views are expected.
		Screens.waitFor("the keywords", () -> flow.getChildCount() == 6);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			words.add(((TextView) flow.getChildAt(i)).getText().toString());
		}
		assertTrue(words.containsAll(java.util.Arrays.asList("发烧", "辅食", "睡眠", "疫苗", "产检", "奶粉")));
		// Tapping a keyword starts the results screen with that word as its keyword extra.
		flow.getChildAt(words.indexOf("辅食")).performClick();
		Intent results = shadowOf(hot).getNextStartedActivity();
		assertEquals("辅食", results.getStringExtra("keyword"));
		keyWordsSearchActivity found = start(keyWordsSearchActivity.class, results);
		Screens.waitFor("the results", () -> rows(found).getCount() > 0);
		assertTrue(((QuestionInfo) rows(found).getItem(0)).content.contains("辅食"));
	}

	@Test
	public void recommendedUsersOpenTheirProfile() throws Exception {
		SearchActivity search = start(SearchActivity.class, new Intent());
		// Tab 1 of the search host is the recommended users list.
		UserRecomActivity recom = Screens.startTab(search, 1);
		Screens.waitFor("the users", () -> rows(recom).getCount() > 0);
		UserInfo first = (UserInfo) rows(recom).getItem(0);
		assertEquals(first.nick_name, rowText(recom, 0, R.id.tv_vip_title));
		Intent profile = clickRow(recom, 0);
		assertStarted(UserDetailActivity.class, profile);
		assertEquals(first.user_id, profile.getStringExtra("uid"));
	}

	@Test
	public void vipSearchListsMatchingUsers() throws Exception {
		VipSearchActivity vip = start(VipSearchActivity.class, new Intent().putExtra("keyword", "乐乐爸爸"));
		waitRows(vip, 1);
		assertEquals("乐乐爸爸", rowText(vip, 0, R.id.tv_vip_title));
		// A row click opens the profile with the seed user's uid.
		assertEquals(PAPA, clickRow(vip, 0).getStringExtra("uid"));
	}

	@Test
	public void profileShowsTheUserAndOpensTheirLists() throws Exception {
		User target = newUser();
		// A birthday five months and two days back must show as five months.
		new GetUserCtr().updateBabyBirthday(target.login_string, "true", LocalDate.now().minusMonths(5).minusDays(2).toString());
		ask(target, unique("p"), "0");
		User viewer = newUser();
		// viewer, logged in last, follows target, so the profile then shows the followed state.
		assertEquals(0, new GetUserCtr().setFollowUser(target.enc_user_id, viewer.login_string, false).status);
		UserDetailActivity detail = start(UserDetailActivity.class, profile(target));
		Screens.waitFor("the profile", () -> text(detail, R.id.tv_user_name).equals(target.nickname));
		assertEquals(target.nickname, text(detail, R.id.user_detail_title));
		assertEquals("5个月", text(detail, R.id.tv_user_info));
		assertEquals("0", text(detail, R.id.tv_money_info));
		// target has one question and follows nobody.
		assertEquals(str(R.string.mine_question, "1"), text(detail, R.id.txt_question));
		assertEquals(str(R.string.mine_attention, "0"), text(detail, R.id.txt_attention));
		assertEquals("已关注", text(detail, R.id.btn_add_friend));
		detail.findViewById(R.id.layout_attention).performClick();
		Intent follows = shadowOf(detail).getNextStartedActivity();
		assertStarted(MyAttentionActivity.class, follows);
		assertEquals(target.enc_user_id, follows.getStringExtra("uid"));
		// Each row starts the user's own list with its action and target's uid.
		String[] actions = { "question", "answer" };
		int[] rowIds = { R.id.layout_question, R.id.layout_answer };
		for (int i = 0; i < 2; i++) {
			detail.findViewById(rowIds[i]).performClick();
			Intent own = shadowOf(detail).getNextStartedActivity();
			assertStarted(MyAskAndAnswerAndHistoryActivity.class, own);
			assertEquals(actions[i], own.getStringExtra("action"));
			assertEquals(target.enc_user_id, own.getStringExtra("uid"));
		}
	}

	@Test
	public void followAndUnfollow() throws Exception {
		User target = newUser();
		// With no user logged in, the follow button asks for login.
		app.setUser(null);
		UserDetailActivity detail = start(UserDetailActivity.class, profile(target));
		Screens.waitFor("the profile", () -> text(detail, R.id.tv_user_name).equals(target.nickname));
		assertEquals("关注", text(detail, R.id.btn_add_friend));
		detail.findViewById(R.id.btn_add_friend).performClick();
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		assertStarted(LoginActivity.class, login.intent);
		// The login screen is started for a result with request code 19.
		assertEquals(19, login.requestCode);
		User me = newUser();
		// Returning RESULT_OK makes the profile go on with the follow as the newly logged-in user.
		shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null);
		Screens.waitFor("the follow", () -> text(detail, R.id.btn_add_friend).equals("已关注"));
		assertEquals(List.of(target.enc_user_id), follows(me));
		// A second click undoes the follow, leaving the list empty.
		detail.findViewById(R.id.btn_add_friend).performClick();
		Screens.waitFor("the unfollow", () -> text(detail, R.id.btn_add_friend).equals("关注"));
		assertEquals(List.of(), follows(me));
	}

	@Test
	public void myFollows() throws Exception {
		User me = newUser();
		MineActivity mine = start(MineActivity.class, new Intent());
		mine.findViewById(R.id.layout_attention).performClick();
		MyAttentionActivity none = start(MyAttentionActivity.class, shadowOf(mine).getNextStartedActivity());
		// Opened from Mine, the title names the viewer with "我".
		assertEquals(str(R.string.mine_attention_title, "我"), text(none, R.id.attention_title));
		waitRows(none, 0);
		assertEquals(str(R.string.attention_empty), text(none, R.id.empty_text));
		// Each click starts a fresh list screen, so the new follow is loaded.
		new GetUserCtr().setFollowUser(PAPA, me.login_string, false);
		mine.findViewById(R.id.layout_attention).performClick();
		MyAttentionActivity some = start(MyAttentionActivity.class, shadowOf(mine).getNextStartedActivity());
		waitRows(some, 1);
		assertEquals("乐乐爸爸", rowText(some, 0, R.id.tv_vip_title));
		assertEquals(PAPA, clickRow(some, 0).getStringExtra("uid"));
	}

	@Test
	public void myQuestionsAnswersAndFavourites() throws Exception {
		User other = newUser();
		String answered = ask(other, unique("answered"), "0").id;
		String faved = ask(other, unique("faved"), "0").id;
		User me = newUser();
		MineActivity mine = start(MineActivity.class, new Intent());
		// Rows, titles and empty texts share one index: questions, answers, favourites.
		int[] rowIds = { R.id.layout_question, R.id.layout_answer, R.id.layout_history };
		String[] titles = { str(R.string.mine_question_title, "我"), str(R.string.mine_answer_title, "我"),
				str(R.string.mine_history_title) };
		int[] empty = { R.string.mine_question_empty, R.string.mine_answer_empty, R.string.mine_history_empty };
		for (int i = 0; i < 3; i++) {
			mine.findViewById(rowIds[i]).performClick();
			MyAskAndAnswerAndHistoryActivity own = start(MyAskAndAnswerAndHistoryActivity.class, shadowOf(mine).getNextStartedActivity());
			assertEquals(titles[i], text(own, R.id.title));
			waitRows(own, 0);
			assertEquals(str(empty[i]), text(own, R.id.empty_text));
		}
		// ids follow the same order, so each list's single row must open its matching question.
		String[] ids = { ask(me, unique("mine"), "0").id, answered, faved };
		assertEquals(0, new AnswerController().answer(me, answered, "我的回答").status);
		assertEquals(0, new GetQuestionCtr().setFavoriteQuestion(me.login_string, faved).status);
		for (int i = 0; i < 3; i++) {
			mine.findViewById(rowIds[i]).performClick();
			MyAskAndAnswerAndHistoryActivity own = start(MyAskAndAnswerAndHistoryActivity.class, shadowOf(mine).getNextStartedActivity());
			waitRows(own, 1);
			Intent detail = clickRow(own, 0);
			assertStarted(QuestionDetailActivity.class, detail);
			assertEquals(ids[i], detail.getStringExtra("question_id"));
		}
	}

	@Test
	public void removeAFavourite() throws Exception {
		User other = newUser();
		String kept = ask(other, unique("kept"), "0").id;
		String gone = ask(other, unique("gone"), "0").id;
		User me = newUser();
		GetQuestionCtr ctr = new GetQuestionCtr();
		ctr.setFavoriteQuestion(me.login_string, kept);
		ctr.setFavoriteQuestion(me.login_string, gone);
		MyAskAndAnswerAndHistoryActivity own = start(MyAskAndAnswerAndHistoryActivity.class,
				new Intent().putExtra("action", "history").putExtra("uid", me.enc_user_id));
		waitRows(own, 2);
		ListView lv = list(own);
		// The long click reports it was handled; position 0 is the favourite added last.
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		// The confirmation dialog is answered through AccountTest.confirm.
		confirm();
		Screens.waitFor("the row to go", () -> rows(own).getCount() == 1);
		assertEquals(kept, ((QuestionInfo) rows(own).getItem(0)).id);
		@SuppressWarnings("unchecked")
		List<QuestionInfo> left = (List<QuestionInfo>) ctr.getFavoriteQuestionList(me.enc_user_id, 0, 20).data;
		assertEquals(1, left.size());
		assertEquals(kept, left.get(0).id);
	}
}
