/*
 * Exercises MineDiaryDetailActivity and the screens it opens, using diaries and comments created
 * before each screen is built. open() builds the detail from an id extra and waits until the title
 * text is filled in, which means the diary has loaded. One test posts comments with emoji and a
 * picture and follows a comment into CommentListActivity. Another likes and collects a diary and
 * walks the collection list to a deleted entry. The last checks the split text and pictures and
 * the share, reward-list, reward and viewer screens, with results read on screen and in the
 * store's comments, likes and collects.
 */
package com.jallalix.mine;

import static com.fentevel.jallalix.TestBackend.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.jallalix.psychTest.RewardActivity;
import com.renraRix.SpaceImageDetailActivity;
import com.renraRix.ZoomImageActivity;
import com.view.FaceLayout;
import com.view.InputBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** A diary's detail: comments and their threads, like, collect, the collection list, share, reward, pictures. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDetailTest extends DiaryTestSupport {

	private MineDiaryDetailActivity open(String id) {
		final MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.mine_diary_detail_title);
		// An empty title means the detail has not loaded yet, so callers can rely on the diary
		// being on screen once this returns.
		await(() -> title.getText().length() > 0);
		return detail;
	}

	/** Taps cell n of the first page of an emoji panel (cell 27 is the delete key). */
	private static void face(FaceLayout faceLayout, int n) {
		// Page 0's grid is obtained from the pager adapter itself rather than by searching the
		// view tree.
		GridView page = (GridView) faceLayout.faceGridView.mViewPager.getAdapter()
				.instantiateItem(faceLayout.faceGridView.mViewPager, 0);
		// Only the position matters to the handler here; the clicked view is null and the id is 0.
		page.performItemClick(null, n, 0);
	}

	@Test
	public void commentWithEmojiAndImageThenReplyInItsThread() throws Exception {
		diary("95", "第一天", "今天很好");
		MineDiaryDetailActivity detail = open("95");
		final ListView list = (ListView) detail.findViewById(R.id.home_newproduct_listid);
		InputBox box = (InputBox) detail.findViewById(R.id.queen_topic_detail_inputbox);
		detail.findViewById(R.id.queen_topic_detail_reply_edit).performClick();
		assertTrue(box.isShown());
		EditText edit = (EditText) box.findViewById(R.id.comment_editTextId);
		edit.setText("加油");
		// The cursor is placed after the two typed characters, so the emoji is inserted at the
		// end.
		edit.setSelection(2);
		box.findViewById(R.id.comment_face_imgBtnId).performClick();
		face(box.faceLayout, 0);
		// The emoji adds one character to the two typed, giving 3.
		assertEquals(3, edit.getText().length());
		// the delete key removes the emoji again instead of typing "del"
		face(box.faceLayout, 27);
		assertEquals("加油", edit.getText().toString());
		// Cell 1's emoji is the one that gets sent; the store below holds it encoded as
		// <-u1f30f->.
		face(box.faceLayout, 1);
		pickFromAlbum(detail, box.findViewById(R.id.edit_photoId), imageFile("c1.png"));
		box.findViewById(R.id.comment_sendBtnId).performClick();
		// rows leaves out headers and footers, so 1 means exactly the one new comment.
		await(() -> rows(list) == 1);
		Store.Comment c = store.comments.get(0);
		assertEquals("加油<-u1f30f->", c.content);
		// A top-level comment has parentId 0; a reply carries its parent's commentId, as checked
		// for the reply below.
		assertEquals("0", c.parentId);
		assertEquals(1, c.images.size());
		assertEquals("0", ((TextView) row(list, 0).findViewById(R.id.diary_detail_comment_countId)).getText().toString());

		// the comment's thread
		row(list, 0).performClick();
		// Started for a result so the detail can reload when the thread reports a change.
		ShadowActivity.IntentForResult thread = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(CommentListActivity.class.getName(), thread.intent.getComponent().getClassName());
		assertEquals(c.commentId, thread.intent.getStringExtra("commentId"));
		final CommentListActivity replies = Robolectric.buildActivity(CommentListActivity.class, thread.intent).setup().get();
		final ListView replyList = (ListView) replies.findViewById(R.id.base_listview_listviewId);
		// Before any reply the thread has one row, and row 0 shows a reply count of 0.
		await(() -> replyList.getAdapter().getCount() == 1);
		assertEquals("回复0", ((TextView) row(replyList, 0).findViewById(R.id.comment_replay_count)).getText().toString());
		replies.findViewById(R.id.queen_topic_detail_reply_edit).performClick();
		InputBox replyBox = (InputBox) replies.findViewById(R.id.comment_detail_inputbox);
		((EditText) replyBox.findViewById(R.id.comment_editTextId)).setText("谢谢");
		replyBox.findViewById(R.id.comment_sendBtnId).performClick();
		await(() -> replyList.getAdapter().getCount() == 2);
		// The reply is the store's second comment and points at the first one by its id.
		assertEquals(c.commentId, store.comments.get(1).parentId);
		assertEquals("回复1", ((TextView) row(replyList, 0).findViewById(R.id.comment_replay_count)).getText().toString());
		// After a reply the thread sets result 12, which is passed back to the detail below.
		assertEquals(12, shadowOf(replies).getResultCode());
		assertEquals("", ((EditText) replyBox.findViewById(R.id.comment_editTextId)).getText().toString());

		// back on the diary, result 12 reloads the comments with the new reply count
		shadowOf(detail).receiveResult(thread.intent, 12, null);
		await(() -> "1".equals(((TextView) row(list, 0).findViewById(R.id.diary_detail_comment_countId)).getText().toString()));

		// the box was emptied after the picture comment: a text-only comment carries no pictures
		detail.findViewById(R.id.queen_topic_detail_reply_edit).performClick();
		assertEquals("", edit.getText().toString());
		assertEquals(0, ((LinearLayout) box.findViewById(R.id.comment_edit_imgLayout)).getChildCount());
		// semicolons, ampersands and an emoji beyond the basic plane are kept as typed
		edit.setText("再来; a&b \uD83D\uDE00");
		box.findViewById(R.id.comment_sendBtnId).performClick();
		await(() -> rows(list) == 2);
		assertTrue(store.comments.get(2).images.isEmpty());
		// In the store the ampersand becomes &amp;, while the semicolon and the surrogate-pair
		// emoji stay as typed; the list row shows the text without escaping.
		assertEquals("再来; a&amp;b \uD83D\uDE00", store.comments.get(2).content);
		assertEquals("再来; a&b \uD83D\uDE00", ((TextView) row(list, 1).findViewById(R.id.home_list_itme2_content)).getText().toString());
	}

	@Test
	public void likeAndCollectThenTheCollectionListOpensAndDropsAGoneDiary() {
		diary("96", "第二天", "散步");
		MineDiaryDetailActivity detail = open("96");
		detail.findViewById(R.id.queen_topic_detail_reply_zan).performClick();
		await(() -> store.likes.size() == 1);
		final ImageView collect = (ImageView) detail.findViewById(R.id.queen_topic_detail_reply_collection);
		collect.performClick();
		// The collect icon turns selected once the server has stored the collect.
		await(() -> collect.isSelected());
		assertEquals("96", store.collects.get(0).diaryId);
		// a second like is refused by the server and said so
		detail.findViewById(R.id.queen_topic_detail_reply_zan).performClick();
		await(() -> "您已经点赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second like leaves a single like in the store.
		assertEquals(1, store.likes.size());

		MineCollectionListActivity collection = Robolectric.buildActivity(MineCollectionListActivity.class).setup().get();
		final ListView list = (ListView) collection.findViewById(R.id.base_listview_listviewId);
		await(() -> rows(list) == 1);
		// The collection list shows the collected diary's title.
		assertEquals("第二天", ((TextView) row(list, 0).findViewById(R.id.home_list_itme2_title)).getText().toString());
		row(list, 0).performClick();
		Intent opened = shadowOf(collection).getNextStartedActivity();
		assertEquals(MineDiaryDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("96", opened.getStringExtra("id"));

		// the diary is deleted: its entry offers to be removed
		store.diaries.clear();
		// onRefresh reloads the list directly; the entry for the deleted diary remains but with an
		// empty title.
		collection.onRefresh();
		await(() -> rows(list) == 1 && ((TextView) row(list, 0).findViewById(R.id.home_list_itme2_title)).getText().length() == 0);
		row(list, 0).performClick();
		// A tap on the gone entry starts no activity; after confirm() both the row and the store's
		// collect are gone.
		assertNull(shadowOf(collection).getNextStartedActivity());
		confirm();
		await(() -> rows(list) == 0);
		assertTrue(store.collects.isEmpty());
	}

	@Test
	public void detailShowsTextAndPicturesAndOpensShareRewardAndViewers() {
		// a title with a "->" before a "<-" opens the screen
		Store.Diary d = diary("97", "看图 a->b<-c", "第一段<@img>img:<@img>第二段");
		// One picture path for the single <@img> marker, which is expected to sit between the two
		// paragraphs.
		d.images.add("seed/k_1.png");
		Store.Comment c = comment("98", "97", "0", "好看");
		c.images.add("seed/k_2.png");
		MineDiaryDetailActivity detail = open("97");
		assertTrue(((TextView) detail.findViewById(R.id.mine_diary_detail_title)).getText().toString().startsWith("看图 a->b"));
		LinearLayout content = (LinearLayout) detail.findViewById(R.id.queen_topic_detail_content_layout);
		// Three children: text, picture, text.
		assertEquals(3, content.getChildCount());
		assertEquals("第一段", ((TextView) content.getChildAt(0)).getText().toString().trim());
		assertEquals("第二段", ((TextView) content.getChildAt(2)).getText().toString().trim());

		content.getChildAt(1).performClick();
		Intent picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(SpaceImageDetailActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("seed/k_1.png", picture.getStringExtra("image"));
		// Besides the image path, the viewer receives the picture's screen position and size.
		assertTrue(picture.hasExtra("locationX") && picture.hasExtra("locationY")
				&& picture.hasExtra("width") && picture.hasExtra("height"));
		SpaceImageDetailActivity viewer = Robolectric.buildActivity(SpaceImageDetailActivity.class, picture).setup().get();
		viewer.onBackPressed();
		await(() -> viewer.isFinishing());

		final ListView list = (ListView) detail.findViewById(R.id.home_newproduct_listid);
		await(() -> rows(list) == 1);
		// The comment's left image opens the zoom viewer with that comment's pictures.
		row(list, 0).findViewById(R.id.quan_list_itme_leftImg).performClick();
		Intent zoom = shadowOf(detail).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// data is a String array whose first element is the comment's single image.
		assertEquals("seed/k_2.png", zoom.getStringArrayExtra("data")[0]);
		ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
		zoomed.findViewById(R.id.zoom_layout_clost_btn).performClick();
		assertTrue(zoomed.isFinishing());

		detail.findViewById(R.id.queen_topic_detail_reply_share).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.share.ShareActivity2", share.getComponent().getClassName());
		// Only whether url and message are present is checked, not what they contain.
		assertTrue(share.hasExtra("url") && share.hasExtra("message"));

		detail.findViewById(R.id.mine_diary_detail_head_dashang_more).performClick();
		Intent more = shadowOf(detail).getNextStartedActivity();
		assertEquals(DiaryRewardListActivity.class.getName(), more.getComponent().getClassName());
		DiaryRewardListActivity rewards = Robolectric.buildActivity(DiaryRewardListActivity.class, more).setup().get();
		// The reward list must show ten rows, with headers and footers not counted.
		assertEquals(10, rows((ListView) rewards.findViewById(R.id.base_listview_listviewId)));

		detail.findViewById(R.id.mine_diary_detail_dashangId).performClick();
		Intent reward = shadowOf(detail).getNextStartedActivity();
		assertEquals(RewardActivity.class.getName(), reward.getComponent().getClassName());
		RewardActivity pay = Robolectric.buildActivity(RewardActivity.class, reward).setup().get();
		pay.findViewById(R.id.reward_weixinpay_layout).performClick();
		// Tapping the WeChat-pay row selects it and leaves the other payment option unselected.
		assertTrue(pay.findViewById(R.id.reward_weixinpay).isSelected());
		assertFalse(pay.findViewById(R.id.reward_zhifubaopay).isSelected());
		pay.findViewById(R.id.reward_sumit).performClick();
		// Submitting shows the toast for the selected payment method.
		assertEquals("微信大赏", ShadowToast.getTextOfLatestToast());
	}
}
