/*
 * Checks the diary screens against edge cases in paging, list headers, counts, reply threads,
 * drafts, and answers that lack JSON keys. Some tests seed the test store and let the screens read
 * it. Others point ContentUtils.BASE_URL at a local HttpServer whose answer is built from the
 * decoded request body, so one fake server can reply differently per page. Screens show 15 rows a
 * page, so 16 items are used to force a second page, and the load-more footer of XPullView is
 * checked before and after. Draft tests also call DiaryDraftOper and DBOpenHelper directly to
 * check page order and table rebuilding.
 */
package com.jallalix.mine;

import static com.fentevel.jallalix.TestBackend.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.db.DBOpenHelper;
import com.db.DiaryDraftOper;
import com.example.android.bitmapfun.util.ContentUtils;
import com.fentevel.jallalix.R;
import com.jallalix.mine.entity.Comment;
import com.jallalix.mine.entity.DiaryDraft;
import com.sun.net.httpserver.HttpServer;
import com.view.InputBox;
import com.view.XPullView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;

import stub.backend.Store;

/** The mended faults of the diary screens (paging, headers, counts, replies, drafts, missing keys). */
@RunWith(RobolectricTestRunner.class)
public class DiaryFaultsTest extends DiaryTestSupport {

	/** A server that answers every call with the JSON made from the request body; the app is pointed at it. */
	private static HttpServer answering(final Function<String, String> answer) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// One context at "/" catches every path under the app's URL.
		server.createContext("/", ex -> {
			// The body is URL-decoded so the answer function can match plain text such as
			// pageNo=2.
			String body = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] out = answer.apply(body).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			// Sending the exact length before writing gives a fixed-length body rather than a
			// chunked one.
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// BASE_URL is static, so it redirects every later request in the process; each test stops
		// its server in a finally block.
		ContentUtils.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
		return server;
	}

	/**
	 * Builds one diary JSON object with id n and title 日记n; every other field is fixed.
	 */
	private static String diaryRow(int n) {
		return "{\"diaryId\":\"" + n + "\",\"diaryTitle\":\"日记" + n + "\",\"diaryContent\":\"内容\",\"permissions\":\"0\","
				+ "\"createtime\":\"2016-03-05\",\"browseCount\":\"1\",\"showType\":\"0\",\"compshowpic\":\"[]\"}";
	}

