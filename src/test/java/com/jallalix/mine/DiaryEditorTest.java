/*
 * Drives the diary screens end to end under Robolectric. Each test builds an activity, fills its
 * views, taps its buttons, and then checks both the screens and the test store that the screens
 * write to. The helpers here work the emoji grid, the book popup and the request dialog, so one
 * test can follow a diary from the editor, through the draft box or a book, to the home feed and
 * the detail screen. Screens hand results back with result code 12, and the editor opens book
 * creation with request code 11.
 */
package com.jallalix.mine;

import static com.fentevel.jallalix.TestBackend.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DiaryDraftOper;
import com.fentevel.jallalix.R;
import com.jallalix.base.MainActivity2;
import com.view.FaceLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;


import stub.backend.Store;

/** Writing diaries (the editor, drafts, the old editor) and keeping diary books. */
@RunWith(RobolectricTestRunner.class)
public class DiaryEditorTest extends DiaryTestSupport {

	/**
	 * Taps item n on the first page of the emoji pager. The page view comes from asking the
	 * pager's adapter to instantiate page 0, so only emojis on that page can be reached. The tests
	 * use 0 to insert one emoji and 27 where the text must come back to what it was.
	 */
	private static void face(FaceLayout faceLayout, int n) {
		// The cast assumes every pager page is a GridView.
		GridView page = (GridView) faceLayout.faceGridView.mViewPager.getAdapter()
				.instantiateItem(faceLayout.faceGridView.mViewPager, 0);
		// Only the position n carries meaning here; the view is null and the id is 0.
		page.performItemClick(null, n, 0);
	}

	/** Opens the book popup and taps row n (row 0 is "+新建日记本"). */
	private static void chooseBook(ReleaseDiaryActivity2 editor, int n) {
		// The popup does not exist until the selector is clicked; after that, the shadow
		// application holds it as its latest popup window.
		editor.findViewById(R.id.mine_release_diary_selectDiary).performClick();
		// Both checks are needed, because right after the click the latest popup may be missing or
		// not yet showing.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The popup's content is the list of books. Row 0 is the create entry, so row 1 is the
		// first existing book.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.performItemClick(null, n, 0);
	}

	/** Waits until the progress dialog of the screen's request has gone. */
	private static void awaitRequest() {
		// This only passes once a dialog has been shown and then hidden; if no dialog ever
		// appears, it keeps waiting.
		await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void publishWithImageShowsInBookFeedAndDetail() throws Exception {
		// Built with no extras, the editor starts empty, with one body EditText at index 0.
		ReleaseDiaryActivity2 editor = Robolectric.buildActivity(ReleaseDiaryActivity2.class).setup().get();
		((EditText) editor.findViewById(R.id.mine_release_diary_titleEdit)).setText("新的一天");
		LinearLayout body = (LinearLayout) editor.findViewById(R.id.mine_release_diary_list);
		EditText first = (EditText) body.getChildAt(0);
		first.setText("早上跑步");
		// Focus and a cursor at 4, the end of the four-character text, decide where the emoji
		// goes.
		first.requestFocus();
		first.setSelection(4);
		// Opening the face panel first makes the grid pages exist before face() reads the pager.
		editor.findViewById(R.id.comment_face_imgBtnId).performClick();
		face(editor.faceLayout, 0);
		// One ImageSpan shows that emoji 0 went in as an image over the text.
		assertEquals(1, first.getText().getSpans(0, first.length(), ImageSpan.class).length);
		face(editor.faceLayout, 27);
		assertEquals("早上跑步", first.getText().toString());
		// Adding a picture splits the body into text, image and a new text field, hence three
		// children and the later text at index 2.
		pickFromAlbum(editor, editor.findViewById(R.id.edit_photoId), imageFile("p1.png"));
		assertEquals(3, body.getChildCount());
		((EditText) body.getChildAt(2)).setText("晚上读书");

		// Row 0 does not choose a book; it starts NewDiaryGroupActivity for a result with request
		// code 11.
		chooseBook(editor, 0);
		ShadowActivity.IntentForResult create = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(NewDiaryGroupActivity.class.getName(), create.intent.getComponent().getClassName());
		assertEquals(11, create.requestCode);
		// Row 1 picks the existing book, and its name then fills the book label.
		chooseBook(editor, 1);
		assertEquals("我的日记本", ((TextView) editor.findViewById(R.id.mine_release_diary_diaryName)).getText().toString());
		// The right-hand title text publishes the diary; the editor finishes with result 12 once
		// the request is done.
		editor.findViewById(R.id.right_text).performClick();
		await(() -> editor.isFinishing());
		assertEquals(12, shadowOf(editor).getResultCode());
		final Store.Diary d = store.diaries.get(0);
		assertEquals("新的一天", d.diaryTitle);
		// The stored content joins the two text parts with an image marker where the picture was,
		// while the picture itself is counted in images.
		assertEquals("早上跑步<@img>img:<@img>晚上读书", d.diaryContent);
		// "0" is stored when the visibility was never changed; the draft test below picks option 1
		// and gets "1".
		assertEquals("0", d.permissions);
		assertEquals(1, d.images.size());

		// in its book
		MineDiaryListActivity inBook = Robolectric.buildActivity(MineDiaryListActivity.class,
				new Intent().putExtra("id", book.diaryGroupId)).setup().get();
		final ListView bookList = (ListView) inBook.findViewById(R.id.home_newproduct_listid);
		// The list fills asynchronously, so the row count is polled rather than read once.
		await(() -> rows(bookList) == 1);
		assertEquals("新的一天", ((TextView) row(bookList, 0).findViewById(R.id.home_list_itme2_title)).getText().toString());
		row(bookList, 0).performClick();
		// Tapping the row opens the diary detail with the diary's id as the "id" extra.
		assertEquals(d.diaryId, shadowOf(inBook).getNextStartedActivity().getStringExtra("id"));

		// on the home feed
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		final ListView feed = (ListView) main.findViewById(R.id.home_newproduct_listid);
		// The new diary reaches the home feed without any further step.
		await(() -> rows(feed) == 1);
		assertEquals("新的一天", ((TextView) row(feed, 0).findViewById(R.id.home_list_itme2_title)).getText().toString());

		// in its detail: the text, the picture, the text
		MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class,
				new Intent().putExtra("id", d.diaryId)).setup().get();
		final LinearLayout content = (LinearLayout) detail.findViewById(R.id.queen_topic_detail_content_layout);
		// The detail rebuilds the body from the stored content: the marker becomes a picture view
		// between two text views, three children in all.
		await(() -> content.getChildCount() == 3);
		assertEquals("早上跑步", ((TextView) content.getChildAt(0)).getText().toString().trim());
		assertEquals("晚上读书", ((TextView) content.getChildAt(2)).getText().toString().trim());
	}

