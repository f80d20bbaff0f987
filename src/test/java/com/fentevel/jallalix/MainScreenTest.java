/*
 * Robolectric tests of the main screens against a TestBackend rule. logIn() runs before each test:
 * it stores user 1 in the backend and saves the same fields as the current login, with
 * MineFragment.isRefresh set. user() adds further accounts and follow() adds follow links. Tests
 * then build MainActivity2 or MainActivity and click tabs and rows. They check visibility,
 * selection, started intents, backend state and, for the feed, paging by dragging the XPullView.
 * next() reads the next started screen's class and width() reads a shown bitmap's width.
 */
package com.fentevel.jallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallalix.base.MainActivity;
import com.jallalix.base.MainActivity2;
import com.jallalix.base.MineFragment;
import com.jallalix.login.LoginActivity;
import com.jallalix.login.UserLoginState;
import com.norvoFen.GetPhoneInfo;
import com.util.MyShared;
import com.view.MyViewpager;
import com.view.XPullView;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.backend.Store;

/** The main screens: MainActivity2's tabs, the home feed, the Mine tab, and the older MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private Store.User me;

	/** A user in the stand-in's store, saved as logged in the way Login saves the "user" reply. */
	@Before
	public void logIn() {
		me = user("1", "小明");
		me.signature = "每天进步一点";
		// A LinkedHashMap keeps the JSON keys in this order; only these six fields are saved, not
		// the whole Store.User.
		Map<String, String> json = new LinkedHashMap<String, String>();
		json.put("userId", me.userId);
		json.put("mobile", me.mobile);
		json.put("nickName", me.nickName);
		json.put("signature", me.signature);
		json.put("userImage", me.userImage);
		json.put("sex", me.sex);
		// Earlier login data is cleared first so no field from another test remains.
		UserLoginState.cleanUserInfo();
		UserLoginState.saveLoginInfo(new Gson().toJson(json));
		MineFragment.isRefresh = true;
	}

	private Store.User user(String id, String nickName) {
		Store.User u = new Store.User();
		u.userId = id;
		u.mobile = "1380000000" + id;
		u.nickName = nickName;
		u.sex = "1";
		u.userImage = "";
		u.signature = "";
		// Passwords are "secret" plus the id, e.g. secret1, which the restart test types into the
		// log-in screen.
		u.password = "secret" + id;
		u.loginType = "0";
		u.loginBindId = u.birthday = u.provinceId = u.cityId = u.areaId = "";
		u.token = u.rongToken = u.pushRegId = u.deviceToken = u.systype = u.lastLoginDate = "";
		backend.server.store().users.add(u);
		return u;
	}

	private MainActivity2 startMain() {
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// Runs work posted during setup before the test looks at views.
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Returns the class name of the next started screen, or null when nothing was started;
		// each call takes the intent off the queue.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void tabsSwitchFragmentsAndOpenScreens() {
		MainActivity2 main = startMain();
		View home = main.findViewById(R.id.home_newproduct_listid);
		// Tab 1, the home feed, is shown first.
		assertTrue(home.isShown());
		assertTrue(main.findViewById(R.id.home_rdbt1).isSelected());

		main.findViewById(R.id.home_rdbt4).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.mine_main_fansTv).isShown());
		// Switching tabs hides the feed list rather than just covering it.
		assertFalse(home.isShown());
		assertTrue(main.findViewById(R.id.home_rdbt4).isSelected());
		assertFalse(main.findViewById(R.id.home_rdbt1).isSelected());

		main.findViewById(R.id.home_1_layout0).performClick();
		// Clicks on the Mine page's rows start screens without changing the selected tab.
		assertEquals("com.jallalix.mine.ReleaseDiaryActivity2", next(main));
		main.findViewById(R.id.home_rdbt2_text).performClick();
		assertEquals("com.jallalix.psychTest.PsychTestActivity", next(main));
		main.findViewById(R.id.home_1_layout3).performClick();
		assertEquals("com.normerix.ui.TopicActivity", next(main));
		// opening a screen keeps the Mine tab selected
		assertTrue(main.findViewById(R.id.home_rdbt4).isSelected());

		main.findViewById(R.id.home_1_layout1).performClick();
		ShadowLooper.idleMainLooper();
		// Tab 1's button shows the feed again and hides the Mine page.
		assertTrue(home.isShown());
		assertFalse(main.findViewById(R.id.mine_main_fansTv).isShown());

		// the search entry of the home title bar
		main.findViewById(R.id.right_text).performClick();
		assertEquals("com.jallalix.search.SearchActivity", next(main));

		// double back exits
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void requestedTabIsShownAndFindRetryOpensNothing() {
		// Login's loginType 2 asks for tab 2, the Find page
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class).putExtra("currentItem", 2)).setup().get();
		ShadowLooper.idleMainLooper();
		// The currentItem extra 2 selects the third tab's button and its page.
		assertTrue(main.findViewById(R.id.find_list_knowledgeBase).isShown());
		assertTrue(main.findViewById(R.id.home_rdbt3).isSelected());
		assertFalse(main.findViewById(R.id.home_rdbt1).isSelected());

		// the load-failed label retries the banner, before and after the knowledge base was opened
		main.findViewById(R.id.groupbuy_home_fragment_loadFailedId).performClick();
		assertEquals(null, next(main));
		main.findViewById(R.id.find_list_knowledgeBase).performClick();
		assertEquals("com.normerix.ui.TopicActivity", next(main));
		main.findViewById(R.id.groupbuy_home_fragment_loadFailedId).performClick();
		assertEquals(null, next(main));

		// Going back to tab 1 hides the Find page and deselects its button.
		main.findViewById(R.id.home_rdbt1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.findViewById(R.id.home_newproduct_listid).isShown());
		assertFalse(main.findViewById(R.id.find_list_knowledgeBase).isShown());
		assertFalse(main.findViewById(R.id.home_rdbt3).isSelected());
	}

	@Test
	public void exitFlagClosesOnlyTheMainScreenBelowLogin() {
		// LoginActivity's back set the flag before this main screen was made
		MainActivity2.exit();
		// setup() creates, starts and resumes the screen; the full round trip then checks that a
		// flag set before creation is ignored.
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		controller.pause().stop().restart().start().resume();
		assertFalse(controller.get().isFinishing());

		// set while this screen is below: it closes when it comes back
		controller.pause().stop();
		MainActivity2.exit();
		// The restart after exit() was called while stopped finishes the screen.
		controller.restart();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void homeFeedListsPagesAndOpensDiaries() throws Exception {
		Store.User author = user("2", "小红");
		author.sex = "2";
		// Twenty public, non-draft diaries by user 2, with ids 1 to 20.
		for (int i = 1; i <= 20; i++) {
			Store.Diary d = new Store.Diary();
			d.diaryId = "" + i;
			d.diaryGroupId = "1";
			d.userId = author.userId;
			d.diaryTitle = "日记" + i;
			d.diaryContent = "内容" + i;
			d.permissions = "0";
			d.isDraft = "0";
			d.createdAt = System.currentTimeMillis();
			backend.server.store().diaries.add(d);
		}
		MainActivity2 main = startMain();
		final ListView list = (ListView) main.findViewById(R.id.home_newproduct_listid);
		// Page one holds 15 rows, and row 0 is diary 20, the highest id.
		assertTrue(TestBackend.await(() -> list.getAdapter().getCount() == 15));
		// getView builds the row outside the list, so its texts can be read directly.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("日记20", ((TextView) row.findViewById(R.id.home_list_itme2_title)).getText().toString());
		assertEquals("小红", ((TextView) row.findViewById(R.id.quan_list_itme_nameId)).getText().toString());

		// A row click opens the diary by its id; the avatar click opens the author's profile by
		// user id.
		row.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("com.jallalix.mine.MineDiaryDetailActivity", detail.getComponent().getClassName());
		assertEquals("20", detail.getStringExtra("id"));
		row.findViewById(R.id.quan_list_itme_headImgId).performClick();
		Intent person = shadowOf(main).getNextStartedActivity();
		assertEquals("com.jallalix.mine.MineDetailActivity", person.getComponent().getClassName());
		assertEquals("2", person.getStringExtra("id"));

		// pull up at the end of the list: page 2 holds the other 5
		XPullView pull = (XPullView) main.findViewById(R.id.comment_fragment_xpullView);
		// Row 14 is the last of page one; selecting it puts the list at its end before the pull.
		list.setSelection(14);
		ShadowLooper.idleMainLooper();
		TestBackend.drag(pull, 350, 330, 250, 150, 50);
		// Twenty rows means page 2 was appended, not swapped in; its last row is diary 1.
		assertTrue(TestBackend.await(() -> list.getAdapter().getCount() == 20));
		assertEquals("日记1", ((TextView) list.getAdapter().getView(19, null, list)
				.findViewById(R.id.home_list_itme2_title)).getText().toString());

		// pull down at the top: page 1 again, with a diary written meanwhile
		Store.Diary d = new Store.Diary();
		d.diaryId = "21";
		d.userId = author.userId;
		d.diaryTitle = "新日记";
		d.diaryContent = "";
		d.permissions = "0";
		d.isDraft = "0";
		// diaryGroupId and createdAt are left unset for this diary.
		backend.server.store().diaries.add(d);
		// the footer shows its spinner at least 500 ms of real time, then takes pulls again
		final TextView footer = (TextView) pull.findViewById(jallalix.lib.R.id.xlistview_footer_hint_textview);
		assertTrue(TestBackend.await(() -> {
			// Polls in 100 ms looper steps until the footer text returns to its idle label.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return "上拉刷新".equals(footer.getText().toString());
		}));
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		TestBackend.drag(pull, 50, 60, 150, 250, 350);
		// A refresh replaces the list with page one: 15 rows again, now led by the new diary.
		assertTrue(TestBackend.await(() -> list.getAdapter().getCount() == 15 && "新日记".equals(
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.home_list_itme2_title)).getText().toString())));
	}

	@Test
	public void mineTabShowsProfileAndCounts() {
		Store.User a = user("2", "甲");
		Store.User b = user("3", "乙");
		follow(a, me);
		follow(b, me);
		follow(me, a);
		MainActivity2 main = startMain();
		main.findViewById(R.id.home_rdbt4).performClick();
		ShadowLooper.idleMainLooper();
		final TextView fans = (TextView) main.findViewById(R.id.mine_main_fansTv);
		final TextView focus = (TextView) main.findViewById(R.id.mine_main_focusTv);
		// The counts come from the backend's follow links, so the test polls until both labels
		// match.
		assertTrue(TestBackend.await(() -> "2".equals(fans.getText().toString()) && "1".equals(focus.getText().toString())));
		// Name and signature come from the saved login set in logIn().
		assertEquals("小明", ((TextView) main.findViewById(R.id.mine_detail_head_name)).getText().toString());
		assertEquals("每天进步一点", ((TextView) main.findViewById(R.id.mine_detail_head_sign)).getText().toString());

		main.findViewById(R.id.mine_main_fansId).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("com.jallalix.mine.MyFansListActivity", intent.getComponent().getClassName());
		// The fans and focus entries open the same list screen, told apart by type 0 and 1.
		assertEquals(0, intent.getIntExtra("type", -1));
		main.findViewById(R.id.mine_main_focusId).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));

		// every other row opens its screen
		Object[][] rows = { { R.id.mine_main_editInfo, "com.jallalix.mine.EditeUserInfoActivity" },
				{ R.id.home_mine_diary, "com.jallalix.mine.MineDiaryGroupListActivity" },
				{ R.id.home_mine_collection, "com.jallalix.mine.MineCollectionListActivity" },
				{ R.id.home_mine_medicalRecord, "com.jallalix.mine.MyMedicalrecordListActivity" },
				{ R.id.home_mine_testRocord, "com.jallalix.psychTest.MyTestListActivity" },
				{ R.id.home_mine_draftBox, "com.jallalix.mine.MineDraftBoxActivity" },
				{ R.id.home_mine_reward, "com.jallalix.mine.MyRewardActivity" },
				{ R.id.home_mine_setting, "com.jallalix.mine.setting.SettingActivity" },
				{ R.id.home_mine_inviteFriends, "com.share.ShareActivity2" } };
		// Each click must start exactly the listed class; getNextStartedActivity consumes the
		// intent, so each row is checked on its own.
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(row[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.home_mine_message).performClick();
		assertEquals("rong://com.fentevel.jallalix/conversationlist", shadowOf(main).getNextStartedActivity().getDataString());
		main.findViewById(R.id.home_mine_customer).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
	}

	private void follow(Store.User from, Store.User to) {
		Store.Follow f = new Store.Follow();
		f.userId = from.userId;
		f.toUserId = to.userId;
		// Each call adds one link from the first user to the second; links are not deduplicated
		// here.
		backend.server.store().follows.add(f);
	}

	@Test
	public void avatarChangedThroughAlbumAndCropStaysAfterRestart() throws Exception {
		// The controller is kept so the screen can be destroyed later, as when the app closes.
		ActivityController<MainActivity2> controller = Robolectric.buildActivity(MainActivity2.class).setup();
		MainActivity2 main = controller.get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.home_rdbt4).performClick();
		ShadowLooper.idleMainLooper();
		// The avatar click shows a choice dialog; its first option starts the album picker for a
		// result.
		main.findViewById(R.id.mine_detail_head_headIco).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_message1).performClick();
		// The album request's intent is kept so the result can be delivered back against it.
		ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
		File picture = new File(main.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<CharSequence> paths = new ArrayList<CharSequence>();
		paths.add(picture.getPath());
		// The album result carries the chosen path as a CharSequence list under "data".
		shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putCharSequenceArrayListExtra("data", paths));

		ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		// The crop request gets the picked file's URI and a 250 px output width.
		assertEquals(250, crop.intent.getIntExtra("outputX", 0));
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		// The crop result returns the bitmap itself in the "data" extra.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Waits until the upload has set a new image path on the stored user and the saved login
		// holds the same path.
		assertTrue(TestBackend.await(() -> !me.userImage.isEmpty() && me.userImage.equals(UserLoginState.getUserInfo().userImage)));
		Bitmap stored = BitmapFactory.decodeByteArray(backend.server.store().file(me.userImage).bytes, 0,
				backend.server.store().file(me.userImage).bytes.length);
		// The stored file decodes to the 250 px width of the cropped bitmap.
		assertEquals(250, stored.getWidth());
		// RongCloud's cache has the new avatar too
		assertEquals(me.userImage, RongIM.getInstance().getUserInfo("sunsgo1").getPortraitUri().toString());
		// the avatar view gets the uploaded picture (the image loader delivers after a short delay)
		final ImageView head = (ImageView) main.findViewById(R.id.mine_detail_head_headIco);
		assertTrue(TestBackend.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// A width of 250 means the uploaded picture, not a placeholder, is shown.
			return width(head) == 250;
		}));

		// the app closes; the next start logs in again and the Mine tab has the new avatar
		controller.pause().stop().destroy();
		// A fresh log-in with the stored mobile and password starts the main screen through the
		// intent it fires.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_phone_edt)).setText(me.mobile);
		((TextView) login.findViewById(R.id.login_pasword_edt)).setText(me.password);
		login.findViewById(R.id.mine_login_btn).performClick();
		Intent[] next = new Intent[1];
		// The assignment inside the lambda keeps the started intent, since each read consumes it.
		assertTrue(TestBackend.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		MainActivity2 again = Robolectric.buildActivity(MainActivity2.class, next[0]).setup().get();
		ShadowLooper.idleMainLooper();
		again.findViewById(R.id.home_rdbt4).performClick();
		ShadowLooper.idleMainLooper();
		// After the new log-in, the saved image path is still the uploaded one.
		assertEquals(me.userImage, UserLoginState.getUserInfo().userImage);
		final ImageView headAgain = (ImageView) again.findViewById(R.id.mine_detail_head_headIco);
		assertTrue(TestBackend.await(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return width(headAgain) == 250;
		}));
	}

	/** The width of the bitmap an ImageView shows, 0 for anything but a bitmap. */
	private static int width(ImageView view) {
		// Also returns 0 for a null drawable, since instanceof is false for null.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void clientInfoIsSentOnce() throws Exception {
		// The first2 flag starts at -1 and is expected to become 1 once the client info is sent.
		MyShared.saveData("first2", -1, RuntimeEnvironment.getApplication());
		// a device without a mobile radio (a Wi-Fi tablet)
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With versionName empty, the sent apkversion is expected to be 1.0.
		GetPhoneInfo.versionName = "";
		startMain();
		assertTrue(TestBackend.await(() -> MyShared.getInt("first2", -1, RuntimeEnvironment.getApplication()) == 1));
		assertEquals(1, backend.server.store().clientInfos.size());
		Map<String, String> info = backend.server.store().clientInfos.get(0);
		assertEquals("android", info.get("systype"));
		assertEquals("1.0", info.get("apkversion"));
		// Resolution is sent as two integers joined by *.
		assertTrue(info.get("resolution").matches("\\d+\\*\\d+"));

		// A second start, with the flag now 1, must send nothing: after half a second of real time
		// and a looper run the count is still 1.
		startMain();
		// The real sleep gives any background request time to reach the server before counting.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(1, backend.server.store().clientInfos.size());
	}

	@Test
	public void oldMainScreenPagesAndResults() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		MyViewpager pager = (MyViewpager) main.findViewById(R.id.home_viewPagerId);
		// The older screen holds its four pages in one pager, all built, so views from the Find
		// and test pages are found at once.
		assertEquals(4, pager.getAdapter().getCount());
		assertNotNull(main.findViewById(R.id.find_list_knowledgeBase));
		assertNotNull(main.findViewById(R.id.psychtest_item_titleId));

		// swiping is off: a drag to the left stays on page 0
		long down = SystemClock.uptimeMillis();
		// Nine events from x 400 down to 0 in steps of 50 over 400 ms: a down first, an up at x 0,
		// and moves between.
		for (int x = 400, action = MotionEvent.ACTION_DOWN; x >= 0; x -= 50, action = MotionEvent.ACTION_MOVE) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 400 - x, x == 0 ? MotionEvent.ACTION_UP : action, x, 300, 0));
		}
		ShadowLooper.idleMainLooper();
		assertEquals(0, pager.getCurrentItem());

		main.findViewById(R.id.home_rdbt4).performClick();
		ShadowLooper.idleMainLooper();
		// The Mine button moves the pager to page index 3.
		assertEquals(3, pager.getCurrentItem());
		main.findViewById(R.id.home_mine_setting).performClick();
		ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
		// Settings is started for a result with request code 11.
		assertEquals(11, setting.requestCode);

		// result 13 (logged out) goes back to the home page, result 12 to the Mine page
		shadowOf(main).receiveResult(setting.intent, 13, null);
		assertEquals(0, pager.getCurrentItem());
		shadowOf(main).receiveResult(setting.intent, 12, null);
		// Result 12 also reselects the Mine button.
		assertEquals(3, pager.getCurrentItem());
		assertTrue(main.findViewById(R.id.home_rdbt4).isSelected());
	}
}