	/**
	 * Treats the pull view's last child as the load-more footer and reports whether it is visible.
	 */
	private static boolean loadMoreShown(XPullView pull) {
		return pull.getChildAt(pull.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}

	private static String title(ListView list, int n, int id) {
		return ((TextView) row(list, n).findViewById(id)).getText().toString();
	}

	@Test
	public void bookWithoutRecordListsItsDiariesAndLoadMoreFetchesThePageAfter() throws Exception {
		HttpServer server = answering(body -> {
			StringBuilder rows = new StringBuilder();
			// A body without pageNo=2 gets diaries 1 to 15, and page 2 gets only diary 16, against
			// a total of 16, so exactly one more page exists.
			int from = body.contains("pageNo=2") ? 16 : 1;
			int to = body.contains("pageNo=2") ? 16 : 15;
			for (int n = from; n <= to; n++) {
				// A comma goes before every row but the first.
				rows.append(n == from ? "" : ",").append(diaryRow(n));
			}
			return "{\"resultCode\":0,\"total\":16,\"totalCount\":16,\"diaryList\":[" + rows + "]}";
		});
		try {
			// The answer carries no record for book 7, so no header view is expected.
			MineDiaryListActivity diaries = Robolectric.buildActivity(MineDiaryListActivity.class,
					new Intent().putExtra("id", "7")).setup().get();
			final ListView list = (ListView) diaries.findViewById(R.id.home_newproduct_listid);
			await(() -> rows(list) == 15);
			assertEquals(0, list.getHeaderViewsCount());
			// With 15 of 16 diaries shown, the footer stays visible.
			assertTrue(loadMoreShown((XPullView) diaries.findViewById(R.id.comment_fragment_xpullView)));
			// Page 2 returns one row, which is appended after the first 15, putting 日记16 at index
			// 15.
			diaries.onLoadMore();
			await(() -> rows(list) == 16);
			assertEquals("日记1", title(list, 0, R.id.home_list_itme2_title));
			assertEquals("日记16", title(list, 15, R.id.home_list_itme2_title));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void bookDiariesShowTheRecordOnceAndADeletedDiaryGoes() {
		// Two diaries in the test book; the list shows 二 first.
		diary("81", "一", "a");
		diary("82", "二", "b");
		MineDiaryListActivity diaries = Robolectric.buildActivity(MineDiaryListActivity.class,
				new Intent().putExtra("id", book.diaryGroupId)).setup().get();
		final ListView list = (ListView) diaries.findViewById(R.id.home_newproduct_listid);
		await(() -> rows(list) == 2);
		// The book has a record, so one header view shows it, ending in 抑郁.
		assertEquals(1, list.getHeaderViewsCount());
		assertTrue(((TextView) diaries.findViewById(R.id.mine_diary_detail_sickName)).getText().toString().endsWith("抑郁"));
		assertEquals("二", title(list, 0, R.id.home_list_itme2_title));
		// Deleting through the row's button and confirming removes the diary from both the store
		// and the list, while the header stays.
		row(list, 0).findViewById(R.id.diary_detail_delBtn).performClick();
		confirm();
		await(() -> rows(list) == 1);
		assertEquals(1, list.getHeaderViewsCount());
		assertEquals("一", title(list, 0, R.id.home_list_itme2_title));
		assertEquals("81", store.diaries.get(0).diaryId);
		// the book's last diary goes too
		row(list, 0).findViewById(R.id.diary_detail_delBtn).performClick();
		confirm();
		await(() -> rows(list) == 0);
		assertTrue(store.diaries.isEmpty());
	}

	@Test
	public void commentAndReplyPagesAddUpAndAThreadReplyReloadsPageOne() {
		diary("95", "第一天", "今天很好");
		// Sixteen top-level comments with parent "0": n = 1 gives id "711" and n = 16 gives "726",
		// one more than a page.
		for (int n = 1; n <= 16; n++) {
			comment("7" + (10 + n), "95", "0", "评论" + n);
		}
		MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class,
				new Intent().putExtra("id", "95")).setup().get();
		final ListView list = (ListView) detail.findViewById(R.id.home_newproduct_listid);
		XPullView pull = (XPullView) detail.findViewById(R.id.comment_fragment_xpullView);
		await(() -> rows(list) == 15);
		assertTrue(loadMoreShown(pull));
		detail.onLoadMore();
		await(() -> rows(list) == 16);
		// After page 2 adds the 16th comment, nothing is left, so the footer is hidden.
		assertFalse(loadMoreShown(pull));
		assertEquals("评论1", title(list, 0, R.id.home_list_itme2_content));
		assertEquals("评论16", title(list, 15, R.id.home_list_itme2_content));

		// Row 0 is 评论1, id 711, and tapping it opens that comment's thread for a result.
		row(list, 0).performClick();
		ShadowActivity.IntentForResult thread = shadowOf(detail).getNextStartedActivityForResult();
		// the thread's replies add up over pages the same way, after the comment in row 0
		for (int n = 1; n <= 16; n++) {
			// Sixteen replies to comment 711, with ids 811 to 826.
			comment("8" + (10 + n), "95", "711", "回复" + n);
		}
		CommentListActivity replies = Robolectric.buildActivity(CommentListActivity.class, thread.intent).setup().get();
		final ListView replyList = (ListView) replies.findViewById(R.id.base_listview_listviewId);
		XPullView replyPull = (XPullView) replies.findViewById(R.id.base_listview_xpullView);
		// The thread list counts the comment itself as its first entry, so 15 replies make 16
		// entries.
		await(() -> replyList.getAdapter().getCount() == 16);
		assertTrue(loadMoreShown(replyPull));
		replies.onLoadMore();
		await(() -> replyList.getAdapter().getCount() == 17);
		assertFalse(loadMoreShown(replyPull));
		assertEquals("回复1", title(replyList, 1, R.id.home_list_itme2_content));
		assertEquals("回复16", title(replyList, 16, R.id.home_list_itme2_content));
		// a reply reloads page 1, and the next page is page 2 again
		replies.findViewById(R.id.queen_topic_detail_reply_edit).performClick();
		InputBox replyBox = (InputBox) replies.findViewById(R.id.comment_detail_inputbox);
		((EditText) replyBox.findViewById(R.id.comment_editTextId)).setText("回复17");
		replyBox.findViewById(R.id.comment_sendBtnId).performClick();
		await(() -> replyList.getAdapter().getCount() == 16);
		// Load-more asks for page 2 again, which now holds replies 16 and 17: 1 + 15 + 2 = 18
		// entries, with 回复17 last.
		replies.onLoadMore();
		await(() -> replyList.getAdapter().getCount() == 18);
		assertEquals("回复17", title(replyList, 17, R.id.home_list_itme2_content));

		// Result 12 from the thread makes the detail reload its comments from page 1, back to 15
		// rows with 评论1 first.
		shadowOf(detail).receiveResult(thread.intent, 12, null);
		await(() -> rows(list) == 15);
		assertEquals("评论1", title(list, 0, R.id.home_list_itme2_content));
	}

	@Test
	public void threadWithoutTotalStillListsReplies() throws Exception {
		// The answer has a commentList but neither total nor totalCount.
		HttpServer server = answering(body -> "{\"resultCode\":0,\"commentList\":[{\"comment_id\":\"2\",\"nickName\":\"小红\","
				+ "\"comment_content\":\"同感\",\"createtime\":\"2016-03-05 10:00\",\"showType\":\"0\",\"compshowpic\":\"[]\"}]}");
		try {
			Comment comment = new Comment();
			comment.comment_id = "1";
			comment.comment_content = "好";
			comment.reply_number = "1";
			// The comment passed in the intent heads the thread, so the list is that comment plus
			// the one reply from the server.
			CommentListActivity thread = Robolectric.buildActivity(CommentListActivity.class, new Intent()
					.putExtra("id", "95").putExtra("commentId", "1").putExtra("comment", comment)).setup().get();
			final ListView list = (ListView) thread.findViewById(R.id.base_listview_listviewId);
			await(() -> list.getAdapter().getCount() == 2);
			assertEquals("同感", title(list, 1, R.id.home_list_itme2_content));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aCommentOfShowType1WithoutPicturesShowsNoLeftImage() throws Exception {
		// One comment with showType "1" and an empty compshowpic list.
		HttpServer server = answering(body -> "{\"resultCode\":0,\"total\":1,\"commentList\":[{\"comment_id\":\"2\",\"nickName\":\"小红\","
				+ "\"comment_content\":\"同感\",\"createtime\":\"2016-03-05 10:00\",\"showType\":\"1\",\"compshowpic\":\"[]\"}]}");
		try {
			MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class,
					new Intent().putExtra("id", "95")).setup().get();
			final ListView list = (ListView) detail.findViewById(R.id.home_newproduct_listid);
			await(() -> rows(list) == 1);
			// With no pictures, the left image is hidden even for type 1.
			assertEquals(View.GONE, row(list, 0).findViewById(R.id.quan_list_itme_leftImg).getVisibility());
			Comment comment = new Comment();
			comment.comment_id = "1";
			// The same fixed answer serves the thread, so its reply row at index 1 gets the same
			// check.
			CommentListActivity thread = Robolectric.buildActivity(CommentListActivity.class, new Intent()
					.putExtra("id", "95").putExtra("commentId", "1").putExtra("comment", comment)).setup().get();
			final ListView replies = (ListView) thread.findViewById(R.id.base_listview_listviewId);
			await(() -> replies.getAdapter().getCount() == 2);
			assertEquals(View.GONE, row(replies, 1).findViewById(R.id.quan_list_itme_leftImg).getVisibility());
		} finally {
			server.stop(0);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aDraftWhoseImageFileIsGoneLetsTheImageBeDeleted() throws Exception {
		// The image file is made and then deleted, so the draft points at a path that no longer
		// exists.
		String path = imageFile("gone.png");
		new File(path).delete();
		// The draft's content is text, an image marker, then more text, and its image field lists
		// the path followed by a semicolon.
		ReleaseDiaryActivity2 editor = Robolectric.buildActivity(ReleaseDiaryActivity2.class, new Intent().putExtra("content",
				new DiaryDraft(-1, "草稿", "前<@img>img:<@img>后", path + ";", "2016-03-05", "0"))).setup().get();
		LinearLayout body = (LinearLayout) editor.findViewById(R.id.mine_release_diary_list);
		// The missing image still takes a slot, between the two text fields.
		assertEquals(3, body.getChildCount());
		// Deleting the image leaves a single child, so the text fields on either side do not stay
		// apart.
		body.getChildAt(1).findViewById(R.id.mine_release_diary_item_img_del).performClick();
		assertEquals(1, body.getChildCount());
	}

	@Test
	public void detailWithoutContentOrImagesShowsItsHead() throws Exception {
		// diaryDetail holds only userId and diaryTitle, with no content and no images.
		HttpServer server = answering(body -> "{\"resultCode\":0,\"diaryDetail\":{\"userId\":\"1\",\"diaryTitle\":\"只有标题\"}}");
		try {
			MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class,
					new Intent().putExtra("id", "95")).setup().get();
			final TextView title = (TextView) detail.findViewById(R.id.mine_diary_detail_title);
			await(() -> title.getText().toString().equals("只有标题"));
			// With nothing to show, the content layout stays empty while the title is still set.
			assertEquals(0, ((LinearLayout) detail.findViewById(R.id.queen_topic_detail_content_layout)).getChildCount());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void collectionsPastOnePageCanLoadMore() {
		diary("95", "第一天", "今天很好");
		for (int n = 1; n <= 16; n++) {
			// Sixteen collections of the same diary for user 1, with ids 611 to 626, one more than
			// a page.
			Store.Collect c = new Store.Collect();
			c.collectId = "6" + (10 + n);
			c.userId = "1";
			c.diaryId = "95";
			store.collects.add(c);
		}
		MineCollectionListActivity collection = Robolectric.buildActivity(MineCollectionListActivity.class).setup().get();
		final ListView list = (ListView) collection.findViewById(R.id.base_listview_listviewId);
		XPullView pull = (XPullView) collection.findViewById(R.id.base_listview_xpullView);
		await(() -> rows(list) == 15);
		assertTrue(loadMoreShown(pull));
		collection.onLoadMore();
		await(() -> rows(list) == 16);
		assertFalse(loadMoreShown(pull));
	}

	@Test
	public void draftBoxCountsDraftsAgainAfterADeleteAndASave() {
		DiaryDraftOper oper = new DiaryDraftOper(RuntimeEnvironment.getApplication());
		for (int n = 1; n <= 16; n++) {
			// Sixteen drafts, saved in order 草稿1 to 草稿16.
			oper.save(new DiaryDraft(-1, "草稿" + n, "内容", "", "2016-03-05", "0"));
		}
		MineDraftBoxActivity box = Robolectric.buildActivity(MineDraftBoxActivity.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.base_listview_listviewId);
		// Page 1 holds the newest 15 in saved order, 草稿2 to 草稿16; 草稿1 is left for page 2.
		assertEquals(15, rows(list));
		assertEquals("草稿2", title(list, 0, R.id.home_list_itme2_title));
		assertEquals("草稿16", title(list, 14, R.id.home_list_itme2_title));

		box.findViewById(R.id.right_text).performClick();
		// In edit mode, the first row's delete button removes 草稿2; the count is taken again, so
		// 草稿1 moves up and the box still shows 15 rows.
		row(list, 0).findViewById(R.id.quan_list_itme_delId).performClick();
		confirm();
		assertEquals(15, rows(list));
		assertEquals("草稿1", title(list, 0, R.id.home_list_itme2_title));

		// a draft saved from the editor, then the box is pulled to refresh
		ReleaseDiaryActivity2 editor = Robolectric.buildActivity(ReleaseDiaryActivity2.class).setup().get();
		((EditText) editor.findViewById(R.id.mine_release_diary_titleEdit)).setText("草稿17");
		// Backing out of the editor and confirming saves 草稿17, making 16 drafts again.
		editor.onBackPressed();
		confirm();
		// After the refresh, page 1 is 草稿3 to 草稿17, with 草稿17 in the last row.
		box.onRefresh();
		assertEquals(15, rows(list));
		assertEquals("草稿17", title(list, 14, R.id.home_list_itme2_title));
	}

	@Test
	public void draftPagesCountTheDraftsSavedSinceAndComeOutTheSameInAnyOrder() {
		DiaryDraftOper oper = new DiaryDraftOper(RuntimeEnvironment.getApplication());
		for (int n = 1; n <= 20; n++) {
			oper.save(new DiaryDraft(-1, "草稿" + n, "内容", "", "2016-03-05", "0"));
		}
		// the last page first, and twice
		for (int i = 0; i < 2; i++) {
			// With 20 drafts and pages of 15, page 2 holds the five oldest, starting at 草稿1. It is
			// read twice to show the result does not change.
			List<DiaryDraft> last = oper.getScrollData(2, 15);
			assertEquals(5, last.size());
			assertEquals("草稿1", last.get(0).diaryTitle);
		}
		// Page 1 is the newest 15, starting at 草稿6.
		assertEquals("草稿6", oper.getScrollData(1, 15).get(0).diaryTitle);
		// Pages past the end, page 3 of 15 or page 2 of 30, come back empty.
		assertEquals(0, oper.getScrollData(3, 15).size());
		assertEquals(0, oper.getScrollData(2, 30).size());
	}

	@Test
	public void draftDatabaseUpgradeMakesEveryTableAgain() {
		DiaryDraftOper oper = new DiaryDraftOper(RuntimeEnvironment.getApplication());
		oper.save(new DiaryDraft(-1, "草稿", "内容", "", "2016-03-05", "0"));
		DBOpenHelper helper = new DBOpenHelper(RuntimeEnvironment.getApplication());
		// Calling onUpgrade directly from version 1 to 2 clears the saved draft, as the count of 0
		// shows, and leaves a table that accepts new saves.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		helper.close();
		assertEquals(0, oper.getCount());
		oper.save(new DiaryDraft(-1, "新草稿", "内容", "", "2016-03-05", "0"));
		assertEquals("新草稿", oper.getScrollData(1, 15).get(0).diaryTitle);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void draftBoxShowsThePhotosThatAreStillThere() throws Exception {
		String gone = RuntimeEnvironment.getApplication().getCacheDir() + "/gone.png";
		// The draft's image field is three paths joined by semicolons, and the first one was never
		// written.
		new DiaryDraftOper(RuntimeEnvironment.getApplication()).save(new DiaryDraft(-1, "草稿", "内容",
				gone + ";" + imageFile("d1.png") + ";" + imageFile("d2.png"), "2016-03-05", "0"));
		MineDraftBoxActivity box = Robolectric.buildActivity(MineDraftBoxActivity.class).setup().get();
		ListView list = (ListView) box.findViewById(R.id.base_listview_listviewId);
		// For this draft, the row's image layout is expected to hold three children.
		assertEquals(3, ((LinearLayout) row(list, 0).findViewById(R.id.quan_list_itme_belove_imgLayout)).getChildCount());
	}
}