	@Test
	public void draftIsSavedReopenedWithItsVisibilityAndPublished() throws Exception {
		ReleaseDiaryActivity2 editor = Robolectric.buildActivity(ReleaseDiaryActivity2.class).setup().get();
		((EditText) editor.findViewById(R.id.mine_release_diary_titleEdit)).setText("草稿一");
		LinearLayout body = (LinearLayout) editor.findViewById(R.id.mine_release_diary_list);
		((EditText) body.getChildAt(0)).setText("还没写完");
		pickFromAlbum(editor, editor.findViewById(R.id.edit_photoId), imageFile("p2.png"));
		// Visibility option 1 is stored as permissions "1" and reads 好友可见 when the draft is
		// reopened.
		editor.findViewById(R.id.edit_visible_authority_layout).performClick();
		pick(1);
		// Backing out of an editor with content asks a question; confirming saves a draft and
		// still finishes with result 12.
		editor.onBackPressed();
		confirm();
		assertTrue(editor.isFinishing());
		assertEquals(12, shadowOf(editor).getResultCode());

		// The draft box reads the saved draft with no await, and its single row is there at once.
		MineDraftBoxActivity box = Robolectric.buildActivity(MineDraftBoxActivity.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.base_listview_listviewId);
		assertEquals(1, rows(list));
		assertEquals("草稿一", ((TextView) row(list, 0).findViewById(R.id.home_list_itme2_title)).getText().toString());
		row(list, 0).performClick();
		// Tapping a draft starts the editor for a result, and its intent carries the draft, which
		// is replayed here into a fresh editor.
		ShadowActivity.IntentForResult reopen = shadowOf(box).getNextStartedActivityForResult();
		ReleaseDiaryActivity2 again = Robolectric.buildActivity(ReleaseDiaryActivity2.class, reopen.intent).setup().get();
		assertEquals("草稿一", ((EditText) again.findViewById(R.id.mine_release_diary_titleEdit)).getText().toString());
		assertEquals("好友可见", ((TextView) again.findViewById(R.id.edit_visible)).getText().toString());
		LinearLayout body2 = (LinearLayout) again.findViewById(R.id.mine_release_diary_list);
		// The saved image path restores the text, image, text layout.
		assertEquals(3, body2.getChildCount());
		assertEquals("还没写完", ((EditText) body2.getChildAt(0)).getText().toString());

		chooseBook(again, 1);
		again.findViewById(R.id.right_text).performClick();
		await(() -> again.isFinishing());
		Store.Diary d = store.diaries.get(0);
		assertEquals("1", d.permissions);
		assertEquals("还没写完<@img>img:<@img>", d.diaryContent);
		assertEquals(1, d.images.size());
		// Publishing a reopened draft deletes it from the draft database, so the count falls to 0.
		assertEquals(0, new DiaryDraftOper(RuntimeEnvironment.getApplication()).getCount());
		// Handing result 12 back to the box makes it reload, and the published draft is gone.
		shadowOf(box).receiveResult(reopen.intent, 12, null);
		assertEquals(0, rows(list));
	}

