/*
 * Robolectric tests for the main window's tab radios and exit dialog, and for the home screen's
 * three question lists, its category popup, its ad and its receiver. Each list is reached through
 * the PullToRefreshListView inside it, and rows counts only question rows, not the loading footer.
 * Expected rows come from GetQuestionCtr with the same query the screen should make. Tests set
 * SharedPreferences keys such as choiceNumb, babyBirthday, location, cat_id and sub_cat_id before
 * a screen starts. homeList stores the home screen in the home field, and openCategories and the
 * refresh click later use that field.
 */
package com.lorretix.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.model.CategoryInfo;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.SubCategoryInfo;
import com.lorretix.ask.ui.AskEditActivity;
import com.lorretix.ask.ui.FirstPageEnterActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.MainGoodListActivity3;
import com.lorretix.ask.ui.MainListActivity;
import com.lorretix.ask.ui.MineActivity;
import com.lorretix.ask.ui.ReplyActivity;
import com.lorretix.ask.ui.QuestionDetailActivity;
import com.lorretix.ask.ui.SearchActivity;
import com.lorretix.ask.ui.TopicActivity;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.AsyncImageLoader;
import com.lorretix.ask.util.SharedPreferencesUtil;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The main window's tabs and the home screen's question lists. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The application context used for preferences and string resources.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	static ListView list(Activity a) {
		// Returns the plain ListView wrapped by the pull-to-refresh widget, where rows and footers
		// live.
		return ((PullToRefreshListView) a.findViewById(R.id.list)).getRefreshableView();
	}

	static int rows(Activity a) {
		ListView l = list(a);
		// Leaves out footers; with 20 questions and the loading footer, getCount is 21 and rows
		// returns 20.
		return l.getCount() - l.getFooterViewsCount();
	}

	@Test
	public void mainTabsSwitchAndQuestionRadioAsksLogin() throws Exception {
		WelcomeActivity main = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Starting the main window logs under the UmengUpdateAgent tag.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").size() > 0);
		int[] radios = { R.id.radio_mainButton, R.id.radio_searchButton, R.id.radio_answerButton, R.id.radio_mineButton };
		Class<?>[] tabs = { MainListActivity.class, SearchActivity.class, ReplyActivity.class, MineActivity.class };
		// Each radio i must select tab i, and that tab's intent must name tabs[i].
		for (int i = 3; i >= 0; i--) {
			main.findViewById(radios[i]).performClick();
			assertEquals(i, main.getTabHost().getCurrentTab());
			assertEquals(tabs[i].getName(), Screens.tabIntent(main, i).getComponent().getClassName());
		}
		ShadowActivity shadow = shadowOf((Activity) main);
		main.findViewById(R.id.radio_questionButton).performClick();
		// Without a session, the question radio opens login for a result, and RESULT_OK then
		// starts the editor.
		Intent login = shadow.getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		shadow.receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(AskEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// Once logged in, the question radio starts the editor directly, without asking for login.
		Screens.logIn("mama@example.com", "mama123");
		main.findViewById(R.id.radio_mainButton).performClick();
		main.findViewById(R.id.radio_questionButton).performClick();
		assertEquals(AskEditActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	private static AlertDialog pressBack(Activity a) {
		// Back is dispatched as a key-down only, which must bring up the exit confirmation.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	@SuppressWarnings("removal")
	public void backAsksBeforeExit() throws Exception {
		WelcomeActivity main = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AlertDialog d = pressBack(main);
		// The negative button closes the dialog and leaves the window running.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());

		d = pressBack(main);
		// The positive button ends in System.exit; the swapped SecurityManager throws from
		// checkExit so the JVM keeps running, and allows every other permission so the old manager
		// can be put back in finally.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if no exit was attempted.
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
		// The exception stops the handler at exit, so a finishing window shows that finish ran
		// before System.exit.
		assertTrue(main.isFinishing());
	}

	private MainListActivity home;

	/** Starts the home screen and the list of one of its tabs, and waits for its first page. */
	private Activity homeList(int tab) throws Exception {
		home = Robolectric.buildActivity(MainListActivity.class).setup().get();
		Activity l = Screens.startTab(home, tab);
		// The first page has arrived when there are rows, or when the empty layout is shown.
		Screens.waitFor("the list", () -> rows(l) > 0 || l.findViewById(R.id.layout_empty).isShown());
		return l;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A row shows what the server holds for the question at that position. */
	private static void assertRow(Activity l, int position, QuestionInfo q) {
		// Idles first so pending adapter changes are laid out; the row must be on screen, since
		// the child index is position minus the first visible position.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list(l).getChildAt(position - list(l).getFirstVisiblePosition());
		assertEquals(q.title, text(row, R.id.question_content));
		assertEquals(String.valueOf(q.answerCount), text(row, R.id.question_answer_count));
		assertEquals(q.userInfo.nick_name, text(row, R.id.question_user_name));
		// The last answerer's name is checked only when the question has one.
		if (q.lastAnswerUserName != null) {
			assertTrue(text(row, R.id.question_end_come_name).contains(q.lastAnswerUserName));
		}
	}

	private static void pull(View v) {
		// A drag of 300 pixels downward at x 50: DOWN at 100, three MOVEs, UP at 400, 50 ms apart.
		float[] ys = { 100, 120, 160, 260, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 50, ys[i], 0));
		}
	}

	/** A birthday within a year of both seed babies' (2024-03-01 and 2025-06-15): a same-age list of more than a page. */
	private static final long BETWEEN_SEED_BABIES = 1730000000L;

	@SuppressWarnings("unchecked")
	@Test
	public void sameAgeListPagesPullsAndRefreshes() throws Exception {
		long bd = BETWEEN_SEED_BABIES;
		// choiceNumb 1 together with a birthday makes tab 0 the same-age list for that birthday.
		SharedPreferencesUtil.setValue(app, "choiceNumb", 1);
		SharedPreferencesUtil.setValue(app, "babyBirthday", bd);
		Activity l = homeList(0);
		GetQuestionCtr ctr = new GetQuestionCtr();
		List<QuestionInfo> first = (List<QuestionInfo>) ctr.getQuestionListByAge(null, "1", bd, "", "all", 0, 20).data;
		// A page size of 1000 fetches the whole list, to compare with what paging collects.
		List<QuestionInfo> all = (List<QuestionInfo>) ctr.getQuestionListByAge(null, "1", bd, "", "all", 0, 1000).data;
		assertEquals(20, rows(l));
		assertRow(l, 0, first.get(0));
		// After the first page of 20, the single footer signals that more pages are left.
		assertEquals(1, list(l).getFooterViewsCount());

		pageToEnd(l);
		assertEquals(all.size(), rows(l));
		// Position 20 is the first row of the second page.
		assertRow(l, 20, all.get(20));
		list(l).setSelection(rows(l) - 1);
		// Scrolling to the end again after the footer is gone must not load more; the sleep and
		// idle give any stray load time to land.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(all.size(), rows(l));

		PullToRefreshListView ptr = l.findViewById(R.id.list);
		TextView header = ptr.findViewById(R.id.pull_to_refresh_text);
		list(l).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The pull starts at the top; the header shows the refreshing label, and once it hides the
		// list is back to one page of 20.
		pull(ptr);
		assertTrue(header.isShown());
		assertEquals(app.getString(R.string.pull_to_refresh_refreshing_label), header.getText().toString());
		Screens.waitFor("the pull to end", () -> !header.isShown());
		assertEquals(20, rows(l));

		list(l).setSelection(19);
		// Paging starts again after a refresh.
		Screens.waitFor("the next page", () -> rows(l) > 20);
	}

	/** Scrolls to the list's end page by page, until the loading footer is gone. */
	private static void pageToEnd(Activity l) throws Exception {
		// The footer's removal ends the loop; n is captured each time, so the wait ends when rows
		// grow or the footer goes.
		while (list(l).getFooterViewsCount() > 0) {
			int n = rows(l);
			list(l).setSelection(n - 1);
			Screens.waitFor("the next page", () -> rows(l) > n || list(l).getFooterViewsCount() == 0);
		}
	}

	@Test
	public void refreshAfterTheEndPagesAgain() throws Exception {
		SharedPreferencesUtil.setValue(app, "choiceNumb", 1);
		SharedPreferencesUtil.setValue(app, "babyBirthday", BETWEEN_SEED_BABIES);
		Activity l = homeList(0);
		QuestionInfo top = (QuestionInfo) list(l).getItemAtPosition(0);
		pageToEnd(l);
		// The refresh button after the end reloads one page with the same top row, and paging then
		// works again.
		home.findViewById(R.id.btn_refresh).performClick();
		Screens.waitFor("the reload", () -> rows(l) == 20);
		assertRow(l, 0, top);
		list(l).setSelection(19);
		Screens.waitFor("the next page after the reload", () -> rows(l) > 20);
	}

	private static List<String> askers(Activity l) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(l); i++) {
			names.add(((QuestionInfo) list(l).getItemAtPosition(i)).userInfo.nick_name);
		}
		return names;
	}

	@Test
	public void sameAgeListFollowsTheBirthday() throws Exception {
		SharedPreferencesUtil.setValue(app, "choiceNumb", 1);
		SharedPreferencesUtil.setValue(app, "babyBirthday", 1750000000L);
		List<String> young = askers(homeList(0));
		SharedPreferencesUtil.setValue(app, "babyBirthday", 1700000000L);
		List<String> older = askers(homeList(0));
		assertTrue(young.contains("小雨妈妈") && !young.contains("乐乐爸爸"));
		assertTrue(older.contains("乐乐爸爸") && !older.contains("小雨妈妈"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void wonderfulAndSameCityListsShowOnTheirRadios() throws Exception {
		// The stored location sets which same-city questions tab 2 shows.
		SharedPreferencesUtil.setValue(app, "location", "广东 广州");
		homeList(0);
		home.findViewById(R.id.main_list_middle_button).performClick();
		assertEquals(1, home.getTabHost().getCurrentTab());
		Activity wonderful = Screens.startTab(home, 1);
		Screens.waitFor("the wonderful list", () -> rows(wonderful) > 0);
		assertRow(wonderful, 0, ((List<QuestionInfo>) new GetQuestionCtr().getWonderfulQuestionList(0, 20).data).get(0));

		home.findViewById(R.id.main_list_right_button).performClick();
		assertEquals(2, home.getTabHost().getCurrentTab());
		Activity city = Screens.startTab(home, 2);
		List<QuestionInfo> there = (List<QuestionInfo>) new GetQuestionCtr().getQuestionListByPos("广东 广州", "samecity", 0, 20).data;
		// Waits until the row count equals the server's first page, not just until it is above
		// zero.
		Screens.waitFor("the same-city list", () -> rows(city) == there.size());
		assertRow(city, 0, there.get(0));
		assertTrue(there.get(0).userInfo.location.contains("广州"));
	}

	@Test
	public void emptyListShowsItsEmptyText() throws Exception {
		// A location the test expects to have no same-city questions: the list is hidden, and the
		// empty layout shows the default text.
		SharedPreferencesUtil.setValue(app, "location", "西藏 拉萨");
		Activity city = homeList(2);
		assertFalse(city.findViewById(R.id.list).isShown());
		View empty = city.findViewById(R.id.layout_empty);
		assertTrue(empty.isShown());
		assertEquals(app.getString(R.string.default_empty_text), text(empty, R.id.empty_text));
	}

	/** Opens the category popup from the home screen and waits for its categories. */
	private ListView[] openCategories() throws Exception {
		// The top button opens a popup; lists[0] holds the categories and lists[1] the
		// subcategories of the tapped one.
		home.findViewById(R.id.ui_firstpage_top_btn).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView[] lists = { menu.findViewById(R.id.list_main_menu), menu.findViewById(R.id.list_sub_menu) };
		Screens.waitFor("the categories", () -> lists[0].getAdapter() != null);
		return lists;
	}

	private static void tap(ListView l, int position) {
		// performItemClick with a null view is enough for the list's click listener; idling runs
		// whatever it posts.
		l.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private static String firstTitle(AskResult r) {
		return ((List<QuestionInfo>) r.data).get(0).title;
	}

	@Test
	public void categoryTurnsListsAndMyHomeTurnsBack() throws Exception {
		SharedPreferencesUtil.setValue(app, "location", "北京 朝阳区");
		SharedPreferencesUtil.setValue(app, "choiceNumb", 1);
		homeList(0);
		List<ActivityController<?>> tabs = new ArrayList<>();
		// Builds all three tab screens from the home's own tab intents, so later category changes
		// reach them.
		for (int i = 0; i < 3; i++) {
			Intent intent = Screens.tabIntent(home, i);
			tabs.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
			// The first page must be in before the category changes, or it may land after the new list's refresh.
			Activity l = (Activity) tabs.get(i).get();
			Screens.waitFor("list " + i + "'s first page", () -> rows(l) > 0 || l.findViewById(R.id.layout_empty).isShown());
		}
		home.findViewById(R.id.main_list_right_button).performClick();
		ListView[] menu = openCategories();
		// Item 0 is the home entry, which tapping later returns to.
		assertEquals("我的首页", ((CategoryInfo) menu[0].getAdapter().getItem(0)).name);
		CategoryInfo cat = (CategoryInfo) menu[0].getAdapter().getItem(2);
		// Tapping category 2 fills the sub list with its subcategories; tapping sub 0 then applies
		// the subcategory.
		tap(menu[0], 2);
		assertEquals(cat.sList.get(0).name, ((SubCategoryInfo) menu[1].getAdapter().getItem(0)).name);
		tap(menu[1], 0);
		String sub = cat.sList.get(0).id;

		assertEquals(cat.sList.get(0).name, ((TextView) home.findViewById(R.id.main_title)).getText());
		RadioButton right = home.findViewById(R.id.main_list_right_button);
		assertEquals("所有", ((TextView) home.findViewById(R.id.main_list_left_button)).getText());
		assertEquals("同城", right.getText());
		// After the change the right radio stays checked and tab 2 stays current, while the title
		// and radio labels change.
		assertTrue(right.isChecked());
		assertEquals(2, home.getTabHost().getCurrentTab());

		GetQuestionCtr ctr = new GetQuestionCtr();
		// The three lists should become the category's all list, its closed/resovled list, and its
		// same-city list for the stored location.
		String[] want = { firstTitle(ctr.getQuestionListByCat(cat.id, sub, null, "", 0, 20, "all")),
				firstTitle(ctr.getQuestionListByCat(cat.id, sub, "closed", "", 0, 20, "resovled")),
				firstTitle(ctr.getQuestionListByCat(cat.id, sub, null, "北京 朝阳区", 0, 20, "samecity")) };
		assertFirstTitles(tabs, want);

		// Tapping item 0 restores the home title and the same-age, wonderful and same-city lists.
		tap(openCategories()[0], 0);
		assertEquals("我的首页", ((TextView) home.findViewById(R.id.main_title)).getText());
		assertEquals("同龄", ((TextView) home.findViewById(R.id.main_list_left_button)).getText());
		assertTrue(right.isChecked());
		assertFirstTitles(tabs, new String[] { firstTitle(ctr.getQuestionListByAge(null, "1", 0, "", "all", 0, 20)),
				firstTitle(ctr.getWonderfulQuestionList(0, 20)), firstTitle(ctr.getQuestionListByPos("北京 朝阳区", "samecity", 0, 20)) });
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sameCityListStartsInTheStoredCategory() throws Exception {
		SharedPreferencesUtil.setValue(app, "location", "北京 朝阳区");
		// With stored cat_id and sub_cat_id, the same-city list built with index 2 starts filtered
		// by that category.
		SharedPreferencesUtil.setValue(app, "cat_id", "2");
		SharedPreferencesUtil.setValue(app, "sub_cat_id", "202");
		Activity city = Robolectric.buildActivity(MainGoodListActivity3.class, new Intent().putExtra("index", 2)).setup().get();
		List<QuestionInfo> there = (List<QuestionInfo>) new GetQuestionCtr().getQuestionListByCat("2", "202", null, "北京 朝阳区", 0, 20, "samecity").data;
		Screens.waitFor("the category's list", () -> rows(city) == there.size());
		// Every row must match the server's list in order, not just the first.
		for (int i = 0; i < there.size(); i++) {
			assertEquals(there.get(i).title, ((QuestionInfo) list(city).getItemAtPosition(i)).title);
		}
	}

	@Test
	public void homeUnregistersItsReceiverWhenDestroyed() {
		Robolectric.buildActivity(MainListActivity.class).setup().destroy();
		// After destroy, no AskReceiver remains among the registered receivers.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.getBroadcastReceiver() instanceof MainListActivity.AskReceiver));
	}

	@Test
	public void categoryWithoutSubcategoriesEmptiesTheSubList() throws Exception {
		homeList(0);
		ListView[] menu = openCategories();
		tap(menu[0], 2);
		assertTrue(menu[1].getAdapter().getCount() > 0);
		// A category the server sends without subcategories.
		((CategoryInfo) menu[0].getAdapter().getItem(3)).sList.clear();
		tap(menu[0], 3);
		// The sub list must become empty, not keep category 2's entries.
		assertEquals(0, menu[1].getAdapter().getCount());
	}

	/** Brings each list to the front, as its tab would, and waits until it starts with the given title. */
	private static void assertFirstTitles(List<ActivityController<?>> tabs, String[] want) throws Exception {
		for (int i = 0; i < 3; i++) {
			// Pausing and resuming each tab's controller brings it to the front the way a tab
			// switch would; the wait then requires the first row to carry the expected title.
			Activity l = (Activity) tabs.get(i).pause().resume().get();
			String title = want[i];
			Screens.waitFor("list " + i, () -> rows(l) > 0 && title.equals(((QuestionInfo) list(l).getItemAtPosition(0)).title));
		}
	}

	@Test
	public void adForTheSavedDateOpensItsTopic() throws Exception {
		// A birthday 100 days ahead, in epoch seconds (100 × 86400 added to now), decides which ad
		// is shown.
		SharedPreferencesUtil.setValue(app, "babyBirthday", System.currentTimeMillis() / 1000 + 100 * 86400L);
		home = Robolectric.buildActivity(MainListActivity.class).setup().get();
		View ad = home.findViewById(R.id.ads_layout);
		Screens.waitFor("the ad", ad::isShown);
		assertEquals("孕期营养食谱大全", text(ad, R.id.main_ad_txt));
		home.findViewById(R.id.main_ad_txt).performClick();
		Intent topic = shadowOf((Activity) home).getNextStartedActivity();
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(TopicActivity.class, topic).setup().get();
		WebView web = page.findViewById(R.id.web_topic);
		// The topic screen loads the ad's topic page in its WebView.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
				"http://www.parenting-forum.example/community/topic_mobile.php?id=10002&pg=1&"));
		// The delete button hides the ad.
		home.findViewById(R.id.main_ad_del).performClick();
		assertFalse(ad.isShown());
	}

	@Test
	public void stageChangedElsewhereReloadsSameAgeAndSameCity() throws Exception {
		SharedPreferencesUtil.setValue(app, "choiceNumb", 1);
		SharedPreferencesUtil.setValue(app, "location", "北京 朝阳区");
		// No seed user is of the "other" stage: a new user's question fills its list.
		Screens.ask(Screens.newUser(), "宝宝满月要准备些什么", "0");
		Activity age = homeList(0);
		Activity city = Screens.startTab(home, 2);
		// The same-city list is paged past 20 first, so the reload can be seen going back to 20.
		Screens.waitFor("the same-city list", () -> rows(city) == 20);
		list(city).setSelection(19);
		Screens.waitFor("its next page", () -> rows(city) > 20);

		Activity stage = Robolectric.buildActivity(FirstPageEnterActivity.class).setup().get();
		// Choosing the other stage and going back must reload the lists elsewhere: same-city drops
		// back to 20 rows, and the same-age list begins with the first title of the query with "3"
		// in place of "1".
		stage.findViewById(R.id.img_first_enter_other).performClick();
		stage.findViewById(R.id.btn_back).performClick();
		String other = firstTitle(new GetQuestionCtr().getQuestionListByAge(null, "3", 0, "", "all", 0, 20));
		Screens.waitFor("the reloads", () -> rows(city) == 20
				&& other.equals(((QuestionInfo) list(age).getItemAtPosition(0)).title));
	}

	@Test
	public void rowTapOpensQuestionDetail() throws Exception {
		Activity l = homeList(0);
		QuestionInfo q = (QuestionInfo) list(l).getItemAtPosition(1);
		// A row tap starts the detail screen with the question's id, answer count as a string,
		// title and asker's user_id.
		list(l).performItemClick(list(l).getChildAt(1), 1, 1);
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(q.id, detail.getStringExtra("question_id"));
		assertEquals(String.valueOf(q.answerCount), detail.getStringExtra("answer_count"));
		assertEquals(q.title, detail.getStringExtra("question_title"));
		assertEquals(q.userInfo.user_id, detail.getStringExtra("uid"));
	}

	/** An avatar that failed to load is fetched again on the next call, not remembered as missing. */
	@Test
	public void failedImageIsFetchedAgain() throws Exception {
		AsyncImageLoader loader = new AsyncImageLoader();
		int[] calls = {0};
		String missing = "http://upload.askapp.example/photo/999999.jpg";
		// The callback runs even when the load fails, so the first wait ends at 1 call.
		loader.loadDrawable(missing, app, false, (d, url) -> calls[0]++);
		Screens.waitFor("the failed load", () -> calls[0] == 1);
		// A second request for the same failed URL must call the loader again rather than return a
		// remembered failure.
		loader.loadDrawable(missing, app, false, (d, url) -> calls[0]++);
		Screens.waitFor("a second load", () -> calls[0] == 2);
	}
}
