package com.jallalix.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.google.gson.Gson;
import com.jallalix.login.UserLoginState;
import com.util.Dialog;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stub.backend.Store;

/** Shared pieces of the diary tests: a logged-in user with a medical record and a diary book in the stand-in. */
public abstract class DiaryTestSupport {

	@Rule
	public TestBackend backend = new TestBackend();

	protected Store store;
	protected Store.DiaryBook book;

	@Before
	public void logIn() {
		store = backend.server.store();
		// the confirm dialog is kept in a static field: drop the one of an earlier test
		Dialog.aDialog = null;
		Store.User me = new Store.User();
		me.userId = "1";
		me.mobile = "13800000001";
		me.nickName = "小明";
		me.sex = "1";
		me.userImage = "";
		me.loginType = "0";
		me.loginBindId = "";
		store.users.add(me);
		Map<String, String> json = new HashMap<String, String>();
		json.put("userId", "1");
		json.put("nickName", "小明");
		// Cleared first, so the saved login holds only this user's JSON.
		UserLoginState.cleanUserInfo();
		// Only userId and nickName are saved; userId "1" matches the store user added above.
		UserLoginState.saveLoginInfo(new Gson().toJson(json));
		Store.MedicalRecord record = new Store.MedicalRecord();
		record.medicaRecordId = "91";
		record.userId = "1";
		record.symptomId = "1";
		record.symptomName = "抑郁";
		record.diseaseAge = "2";
		record.attendHospital = "市医院";
		record.attendDoctor = "王医生";
		record.symptomDesc = "情绪低落";
		store.medicalRecords.add(record);
		book = new Store.DiaryBook();
		// The book's medicaRecordId points at record 91, whose sick name the diary list shows as
		// its header.
		book.diaryGroupId = "91";
		book.userId = "1";
		book.groupName = "我的日记本";
		book.medicaRecordId = "91";
		store.diaryBooks.add(book);
	}

	/** A published diary of the book, put straight into the store. */
	protected Store.Diary diary(String id, String title, String content) {
		Store.Diary d = new Store.Diary();
		d.diaryId = id;
		d.diaryGroupId = book.diaryGroupId;
		d.userId = "1";
		d.diaryTitle = title;
		d.diaryContent = content;
		d.permissions = "0";
		d.isDraft = "0";
		// Wall-clock milliseconds: diaries added in the same millisecond get the same time.
		d.createdAt = System.currentTimeMillis();
		store.diaries.add(d);
		return d;
	}

	protected Store.Comment comment(String id, String diaryId, String parentId, String content) {
		Store.Comment c = new Store.Comment();
		c.commentId = id;
		c.diaryId = diaryId;
		// The tests use parentId "0" for top-level comments and a comment id for replies.
		c.parentId = parentId;
		c.userId = "1";
		c.content = content;
		c.createdAt = System.currentTimeMillis();
		store.comments.add(c);
		return c;
	}

	/** A small PNG file, as the album hands back. */
	protected static String imageFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A 40x30 bitmap of one colour. PNG is lossless, so the quality of 100 has no effect.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3399ff);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Taps the album button and answers the album screen with the files picked there. */
	protected static void pickFromAlbum(Activity activity, View albumButton, String... paths) {
		albumButton.performClick();
		// This must come after the click, since the album screen is the next activity started for
		// a result.
		ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
		ArrayList<CharSequence> picked = new ArrayList<CharSequence>();
		for (String p : paths) {
			picked.add(p);
		}
		// The reply carries RESULT_OK and the picked paths as a CharSequence list under "data".
		shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putCharSequenceArrayListExtra("data", picked));
	}

	protected static void await(java.util.function.BooleanSupplier condition) {
		// TestBackend.await returns false on timeout; that is turned into a test failure here.
		if (!TestBackend.await(condition)) {
			throw new AssertionError("timed out");
		}
	}

	/** The view of a row, counted after the headers. */
	protected static View row(ListView list, int n) {
		// Adapter positions count the headers. For example, with one header, row 0 is position 1.
		int p = n + list.getHeaderViewsCount();
		// No view is passed to reuse, so the adapter builds a new row view on each call.
		return list.getAdapter().getView(p, null, list);
	}

	protected static String next(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		// Null when nothing was started; peeking leaves the intent in the queue.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Presses "确定" on the confirm dialog that com.util.Dialog shows. */
	protected static void confirm() {
		// A dialog must have been shown since logIn cleared the field.
		Dialog.aDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button posted, so its effect is there before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	/** Picks row n of the list dialog that com.util.Dialog shows. */
	protected static void pick(int n) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_listView);
		list.performItemClick(null, n, 0);
	}
}