	@Test
	public void bookIsCreatedWithARecordAndDeleted() {
		MineDiaryGroupListActivity books = Robolectric.buildActivity(MineDiaryGroupListActivity.class).setup().get();
		final ListView list = (ListView) books.findViewById(R.id.base_listview_listviewId);
		// The book list starts with a single book, whose record shows as 抑郁.
		await(() -> rows(list) == 1);
		assertEquals("抑郁", ((TextView) row(list, 0).findViewById(R.id.mine_detail_item_diary_medicalTv)).getText().toString());

		NewDiaryGroupActivity create = Robolectric.buildActivity(NewDiaryGroupActivity.class).setup().get();
		// The create screen's opening request is waited out before the record picker is used.
		awaitRequest();
		create.findViewById(R.id.new_diary_select_sick).performClick();
		// Option 1 is the record shown as 抑郁, which the store keeps as medicaRecordId "91".
		pick(1);
		assertEquals("抑郁", ((TextView) create.findViewById(R.id.new_diary_select_sick)).getText().toString());
		((EditText) create.findViewById(R.id.new_diary_group_name_edit)).setText("第二本");
		create.findViewById(R.id.new_diary_sumitBtnId).performClick();
		await(() -> create.isFinishing());
		assertEquals(12, shadowOf(create).getResultCode());
		// The new book is the second entry in the store.
		Store.DiaryBook made = store.diaryBooks.get(1);
		assertEquals("第二本", made.groupName);
		assertEquals("91", made.medicaRecordId);

		// The list is refreshed by hand; afterwards the new book comes first.
		books.onRefresh();
		await(() -> rows(list) == 2);
		assertEquals("第二本", ((TextView) row(list, 0).findViewById(R.id.mine_detail_item_diary_titleTv)).getText().toString());
		// Row 1 is now the older book, and tapping its content view opens its diaries by id.
		row(list, 1).findViewById(R.id.mine_detail_item_contentView).performClick();
		assertEquals(book.diaryGroupId, shadowOf(books).getNextStartedActivity().getStringExtra("id"));
		// The right title text switches the list to edit mode, which shows each row's delete
		// layout.
		books.findViewById(R.id.right_text).performClick();
		View del = row(list, 0).findViewById(R.id.mine_diary_list_item_delLayout);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Deleting the new book leaves only the original book, in both the list and the store.
		await(() -> rows(list) == 1);
		assertEquals(1, store.diaryBooks.size());
		assertEquals("我的日记本", store.diaryBooks.get(0).groupName);
	}

	@Test
	public void oldEditorInsertsTextEmojiAndImages() throws Exception {
		// The older editor keeps all text and pictures in one EditText, marking each emoji or
		// picture with an ImageSpan.
		ReleaseDiaryActivity editor = Robolectric.buildActivity(ReleaseDiaryActivity.class).setup().get();
		EditText edit = (EditText) editor.findViewById(R.id.mine_release_diary_editText);
		edit.setText("你好");
		edit.setSelection(2);
		editor.findViewById(R.id.comment_face_imgBtnId).performClick();
		// The face panel must be visible before its grid is used.
		assertEquals(View.VISIBLE, editor.faceLayout.getVisibility());
		face(editor.faceLayout, 0);
		assertEquals(1, edit.getText().getSpans(0, edit.length(), ImageSpan.class).length);
		face(editor.faceLayout, 27);
		assertEquals("你好", edit.getText().toString());
		pickFromAlbum(editor, editor.findViewById(R.id.edit_photoId), imageFile("p3.png"));
		ImageSpan[] images = edit.getText().getSpans(0, edit.length(), ImageSpan.class);
		assertEquals(1, images.length);
		// The span's source is the picked file's path.
		assertTrue(images[0].getSource().endsWith("p3.png"));
		// a square photo larger than the screen is decoded scaled down
		File square = new File(RuntimeEnvironment.getApplication().getCacheDir(), "square.png");
		FileOutputStream out = new FileOutputStream(square);
		// A 1000 by 1000 PNG is written to the cache directory so it can be picked like an album
		// image.
		Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		pickFromAlbum(editor, editor.findViewById(R.id.edit_photoId), square.getPath());
		images = edit.getText().getSpans(0, edit.length(), ImageSpan.class);
		assertEquals(2, images.length);
		// Every image must be drawn narrower than 1000 pixels, which shows the large one was
		// scaled down when it was decoded.
		for (ImageSpan image : images) {
			assertTrue(image.getDrawable().getIntrinsicWidth() < 1000);
		}
	}
}
