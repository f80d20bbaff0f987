/*
 * Drives the Mine area's screens end to end under Robolectric against the server held by the
 * TestBackend rule, checking both what each screen shows and what lands in that server's Store.
 * Screens are opened through start, which also drains the main looper, and hand-offs are followed
 * with next, which pops the next started intent and asserts its target class. Replies can arrive
 * after a click returns, so checks on lists, toasts and store contents poll through
 * TestBackend.await. logIn runs before every test and seeds user 1 as the logged-in user, whose id
 * the screens' requests then carry.
 */
package com.fentevel.jallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.google.gson.Gson;
import com.jallalix.base.MineFragment;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.AddressSelectActivity;
import com.jallalix.mine.EditeUserInfoActivity;
import com.jallalix.mine.MineDetailActivity;
import com.jallalix.mine.MyFansListActivity;
import com.jallalix.mine.MyFocusSickActivity;
import com.jallalix.mine.MyMedicalrecordListActivity;
import com.jallalix.mine.NewMedicalRecordActivity;
import com.jallalix.mine.setting.AboutActivity;
import com.jallalix.mine.setting.AboutUsActivity;
import com.jallalix.mine.setting.ContactUsActivity;
import com.jallalix.mine.setting.SettingActivity;
import com.util.MyShared;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stub.backend.Store;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/** The Mine area's people jobs: fans and follows, profiles, medical records, the profile editor, settings. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	/**
	 * The rule supplies the server whose store every test seeds and reads; JUnit builds a new
	 * PeopleTest, and so a new rule, for each test method.
	 */
	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Shared with the server: rows added here are what the screens fetch, and the follows helper
	 * locks on it while reading.
	 */
	private Store store;
	/**
	 * The logged-in user's own Store record; the profile-editor test reads its fields after
	 * submitting, so it expects the server to update this same object in place.
	 */
	private Store.User me;

	/** Users in the stand-in's store; "me" is saved as logged in the way Login saves the "user" reply. */
	@Before
	public void logIn() {
		store = backend.server.store();
		me = user("1", "小明");
		// Clearing first means each test begins from this one logged-in user, whatever an earlier
		// test saved; saveLoginInfo then stores the user as JSON.
		UserLoginState.cleanUserInfo();
		UserLoginState.saveLoginInfo(new Gson().toJson(me));
		// Points the app's database path into the Robolectric cache directory, so database files
		// go under the test application's storage.
		com.config.ContentUtils.databasepath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "database").getPath();
	}

	/**
	 * Adds a user with every string field filled, empty or "0" where not given; the mobile number
	 * is the fixed prefix plus the id, so id "2" gives "13800000002".
	 */
	private Store.User user(String id, String nickName) {
		Store.User u = new Store.User();
		u.userId = id;
		u.mobile = "1380000000" + id;
		u.password = "123456";
		u.nickName = nickName;
		u.sex = "1";
		u.userImage = u.signature = u.birthday = u.loginBindId = "";
		u.loginType = "0";
		u.provinceId = u.cityId = u.areaId = "0";
		store.users.add(u);
		return u;
	}

	/**
	 * Records that from follows to; nothing here checks for an existing pair, so calling it twice
	 * stores the pair twice.
	 */
	private void follow(String from, String to) {
		Store.Follow f = new Store.Follow();
		f.userId = from;
		f.toUserId = to;
		store.follows.add(f);
	}

	private boolean follows(String from, String to) {
		// Locks on the store because the server may change follows while await is polling; any
		// matching pair answers true.
		synchronized (store) {
			return store.follows.stream().anyMatch(f -> f.userId.equals(from) && f.toUserId.equals(to));
		}
	}

	/**
	 * setup runs create, start and resume; idling the main looper afterwards runs whatever the
	 * activity queued on the main thread while starting.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Intent next(Activity activity, Class<?> expected) {
		// Each call pops one intent, so two calls check two successive starts; if nothing was
		// started, getComponent throws a NullPointerException instead of an assertion failing.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Row i of a list, made by its own adapter (the list's headers left out). */
	private static View row(ListView list, int i) {
		// A list with header views wraps its adapter, and the wrapper's positions count the
		// headers; asking the inner adapter keeps i = 0 as the first data row.
		Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		// Builds a fresh view on each call, so a row fetched before a reply shows the old state;
		// callers fetch the row again after each change.
		return adapter.getView(i, null, list);
	}

	/**
	 * Subtracts headers from the outer adapter's count, so one header and two data rows give 3 - 1
	 * = 2; footers would still be counted.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches from the decor view, so views outside the content layout, such as title bar
		// items, are found as well.
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void followBackAndUnfollowInBothLists() {
		user("2", "小红");
		user("3", "小刚");
		follow("2", "1");
		follow("1", "3");
		// Cleared so the later check proves that the follow-back click set it.
		MineFragment.isRefresh = false;

		Intent fansIntent = new Intent(RuntimeEnvironment.getApplication(), MyFansListActivity.class).putExtra("type", 0);
		MyFansListActivity fans = start(MyFansListActivity.class, fansIntent);
		ListView list = fans.findViewById(R.id.base_listview_listviewId);
		// Type 0 lists the user's fans: only user 2 follows user 1, so exactly one row appears.
		assertTrue(TestBackend.await(() -> rows(list) == 1));
		View fan = row(list, 0);
		assertEquals("小红", text(fan, R.id.mine_fans_name));
		assertEquals("关注", text(fan, R.id.mine_fans_btn));
		fan.findViewById(R.id.mine_fans_btn).performClick();
		// the server records the follow before its reply reaches the list, so wait for the row too
		assertTrue(TestBackend.await(() -> follows("1", "2") && "已关注".equals(text(row(list, 0), R.id.mine_fans_btn))));
		assertEquals("已关注", text(row(list, 0), R.id.mine_fans_btn));
		assertTrue(MineFragment.isRefresh);
		row(list, 0).performClick();
		assertEquals("2", next(fans, MineDetailActivity.class).getStringExtra("id"));

		// Type 1 lists whom user 1 follows: user 3 from the seed plus user 2 after the
		// follow-back, two rows with user 2 first.
		MyFansListActivity followed = start(MyFansListActivity.class, new Intent(fansIntent).putExtra("type", 1));
		ListView list2 = followed.findViewById(R.id.base_listview_listviewId);
		assertTrue(TestBackend.await(() -> rows(list2) == 2));
		assertEquals("小红", text(row(list2, 0), R.id.mine_fans_name));
		assertEquals("取消", text(row(list2, 1), R.id.mine_fans_btn));
		row(list2, 1).findViewById(R.id.mine_fans_btn).performClick();
		// Unfollowing removes the row from the list as well as the follow from the store, so the
		// count falls from 2 to 1.
		assertTrue(TestBackend.await(() -> !follows("1", "3") && rows(list2) == 1));
		assertEquals("小红", text(row(list2, 0), R.id.mine_fans_name));
	}

	@Test
	public void profileTabsFollowAndReport() {
		user("2", "小红").signature = "慢慢来";
		// Only user 3 follows user 2, which is why the fans counter below reads 1.
		follow("3", "2");
		Store.DiaryBook book = new Store.DiaryBook();
		book.diaryGroupId = "7";
		book.userId = "2";
		book.groupName = "我的日记本";
		// The book points at medical record 5, and its row shows that record's symptom name.
		book.medicaRecordId = "5";
		store.diaryBooks.add(book);
		Store.MedicalRecord record = new Store.MedicalRecord();
		record.medicaRecordId = "5";
		record.userId = "2";
		record.symptomId = "4";
		record.symptomName = "失眠";
		record.diseaseAge = "2";
		record.attendHospital = record.attendDoctor = record.symptomDesc = "";
		store.medicalRecords.add(record);

		// MyFansListActivity and SearchDiaryFragment give the user's id
		MineDetailActivity profile = start(MineDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MineDetailActivity.class).putExtra("id", "2"));
		ListView list = profile.findViewById(R.id.home_newproduct_listid);
		// Waits for both the header name and the list, since they fill in separately.
		assertTrue(TestBackend.await(() -> "小红".equals(text(profile, R.id.mine_detail_head_name)) && rows(list) == 1));
		assertEquals("慢慢来", text(profile, R.id.mine_detail_head_sign));
		assertEquals("1", text(profile, R.id.mine_detail_fansTv));

		// tab 日记: the books, each opening its diaries
		View bookRow = row(list, 0);
		assertEquals("我的日记本", text(bookRow, R.id.mine_detail_item_diary_titleTv));
		assertEquals("失眠", text(bookRow, R.id.mine_detail_item_diary_medicalTv));
		// The click sits on the row's content view, not the row itself; the intent carries book id
		// "7" and type 1.
		bookRow.findViewById(R.id.mine_detail_item_contentView).performClick();
		Intent diaries = next(profile, com.jallalix.mine.MineDiaryListActivity.class);
		assertEquals("7", diaries.getStringExtra("id"));
		assertEquals(1, diaries.getIntExtra("type", 0));

		// tab 资料: the medical records, read-only
		ViewGroup tabs = profile.findViewById(R.id.horizontal_tab_linearLayoutId);
		// The second tab swaps the same list over to medical records, so row 0 is now a record
		// row.
		tabs.getChildAt(1).performClick();
		View recordRow = row(list, 0);
		assertEquals("失眠", text(recordRow, R.id.mine_medical_record_list_item_medicalName));
		assertEquals("2年", text(recordRow, R.id.mine_medical_record_list_item_medicalAge));
		// On another user's profile the record row hides its edit icon, keeping records read-only
		// there.
		assertEquals(View.INVISIBLE, recordRow.findViewById(R.id.mine_medical_record_list_item_edit).getVisibility());

		profile.findViewById(R.id.mine_detail_focus).performClick();
		assertTrue(TestBackend.await(() -> follows("1", "2")));
		assertTrue(TestBackend.await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		// A second tap is answered with a different toast from the first.
		profile.findViewById(R.id.mine_detail_focus).performClick();
		assertTrue(TestBackend.await(() -> "您已关注过了".equals(ShadowToast.getTextOfLatestToast())));

		// The more button reveals the report entry; confirming the dialog files the report as a
		// consultation whose text names both users with their ids.
		profile.findViewById(R.id.mine_detail_more).performClick();
		profile.findViewById(R.id.mine_detail_jubao).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.await(() -> store.consultations.size() == 1));
		assertEquals("小明(id=1) 举报 小红(id=2)违规", store.consultations.get(0).content);

		// chat opens a private conversation on the RongCloud stand-in
		profile.findViewById(R.id.mine_detail_chat).performClick();
		// get(0) relies on the chat click being the only conversation opened in this test; its
		// title is the profile user's nickname.
		Conversation chat = RongIM.getInstance().getConversations().get(0);
		assertEquals("sunsgo2", chat.getTargetId());
		assertEquals("小红", chat.getConversationTitle());
	}

	/** MyFocusSickActivity started by NewMedicalRecordActivity: the first symptom of the first group, as its result. */
	private Intent pickFirstSymptom(Intent picker) {
		MyFocusSickActivity focus = start(MyFocusSickActivity.class, picker);
		ListView groups = focus.findViewById(R.id.mine_focus_sick_listview);
		assertTrue(TestBackend.await(() -> groups.getAdapter().getCount() == 3));
		View group = groups.getAdapter().getView(0, null, groups);
		assertEquals("情绪问题", text(group, R.id.mine_focus_sick_item_title));
		((ViewGroup) group.findViewById(R.id.mine_focus_sick_item_layout1)).getChildAt(0).performClick();
		assertEquals(12, shadowOf(focus).getResultCode());
		assertTrue(focus.isFinishing());
		return shadowOf(focus).getResultIntent();
	}

	@Test
	public void medicalRecordCreatedEditedDeleted() {
		MyMedicalrecordListActivity records = start(MyMedicalrecordListActivity.class, null);
		ListView list = records.findViewById(R.id.base_listview_listviewId);
		records.findViewById(R.id.right_text).performClick();
		Intent create = next(records, NewMedicalRecordActivity.class);
		assertEquals("0", create.getStringExtra("id"));

		NewMedicalRecordActivity editor = start(NewMedicalRecordActivity.class, create);
		editor.findViewById(R.id.new_medical_record_sumitBtn).performClick();
		// Submitting before a symptom is chosen is refused with a toast.
		assertEquals("请选择病症", ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.new_diary_select_sick).performClick();
		Intent picked = pickFirstSymptom(next(editor, MyFocusSickActivity.class));
		// Delivers the picker's intent to the editor as if returned with code 12, which fills the
		// symptom field.
		shadowOf(editor).receiveResult(new Intent(editor, MyFocusSickActivity.class), 12, picked);
		assertEquals("抑郁", text(editor, R.id.new_diary_select_sick));
		((TextView) editor.findViewById(R.id.new_diary_select_sickAge)).setText("3年");
		((TextView) editor.findViewById(R.id.new_diary_select_hospital)).setText("市医院");
		// The age is typed as "3年" but stored as "3", and the record takes the logged-in user's
		// id; the first symptom of the first group has id "1".
		editor.findViewById(R.id.new_medical_record_sumitBtn).performClick();
		assertTrue(TestBackend.await(editor::isFinishing));
		assertEquals(12, shadowOf(editor).getResultCode());
		// Kept as a reference: the later edit is checked on this same object, so the server is
		// expected to update records in place.
		Store.MedicalRecord saved = store.medicalRecords.get(0);
		assertEquals("1", saved.userId);
		assertEquals("1", saved.symptomId);
		assertEquals("3", saved.diseaseAge);
		assertEquals("市医院", saved.attendHospital);

		// back in the list, result 12 reloads it; the row's edit icon opens the record
		shadowOf(records).receiveResult(create, 12, null);
		assertTrue(TestBackend.await(() -> rows(list) == 1));
		assertEquals("3年", text(row(list, 0), R.id.mine_medical_record_list_item_medicalAge));
		row(list, 0).findViewById(R.id.mine_medical_record_list_item_edit).performClick();
		Intent edit = next(records, NewMedicalRecordActivity.class);
		editor = start(NewMedicalRecordActivity.class, edit);
		assertEquals("市医院", text(editor, R.id.new_diary_select_hospital));
		((TextView) editor.findViewById(R.id.new_diary_select_hospital)).setText("省医院");
		editor.findViewById(R.id.new_medical_record_sumitBtn).performClick();
		assertTrue(TestBackend.await(editor::isFinishing));
		// Still one record: submitting an opened record replaces it instead of adding a second.
		assertEquals(1, store.medicalRecords.size());
		assertEquals("省医院", saved.attendHospital);

		// Reopened from the same edit intent; the right image asks for confirmation, and the
		// editor finishes only after the delete goes through.
		editor = start(NewMedicalRecordActivity.class, edit);
		editor.findViewById(R.id.right_image).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.await(() -> store.medicalRecords.isEmpty()));
		assertTrue(TestBackend.await(editor::isFinishing));
	}

	@Test
	public void firstLoginPickSavesTheFirstRecordAndOpensTheMainScreen() {
		// Login starts it with isFirst=1 after a first login from registration
		Intent first = new Intent(RuntimeEnvironment.getApplication(), MyFocusSickActivity.class).putExtra("isFirst", 1);
		MyFocusSickActivity focus = start(MyFocusSickActivity.class, first);
		ListView groups = focus.findViewById(R.id.mine_focus_sick_listview);
		assertTrue(TestBackend.await(() -> groups.getAdapter().getCount() == 3));
		((ViewGroup) groups.getAdapter().getView(1, null, groups).findViewById(R.id.mine_focus_sick_item_layout1)).getChildAt(0).performClick();
		// With isFirst set, choosing a symptom saves a record with age "1" directly instead of
		// returning a result, then opens the main screen; group 1, item 0 is the symptom saved.
		assertTrue(TestBackend.await(focus::isFinishing));
		next(focus, com.jallalix.base.MainActivity2.class);
		assertEquals("失眠", store.medicalRecords.get(0).symptomName);
		assertEquals("1", store.medicalRecords.get(0).diseaseAge);
	}

	@Test
	public void failedRecordListDoesNotLockPullToRefresh() {
		// Saved so it can be put back once the failure cases are done; the replacement points at
		// an address expected to refuse connections, so each request fails.
		String base = ContentUtils.BASE_URL;
		ContentUtils.BASE_URL = "http://127.0.0.1:1/app/";
		MyMedicalrecordListActivity records = start(MyMedicalrecordListActivity.class, null);
		// Each failed load shows one alert, so the first load brings the count to 1.
		assertTrue(TestBackend.await(() -> failures() == 1));
		// A refresh after a failure still sends a request, so the refresh state is released on
		// failure; otherwise the count would stay at 1.
		records.onRefresh();
		assertTrue(TestBackend.await(() -> failures() == 2));
		ContentUtils.BASE_URL = base;
		Store.MedicalRecord record = new Store.MedicalRecord();
		record.medicaRecordId = "5";
		record.userId = "1";
		record.symptomName = "失眠";
		store.medicalRecords.add(record);
		// With the URL restored and a record for user 1 seeded, the same activity loads one row.
		records.onRefresh();
		ListView list = records.findViewById(R.id.base_listview_listviewId);
		assertTrue(TestBackend.await(() -> rows(list) == 1));
	}

	/** Failed requests so far: DefaultHttpCallback shows "无法连接到服务器！" for each. */
	private static long failures() {
		// Counts every AlertDialog shown so far, not only connection errors, so a test using it
		// must show no other alerts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
	}

	@Test
	public void editedProfileWithAddressIsKeptForTheNextStart() throws Exception {
		// MineFragment opens the editor with no extras
		EditeUserInfoActivity editor = start(EditeUserInfoActivity.class, null);
		assertEquals("小明", text(editor, R.id.mine_edit_info_name));
		((TextView) editor.findViewById(R.id.mine_edit_info_name)).setText("大明");
		((TextView) editor.findViewById(R.id.mine_edit_info_sign)).setText("向前走");

		editor.findViewById(R.id.mine_edit_info_sexLayout).performClick();
		ListView sexes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_listView);
		// Item 1 of the list picks the value shown as 女, which is saved as "2".
		shadowOf(sexes).performItemClick(1);
		assertEquals("女", text(editor, R.id.mine_edit_info_sex));

		editor.findViewById(R.id.mine_edit_info_birthdayLayout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March, and the field shows 1990-3-5 without
		// zero padding.
		date.updateDate(1990, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the button click queued on the main thread before the field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("1990-3-5", text(editor, R.id.mine_edit_info_birthday));

		// province → city → district from region.db
		editor.findViewById(R.id.mine_edit_info_addressLayout).performClick();
		Intent pick = next(editor, AddressSelectActivity.class);
		AddressSelectActivity address = start(AddressSelectActivity.class, pick);
		ListView places = address.findViewById(R.id.base_listview_listviewId);
		tap(places, "广东省");
		// all the province's cities, also those numbered from 10 up (441300)
		assertEquals(3, rows(places));
		tap(places, "广州市");
		tap(places, "天河区");
		assertEquals(12, shadowOf(address).getResultCode());
		Intent picked = shadowOf(address).getResultIntent();
		assertEquals("广东省 广州市 天河区", picked.getStringExtra("address"));
		// The same pick intent goes back as the request; after submit the three place ids taken
		// from this result show up on the user record.
		shadowOf(editor).receiveResult(pick, 12, picked);

		editor.findViewById(R.id.submit_btn).performClick();
		assertTrue(TestBackend.await(editor::isFinishing));
		// me is the object held in the store, so these checks read what the server saved.
		assertEquals("大明", me.nickName);
		assertEquals("2", me.sex);
		assertEquals("1990-3-5", me.birthday);
		assertEquals("440000", me.provinceId);
		assertEquals("440100", me.cityId);
		assertEquals("440106", me.areaId);
		assertEquals("向前走", me.signature);

		// the next start reads the saved "user_info"
		Field cached = UserLoginState.class.getDeclaredField("user");
		// setAccessible is needed because the field is private; setting it to null drops the
		// in-memory copy, and a rename of that field makes getDeclaredField throw
		// NoSuchFieldException.
		cached.setAccessible(true);
		cached.set(null, null);
		editor = start(EditeUserInfoActivity.class, null);
		assertEquals("大明", text(editor, R.id.mine_edit_info_name));
		assertEquals("女", text(editor, R.id.mine_edit_info_sex));
		assertEquals("1990-3-5", text(editor, R.id.mine_edit_info_birthday));
		// The editor joins the saved address without spaces, unlike the picker's space-separated
		// result.
		assertEquals("广东省广州市天河区", text(editor, R.id.mine_edit_info_address));
		assertEquals("向前走", text(editor, R.id.mine_edit_info_sign));
	}

	/** Taps the row of a list that shows the text. */
	private static void tap(ListView list, String name) {
		for (int i = 0; i < rows(list); i++) {
			View v = row(list, i);
			if (name.equals(text(v, R.id.address_item_name))) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		SettingActivity settings = start(SettingActivity.class, null);
		settings.findViewById(R.id.mine_setting_feedBack).performClick();
		ContactUsActivity feedback = start(ContactUsActivity.class, next(settings, ContactUsActivity.class));
		((TextView) feedback.findViewById(R.id.contact_us_editTextId)).setText("   ");
		feedback.findViewById(R.id.contact_us_sumit).performClick();
		// Text of spaces only counts as empty, and the second submission shows that the saved text
		// is trimmed at both ends.
		assertEquals("反馈的内容不能为空", ShadowToast.getTextOfLatestToast());
		((TextView) feedback.findViewById(R.id.contact_us_editTextId)).setText(" 希望加夜间模式 ");
		feedback.findViewById(R.id.contact_us_sumit).performClick();
		assertTrue(TestBackend.await(feedback::isFinishing));
		assertEquals(1, store.consultations.size());
		assertEquals("希望加夜间模式", store.consultations.get(0).content);
		// The feedback is stored under the logged-in user's id.
		assertEquals("1", store.consultations.get(0).userid);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsRowsShareCallCheckAndAbout() {
		SettingActivity settings = start(SettingActivity.class, null);
		String url = settings.getString(R.string.about_url);
		settings.findViewById(R.id.mine_setting_share).performClick();
		Intent share = next(settings, com.share.ShareActivity2.class);
		assertEquals(url, share.getStringExtra("url"));
		assertEquals("心友（SoulFs）--- 心灵健康的朋友。", share.getStringExtra("message"));
		settings.findViewById(R.id.mine_setting_tel).performClick();
		assertEquals("tel:" + settings.getString(R.string.about_tel), shadowOf(settings).getNextStartedActivity().getDataString());
		// the stand-in's version is the app's: a toast says so
		settings.findViewById(R.id.mine_setting_checkUpdate).performClick();
		assertTrue(TestBackend.await(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast())));

		settings.findViewById(R.id.mine_setting_aboutUs).performClick();
		AboutUsActivity about = start(AboutUsActivity.class, next(settings, AboutUsActivity.class));
		// Pairs are matched by index: the row at position i must open an info screen showing the
		// string at position i, so both arrays must keep the same length.
		int[] rows = { R.id.more_about_updataid, R.id.more_about_ContactUsid };
		int[] texts = { R.string.contact_info, R.string.version_info };
		for (int i = 0; i < 2; i++) {
			about.findViewById(rows[i]).performClick();
			AboutActivity info = start(AboutActivity.class, next(about, AboutActivity.class));
			assertEquals(settings.getString(texts[i]), text(info, R.id.about_us_info));
		}
		about.findViewById(R.id.more_about_versionInfoid).performClick();
		assertEquals("http://www.app-site.example", next(about, com.base.HtmlActivity.class).getStringExtra("url"));
	}

	@Test
	public void logOutClearsTheUserAndOpensLogin() {
		SettingActivity settings = start(SettingActivity.class, null);
		TextView button = settings.findViewById(R.id.mine_setting_login_out_buttonTv);
		assertEquals("注销登录", button.getText().toString());
		// Cleared so the assertion below shows that logging out marks the Mine screen for refresh.
		MineFragment.isRefresh = false;
		button.performClick();
		// Logging out clears both the in-memory user and the saved user_info string, sets result
		// 13, finishes and starts the login screen.
		assertNull(UserLoginState.getUserInfo());
		assertEquals("", MyShared.getString(UserLoginState.USER_INFO, "", settings));
		assertEquals(13, shadowOf(settings).getResultCode());
		assertTrue(settings.isFinishing());
		assertTrue(MineFragment.isRefresh);
		next(settings, com.jallalix.login.LoginActivity.class);
	}
}
