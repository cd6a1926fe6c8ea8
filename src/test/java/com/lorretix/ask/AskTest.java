/*
 * Robolectric tests that drive the question editor through its real views and check the outcome
 * against the server through GetQuestionCtr. A typical flow builds the editor, types into it,
 * clicks send, and then uses started to drain the queue of started activities until the user's
 * question list appears; post then reads the newest question back. Camera and album replies go
 * back to the editor through shadow receiveResult with request codes 12 and 13, after Media is
 * registered under the MediaStore authority. Tests share state through the mine field, the
 * failed-post draft keys in SharedPreferences, and the UMSnsService log lines that shares reads.
 */
package com.lorretix.ask;

import static com.lorretix.ask.QuestionDetailTest.info;
import static com.lorretix.ask.QuestionDetailTest.list;
import static com.lorretix.ask.QuestionDetailTest.row;
import static com.lorretix.ask.QuestionDetailTest.text;
import static com.lorretix.ask.QuestionDetailTest.waitForRows;
import static com.lorretix.ask.Screens.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorretix.ask.control.GetQuestionCtr;
import com.lorretix.ask.control.GetUserCtr;
import com.lorretix.ask.model.ImageInfo;
import com.lorretix.ask.model.PhotoInfo;
import com.lorretix.ask.model.QuestionInfo;
import com.lorretix.ask.model.User;
import com.lorretix.ask.model.UserInfo;
import com.lorretix.ask.ui.AnswerAddQuestionActivity;
import com.lorretix.ask.ui.AskAboutUserListActivity;
import com.lorretix.ask.ui.AskAtActivity;
import com.lorretix.ask.ui.AskEditActivity;
import com.lorretix.ask.ui.LoginActivity;
import com.lorretix.ask.ui.MyAskAndAnswerAndHistoryActivity;
import com.lorretix.ask.ui.QuestionDetailActivity;
import com.lorretix.ask.ui.WelcomeActivity;
import com.lorretix.ask.util.SharedPreferencesUtil;
import com.umeng.api.sns.UMSnsService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Asking a question: text, photo, place, anonymity, @users, sharing, SMS when offline. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {

	/** The ask screen, started with the Intent the main window's question radio builds. */
	static AskEditActivity editor() {
		// setup() runs the activity through create, start and resume, so its views and click
		// listeners are live before any test clicks them.
		return Robolectric.buildActivity(AskEditActivity.class).setup().get();
	}

	/**
	 * Reads the first page (offset 0, at most 20) of the user's own questions by enc_user_id; post
	 * treats element 0 as the question it just sent.
	 */
	static List<?> questionsOf(User u) {
		return (List<?>) new GetQuestionCtr().getMyAskQuestionList(u.enc_user_id, 0, 20).data;
	}

	/** Waits until the screen has started an activity of that class (others started before are skipped). */
	static Intent started(Activity a, Class<?> type) throws Exception {
		// A one-slot array, because the lambda below cannot assign a local variable.
		Intent[] found = new Intent[1];
		Screens.waitFor(type.getSimpleName(), () -> {
			Intent i = shadowOf(a).getNextStartedActivity();
			// getNextStartedActivity removes each intent it returns, so intents with no component
			// (such as action-only ones) or of another class are thrown away here and cannot be
			// found by a later call.
			while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
				i = shadowOf(a).getNextStartedActivity();
			}
			found[0] = i;
			// Returning false when the queue is empty lets waitFor try again; the intents already
			// skipped stay consumed.
			return i != null;
		});
		return found[0];
	}

	static void type(AskEditActivity a, String text) {
		((EditText) a.findViewById(R.id.ask_edit_edt)).setText(text);
	}

	/** The user's question list that the last post opened. */
	private Intent mine;

	/** Types, posts, waits for the user's question list; returns the new question as the server lists it. */
	QuestionInfo post(AskEditActivity a, User u, String text) throws Exception {
		type(a, text);
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		// Kept in the field so a test can build the list screen from this exact intent afterwards.
		mine = started(a, MyAskAndAnswerAndHistoryActivity.class);
		assertEquals(u.enc_user_id, mine.getStringExtra("uid"));
		// A successful send finishes the editor; if it is still open, the post did not go through.
		assertTrue(a.isFinishing());
		QuestionInfo q = (QuestionInfo) questionsOf(u).get(0);
		assertEquals(text, q.content);
		return q;
	}

	static File jpeg(File f) throws Exception {
		// The camera's output path may point into a directory that does not exist yet, so it is
		// created first.
		f.getParentFile().mkdirs();
		// Writes an all-black 16×16 RGB JPEG, so the file can be decoded;
		// offlineSavesDraftAndOffersSms relies on the 16-pixel width.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", f);
		return f;
	}

	/** The media store, which scans the camera's output file when the camera is started: answers with the file's Uri. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true marks the provider as loaded; every other operation returns null or 0, so
		 * queries against it find nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Opens the photo panel and answers the camera with a JPEG written where it asked. */
	static void takePhoto(AskEditActivity a) throws Exception {
		// Must be registered before the capture click, so that anything the editor asks of the
		// MediaStore authority reaches Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.ask_camera_img).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ask_camera_ll).getVisibility());
		a.findViewById(R.id.ask_camera_ll_capture).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// 12 is the request code the editor uses for the camera; the album uses 13.
		assertEquals(12, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera: it writes a real JPEG at the EXTRA_OUTPUT path the editor
		// chose, so the result handler has a decodable file there.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The data intent is null because the photo comes back only through the output file.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ask_edit_take_photo).getVisibility());
	}

	static void clickOk() {
		// Clicks the positive button of the most recent alert dialog, then idles the main looper
		// so that posted dismissals and handlers run before the caller asserts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void postTextQuestionFromMainWindow() throws Exception {
		User u = newUser();
		WelcomeActivity main = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_questionButton)).performClick();
		// Builds the editor from the exact intent the main window started, so the extras the radio
		// put on it reach the screen.
		AskEditActivity a = Robolectric.buildActivity(AskEditActivity.class, started(main, AskEditActivity.class)).setup().get();
		// Text made only of spaces counts as empty: a toast is shown and nothing is posted.
		type(a, "   ");
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		String text = "宝宝几个月开始加辅食比较好？";
		post(a, u, text);
		// Exactly one question exists, which proves the blank attempt created none.
		assertEquals(1, questionsOf(u).size());
		// After a successful post, no failed-post draft text is left in the preferences.
		assertNull(SharedPreferencesUtil.getStringValue(a, "post_falied_question_content"));
		assertEquals("question", mine.getStringExtra("action"));
		Activity list = Robolectric.buildActivity(MyAskAndAnswerAndHistoryActivity.class, mine).setup().get();
		waitForRows(list);
		assertTrue(text(row(list, 0)).contains(text));
	}

	/** The UMSnsService log lines of shares made so far. */
	static List<String> shares() {
		// Keeps only the messages logged under the UMSnsService tag that begin with "share to", in
		// the order they were logged.
		List<String> shares = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSnsService")) {
			if (item.msg.startsWith("share to")) {
				shares.add(item.msg);
			}
		}
		return shares;
	}

	@Test
	public void loggedOutSubmitLogsInThenPostsAndShares() throws Exception {
		User u = newUser();
		// With no session, the send button opens login for a result (request code 9) instead of
		// posting.
		QuestionDetailTest.logOut();
		AskEditActivity a = editor();
		// Opens the share panel and switches on the Sina share before the text is typed, so the
		// choice must survive the login round trip.
		a.findViewById(R.id.ask_share_img).performClick();
		a.findViewById(R.id.sina_img).performClick();
		type(a, "宝宝晚上几点睡合适？");
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(9, login.requestCode);
		Screens.logIn(u.email, Screens.PASSWORD);
		// The editor goes on with the post only after it gets RESULT_OK from login; the user is
		// logged in just before that.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		started(a, MyAskAndAnswerAndHistoryActivity.class);
		assertEquals("宝宝晚上几点睡合适？", ((QuestionInfo) questionsOf(u).get(0)).content);
		// Equality with a single-element list means exactly one share went out, with an empty
		// picture because no photo was taken.
		Screens.waitFor("the share", () -> shares().equals(Arrays.asList("share to SINA: 宝宝晚上几点睡合适？ (picture 0 bytes)")));
	}

	@Test
	public void photoCanBeRemovedAndAnAlbumPhotoIsPosted() throws Exception {
		User u = newUser();
		AskEditActivity a = editor();
		takePhoto(a);
		View preview = a.findViewById(R.id.ask_edit_take_photo);
		// Tapping the preview asks for confirmation, and OK removes the photo, so the preview is
		// hidden.
		preview.performClick();
		clickOk();
		assertEquals(View.GONE, preview.getVisibility());
		// External storage is marked as mounted before the album button is clicked; the assertions
		// that follow expect the album chooser with request code 13.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.ask_camera_ll_album).performClick();
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(13, album.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// The picked content Uri resolves through a RoboCursor whose DATA column holds the path of
		// a real JPEG, which is how the editor finds a file behind the Uri.
		Uri picked = Uri.parse("content://gallery/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { jpeg(new File(a.getCacheDir(), "album.jpg")).getPath() } });
		shadowOf(a.getContentResolver()).setCursor(picked, cursor);
		shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(View.VISIBLE, preview.getVisibility());
		QuestionInfo q = post(a, u, "这张照片里的红点要紧吗？");
		assertEquals(1, info(q.id).qInfo.imageList.size());
		// The small image URL is also the tag of the ImageView on the detail row, so the wait
		// below finds the view by it and waits until a drawable has loaded.
		String photo = info(q.id).qInfo.imageList.get(0).small;
		QuestionDetailActivity d = QuestionDetailTest.open(q);
		Screens.waitFor("the photo", () -> ((ImageView) row(d, 0).findViewWithTag(photo)).getDrawable() != null);
	}

	@Test
	public void draftPhotoClearedOrReplacedIsNotPostedAgain() throws Exception {
		User u = newUser();
		Context app = RuntimeEnvironment.getApplication();
		// Runs twice over the same draft file: first the draft photo is cleared through its
		// dialog, then it is replaced by a new camera photo.
		for (boolean replace : new boolean[] { false, true }) {
			File old = jpeg(new File(app.getCacheDir(), "draft.jpg"));
			// Uploads the draft photo first, so a real photoInfoId exists to store as the
			// failed-post draft, together with the file path.
			String oldId = "" + ((PhotoInfo) new GetQuestionCtr().uploadPhoto(u, old.getPath()).data).photoInfoId;
			SharedPreferencesUtil.setValue(app, "post_falied_question_photo_id", oldId);
			SharedPreferencesUtil.setValue(app, "post_falied_question_photo_url", old.getPath());
			AskEditActivity a = editor();
			if (replace) {
				takePhoto(a);
			} else {
				a.findViewById(R.id.ask_edit_take_photo).performClick();
				clickOk();
			}
			// The boolean is added to the text so the two posts differ.
			List<ImageInfo> images = info(post(a, u, "草稿里的照片换掉了吗？" + replace).id).qInfo.imageList;
			// Clearing leaves 0 images and replacing leaves 1; the loop below checks that no
			// image's big URL ends in "/<oldId>.jpg", so the old draft photo id is never posted.
			assertEquals(replace ? 1 : 0, images.size());
			for (ImageInfo image : images) {
				assertFalse(image.big, image.big.endsWith("/" + oldId + ".jpg"));
			}
		}
	}

	@Test
	public void draftWhosePhotoFileIsGonePostsWithoutIt() throws Exception {
		User u = newUser();
		Context app = RuntimeEnvironment.getApplication();
		// The draft points at a file that was never written, so the editor shows no preview and
		// the post carries no image.
		SharedPreferencesUtil.setValue(app, "post_falied_question_photo_url", new File(app.getCacheDir(), "gone.jpg").getPath());
		AskEditActivity a = editor();
		assertEquals(View.GONE, a.findViewById(R.id.ask_edit_take_photo).getVisibility());
		assertEquals(0, info(post(a, u, "照片删掉了还能发吗？").id).qInfo.imageList.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void undecodablePhotoDoesNotCrashTheSend() throws Exception {
		newUser();
		AskEditActivity a = editor();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// Clicks capture directly, without opening the photo panel first.
		a.findViewById(R.id.ask_camera_ll_capture).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		File empty = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		empty.getParentFile().mkdirs();
		// The camera's output is left as a file of zero bytes.
		Files.write(empty.toPath(), new byte[0]);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		a.findViewById(R.id.sina_img).performClick();
		type(a, "照片坏了还能发吗？");
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		// Waits for the refusal toast; the editor stays open, so the send is refused without a
		// crash.
		Screens.waitFor("the refusal", () -> "没有收到图片".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void albumAnswerWithoutAPathIsIgnored() throws Exception {
		newUser();
		AskEditActivity a = editor();
		a.findViewById(R.id.ask_camera_ll_album).performClick();
		IntentForResult album = shadowOf(a).getNextStartedActivityForResult();
		// Three album answers: a row whose path is null, a cursor with no rows, and a Uri with no
		// cursor registered at all (rows is null).
		for (Object[][] rows : new Object[][][] { { { null } }, {}, null }) {
			// Each case gets a fresh Uri via nanoTime, so it cannot pick up a cursor registered
			// for an earlier case.
			Uri picked = Uri.parse("content://gallery/images/" + System.nanoTime());
			if (rows != null) {
				RoboCursor cursor = new RoboCursor();
				cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
				cursor.setResults(rows);
				shadowOf(a.getContentResolver()).setCursor(picked, cursor);
			}
			shadowOf(a).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
			// In every case the preview stays hidden, so no photo is attached.
			assertEquals(View.GONE, a.findViewById(R.id.ask_edit_take_photo).getVisibility());
		}
	}

	@Test
	public void progressDialogClosesWhenTheAnswerScreenGoes() throws Exception {
		QuestionInfo q = Screens.ask(newUser(), "宝宝发烧要捂汗吗？", "0");
		newUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerAddQuestionActivity.class)
				.putExtra("question_id", q.id).putExtra("add_answer", true);
		// The controller is kept so the test can take the screen through pause, stop and destroy
		// while the answer request is still running.
		ActivityController<AnswerAddQuestionActivity> c = Robolectric.buildActivity(AnswerAddQuestionActivity.class, intent).setup();
		((EditText) c.get().findViewById(R.id.answer_add_question_edt)).setText("不要捂，多喝水。");
		c.get().findViewById(R.id.answer_add_question_btn_right).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the screen while the request runs must also close the progress dialog; the
		// answer is still saved afterwards.
		c.pause().stop().destroy();
		assertFalse(progress.isShowing());
		Screens.waitFor("the answer", () -> info(q.id).aList.size() == 1);
	}

	@Test
	public void expiredSessionAtUploadLogsInAndUploadsAgain() throws Exception {
		User u = newUser();
		// Replaces the user's login_string before posting; the test then expects the upload to
		// lead to a login request.
		u.login_string = "expired";
		AskEditActivity a = editor();
		takePhoto(a);
		type(a, "照片上传失败怎么办？");
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		// The login starts asynchronously, so the test peeks, which does not consume the intent,
		// until it appears.
		Screens.waitFor("the login", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(9, login.requestCode);
		// The progress dialog must be closed before login is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		User again = Screens.logIn(u.email, Screens.PASSWORD);
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		started(a, MyAskAndAnswerAndHistoryActivity.class);
		// The question list is read with the session from the new login.
		QuestionInfo q = (QuestionInfo) questionsOf(again).get(0);
		assertEquals("照片上传失败怎么办？", q.content);
		assertEquals(1, info(q.id).qInfo.imageList.size());
	}

	/** Turns the place on with a fix in Guangzhou and waits for it to show. */
	static void locate(AskEditActivity a) throws Exception {
		ShadowLocationManager locations = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		// The GPS provider is enabled before the place toggle is tapped, and the fix is then
		// delivered through the shadow location manager.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		a.findViewById(R.id.ask_position_img).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.12);
		fix.setLongitude(113.36);
		fix.setTime(System.currentTimeMillis());
		locations.simulateLocation(fix);
		TextView place = a.findViewById(R.id.ask_edit_location_txt);
		// Waits until the text looked up from the fix appears in the place field.
		Screens.waitFor("the place", () -> "广东 广州".equals(place.getText().toString()));
	}

	@Test
	public void placeIsLookedUpAndPosted() throws Exception {
		User u = newUser();
		AskEditActivity a = editor();
		locate(a);
		QuestionInfo q = post(a, u, "广州哪里有好的儿童医院？");
		assertEquals("广东 广州", q.userInfo.location);
	}

	@Test
	public void togglesTurnedOffAgainAreNotApplied() throws Exception {
		User u = newUser();
		AskEditActivity a = editor();
		locate(a);
		// Tapping place once turns it off after locate, and tapping anonymous and Sina twice each
		// turns them on and off again, so every toggle ends up off.
		for (int id : new int[] { R.id.ask_position_img, R.id.ask_nm_img, R.id.ask_nm_img, R.id.sina_img, R.id.sina_img }) {
			a.findViewById(id).performClick();
		}
		// Turning the place off also clears its text.
		assertEquals("", ((TextView) a.findViewById(R.id.ask_edit_location_txt)).getText().toString());
		QuestionInfo q = post(a, u, "开关关掉以后还会生效吗？");
		assertEquals("0", q.anony);
		assertEquals("", q.userInfo.location);
		// No share line at all is logged for this post.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSnsService")) {
			assertFalse(item.msg, item.msg.startsWith("share to"));
		}
	}

	@Test
	public void anonymousQuestionHidesTheAsker() throws Exception {
		User u = newUser();
		AskEditActivity a = editor();
		// A single tap makes the question anonymous; the post carries anony "1", and the detail
		// row shows the anonymous label instead of the asker's name.
		a.findViewById(R.id.ask_nm_img).performClick();
		QuestionInfo q = post(a, u, "产后掉头发正常吗？");
		assertEquals("1", q.anony);
		QuestionDetailActivity d = QuestionDetailTest.open(q);
		assertEquals("匿名用户", ((TextView) row(d, 0).findViewById(R.id.question_name)).getText().toString());
	}

	@Test
	public void askUsersPickedAcrossRecycledRows() throws Exception {
		Map<String, User> friends = new HashMap<>();
		// Twelve followed users give more rows than one screen holds, so scrolling recycles row
		// views.
		for (int i = 0; i < 12; i++) {
			User f = newUser();
			friends.put(f.enc_user_id, f);
		}
		User u = newUser();
		for (String id : friends.keySet()) {
			// Status 0 from setFollowUser means u now follows that user.
			assertEquals(0, new GetUserCtr().setFollowUser(id, u.login_string, false).status);
		}
		AskEditActivity a = editor();
		a.findViewById(R.id.ask_contact_img).performClick();
		IntentForResult at = shadowOf(a).getNextStartedActivityForResult();
		// 1001 is the request code for the @-user picker.
		assertEquals(1001, at.requestCode);
		AskAtActivity cancel = Robolectric.buildActivity(AskAtActivity.class, at.intent).setup().get();
		// Cancel returns RESULT_CANCELED; once that reaches the editor, the mention area stays
		// hidden.
		cancel.findViewById(R.id.atCancelButton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf((Activity) cancel).getResultCode());
		shadowOf(a).receiveResult(at.intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.layout_msg).getVisibility());

		// A new picker is built from the same request intent for the real choice.
		AskAtActivity pick = Robolectric.buildActivity(AskAtActivity.class, at.intent).setup().get();
		AskAboutUserListActivity follows = Screens.startTab(pick, 0);
		waitForRows(follows);
		ListView l = list(follows);
		View top = row(follows, 0);
		((CheckBox) top.findViewById(R.id.user_check)).performClick();
		// The avatar a loaded one leaves on the row (the stand-in's users have none).
		Drawable avatar = new ColorDrawable(Color.RED);
		((ImageView) top.findViewById(R.id.icon_pic)).setImageDrawable(avatar);
		// next is the first position not yet on screen; scrolling by one row height plus a pixel
		// pushes the top row off, so its view is reused for next.
		int next = l.getLastVisiblePosition() + 1;
		l.scrollListBy(top.getHeight() + 1);
		View recycled = l.getChildAt(next - l.getFirstVisiblePosition());
		// assertSame proves the same View object came back for the new position.
		assertSame(top, recycled);
		// The adapter must replace the old avatar and uncheck the box when it binds the reused
		// view to another user.
		assertNotSame(avatar, ((ImageView) recycled.findViewById(R.id.icon_pic)).getDrawable());
		CheckBox box = recycled.findViewById(R.id.user_check);
		assertFalse(box.isChecked());
		box.performClick();
		// The chosen users are positions 0 and next, one ticked before recycling and one after.
		List<String> chosen = Arrays.asList(((UserInfo) l.getItemAtPosition(0)).user_id, ((UserInfo) l.getItemAtPosition(next)).user_id);
		pick.findViewById(R.id.atOkButton).performClick();
		Intent result = shadowOf((Activity) pick).getResultIntent();
		assertEquals(2, result.getIntExtra("SELECT_USER_ID_COUNT", 0));
		// The ids come back comma-separated; they are compared as sets because their order is not
		// checked.
		assertEquals(new HashSet<>(chosen), new HashSet<>(Arrays.asList(result.getStringExtra("SELECT_USER_ID").split(","))));
		shadowOf(a).receiveResult(at.intent, Activity.RESULT_OK, result);
		assertEquals("2", ((TextView) a.findViewById(R.id.txt_count)).getText().toString());
		QuestionInfo q = post(a, u, "大家的宝宝几点起床？");
		// Each chosen user sees the new question first in their "asked you" list.
		for (String id : chosen) {
			List<?> askedMe = (List<?>) new GetQuestionCtr().getAskYouQuestionList(friends.get(id).login_string, 0, 20).data;
			assertEquals(q.id, ((QuestionInfo) askedMe.get(0)).id);
		}
	}

	@Test
	public void askUsersAllDroppedOnReopenAreNotMentioned() throws Exception {
		User friend = newUser();
		User u = newUser();
		assertEquals(0, new GetUserCtr().setFollowUser(friend.enc_user_id, u.login_string, false).status);
		AskEditActivity a = editor();
		a.findViewById(R.id.ask_contact_img).performClick();
		IntentForResult at = shadowOf(a).getNextStartedActivityForResult();
		// Two rounds with the same request intent: first the friend is picked and the mention area
		// shows, then nothing is picked and it hides again.
		for (boolean pickFriend : new boolean[] { true, false }) {
			AskAtActivity pick = Robolectric.buildActivity(AskAtActivity.class, at.intent).setup().get();
			if (pickFriend) {
				AskAboutUserListActivity follows = Screens.startTab(pick, 0);
				waitForRows(follows);
				((CheckBox) row(follows, 0).findViewById(R.id.user_check)).performClick();
			}
			pick.findViewById(R.id.atOkButton).performClick();
			shadowOf(a).receiveResult(at.intent, Activity.RESULT_OK, shadowOf((Activity) pick).getResultIntent());
			assertEquals(pickFriend ? View.VISIBLE : View.GONE, a.findViewById(R.id.layout_msg).getVisibility());
		}
		post(a, u, "这次不@任何人");
		// The empty second choice replaced the first, so the friend has no question addressed to
		// them.
		assertEquals(0, ((List<?>) new GetQuestionCtr().getAskYouQuestionList(friend.login_string, 0, 20).data).size());
	}

	@Test
	public void sharesTextAndPictureToChosenPlatforms() throws Exception {
		User u = newUser();
		AskEditActivity a = editor();
		takePhoto(a);
		a.findViewById(R.id.ask_share_img).performClick();
		a.findViewById(R.id.sina_img).performClick();
		a.findViewById(R.id.tengxun_img).performClick();
		a.findViewById(R.id.renren_img).performClick();
		// Every SHARE_TO platform must already be authorized, so sharing goes ahead without asking
		// for authorization.
		for (UMSnsService.SHARE_TO p : UMSnsService.SHARE_TO.values()) {
			assertTrue(UMSnsService.isAuthorized(a, p));
		}
		String text = "推荐几本适合一岁宝宝的绘本？";
		post(a, u, text);
		Screens.waitFor("the shares", () -> shares().size() == 3);
		List<String> shares = shares();
		// Each of the three platforms gets the text and a picture that is not 0 bytes, in any
		// order.
		for (String p : new String[] { "RENR", "SINA", "TENC" }) {
			assertTrue(shares.toString(), shares.stream().anyMatch(m -> m.startsWith("share to " + p + ": " + text + " (picture ") && !m.endsWith("(picture 0 bytes)")));
		}
	}

	@Test
	public void offlineSavesDraftAndOffersSms() throws Exception {
		newUser();
		AskEditActivity a = editor();
		takePhoto(a);
		type(a, "没有网络也想提问");
		// A null active network makes the device offline for the send.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		a.findViewById(R.id.ask_edit_btn_right).performClick();
		clickOk();
		Intent sms = shadowOf(a).getNextStartedActivity();
		// Skips earlier started intents until the ACTION_VIEW one that carries the SMS text.
		while (!Intent.ACTION_VIEW.equals(sms.getAction())) {
			sms = shadowOf(a).getNextStartedActivity();
		}
		assertEquals("没有网络也想提问", sms.getStringExtra("sms_body"));
		// A new editor restores the draft text and the photo preview from what the offline send
		// saved.
		AskEditActivity again = editor();
		assertEquals("没有网络也想提问", ((EditText) again.findViewById(R.id.ask_edit_edt)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.ask_edit_take_photo).getVisibility());
		// The restored preview bitmap is 4 pixels wide, a quarter of the 16-pixel JPEG that
		// takePhoto wrote.
		assertEquals(4, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.ask_edit_take_photo)).getDrawable()).getBitmap().getWidth());
	}
}
