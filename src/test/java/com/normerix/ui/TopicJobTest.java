/*
 * Tests the knowledge-topic screens. TopicActivity shows one pager page per topic type, and each
 * page is a TopicListFragment whose list is looked up through the pager's fragment tag; a row
 * starts TopicDetailActivity with the article id, and the title button starts
 * TopicReleaselActivity for a result. The first test walks the discover page, the type pages, an
 * article and a release, whose result code 11 makes the open list reload. The other two tests
 * point ContentUtils.BASE_URL at a closed local port so that one request fails, restore it, and
 * check the retry: load-more then fetches the remaining rows, and a second release sends its
 * images once.
 */
package com.normerix.ui;

import static com.fentevel.jallalix.TestBackend.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.google.gson.Gson;
import com.jallalix.base.MainActivity;
import com.jallalix.login.UserLoginState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import stub.backend.Store;

/** Knowledge topics: the types as pages, an article, publishing a topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobTest {

	@Rule
	public TestBackend backend = new TestBackend();

	@Before
	public void logIn() {
		Map<String, String> json = new HashMap<String, String>();
		json.put("userId", "1");
		json.put("nickName", "小明");
		UserLoginState.cleanUserInfo();
		UserLoginState.saveLoginInfo(new Gson().toJson(json));
	}

	/** The list of the type page n. */
	private static ListView page(TopicActivity topics, int n) {
		// Throws if the page's fragment has not been created yet, hence the awaits on the fragment
		// tag before page 2 or a fresh screen is read.
		return (ListView) topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.queen_topiclist_view_pager + ":" + n)
				.getView().findViewById(R.id.queen_topic_listid);
	}

	private static String title(ListView list, int row) {
		// Rows are counted after the list's headers, so row 0 is the first item under any header.
		int position = list.getHeaderViewsCount() + row;
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.quan_list_itme_title)).getText().toString();
	}

	@Test
	public void readTopicsByTypeOpenOnePublishOne() {
		Store store = backend.server.store();
		// the discover page: the knowledge entry opens the topics, the others are "待开发"
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.find_list_hospital).performClick();
		// The hospital entry only toasts and starts nothing.
		assertEquals("待开发", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.find_list_knowledgeBase).performClick();
		final TopicActivity topics = Robolectric.buildActivity(TopicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ViewPager pager = (ViewPager) topics.findViewById(R.id.queen_topiclist_view_pager);
		// Three type pages, whose titles come from the server.
		assertTrue(TestBackend.await(() -> pager.getAdapter().getCount() == 3));
		assertEquals("心理常识", pager.getAdapter().getPageTitle(0));
		assertEquals("睡眠健康", pager.getAdapter().getPageTitle(2));
		final ListView first = page(topics, 0);
		assertTrue(TestBackend.await(() -> rows(first) == 2));
		assertEquals("心理咨询能帮到我什么", title(first, 0));

		// the third type, and its newest article
		pager.setCurrentItem(2);
		// The fragment for page 2 is made once the pager settles on it; the await's result is not
		// asserted, but page() would throw if the fragment were still missing.
		TestBackend.await(() -> topics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.queen_topiclist_view_pager + ":2") != null);
		final ListView sleep = page(topics, 2);
		assertTrue(TestBackend.await(() -> rows(sleep) == 2));
		assertEquals("午睡多久最合适", title(sleep, 0));
		// The click position must include the headers, so this taps the first article, id 6.
		sleep.performItemClick(null, sleep.getHeaderViewsCount(), 0);
		Intent toDetail = shadowOf(topics).getNextStartedActivity();
		assertEquals("6", toDetail.getStringExtra("knowledgeId"));
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, toDetail).setup().get();
		final TextView content = (TextView) detail.findViewById(R.id.queen_topic_detail_content);
		// Article 6 is the sixth entry of the store list, index 5, and the detail shows its
		// content once it is loaded.
		final String text = store.knowledgeArticles.get(5).content;
		assertTrue(TestBackend.await(() -> text.equals(content.getText().toString())));
		assertEquals("午睡多久最合适", ((TextView) detail.findViewById(R.id.queen_topic_detail_title)).getText().toString());

		// publish: the title button, the form, the stand-in gets it; result 11 reloads the page
		topics.findViewById(R.id.right_text).performClick();
		// The release is started for a result, so its request intent can be answered with
		// receiveResult below.
		ShadowActivity.IntentForResult toRelease = shadowOf(topics).getNextStartedActivityForResult();
		assertEquals(TopicReleaselActivity.class.getName(), toRelease.intent.getComponent().getClassName());
		final TopicReleaselActivity release = Robolectric.buildActivity(TopicReleaselActivity.class, toRelease.intent).setup().get();
		((EditText) release.findViewById(R.id.queen_topic_release_titleEdit)).setText("我的睡眠经验");
		((EditText) release.findViewById(R.id.queen_topic_release_contentEdit)).setText("每天固定时间起床");
		release.findViewById(R.id.queen_topic_release_releaseBtn).performClick();
		assertTrue(TestBackend.await(() -> release.isFinishing()));
		// The release screen finishes after the server's reply and hands back result code 11.
		assertEquals(11, shadowOf(release).getResultCode());
		// No posts existed before, so the new one is at index 0, from user 1 of the saved login.
		Store.TopicPost post = store.topicPosts.get(0);
		assertEquals("我的睡眠经验", post.title);
		assertEquals("每天固定时间起床", post.content);
		assertEquals("1", post.userId);

		// Article 7 of type 2 is added after the page loaded, so it can only show after the
		// reload, where it comes first.
		Store.KnowledgeArticle added = new Store.KnowledgeArticle();
		added.knowledgeId = "7";
		added.typeId = "2";
		added.title = "睡前别看手机";
		added.content = "";
		added.createtime = "2016-03-07 09:00";
		store.knowledgeArticles.add(added);
		// Result 11 for the release request makes the open type page reload.
		shadowOf(topics).receiveResult(toRelease.intent, 11, null);
		// the refresh empties the list and tells the ListView at once
		assertEquals(0, rows(sleep));
		// Equal counts show the ListView was told of the cleared data instead of keeping the old
		// count.
		assertEquals(sleep.getAdapter().getCount(), sleep.getCount());
		// The two earlier articles plus the added one.
		assertTrue(TestBackend.await(() -> rows(sleep) == 3));
		assertEquals("睡前别看手机", title(sleep, 0));
	}

	@Test
	public void aFailedLoadMoreIsAskedAgainAndTheFooterIsNoTopic() {
		Store store = backend.server.store();
		// Sixteen articles of type 0, ids 10 to 25, on top of the two already there make 18, more
		// than a first page of 15.
		for (int i = 10; i < 26; i++) {
			Store.KnowledgeArticle a = new Store.KnowledgeArticle();
			a.knowledgeId = "" + i;
			a.typeId = "0";
			a.title = "文章" + i;
			a.content = "";
			// Minutes 10 to 25 give each article its own time; 文章10 is the oldest and ends up
			// last.
			a.createtime = "2016-02-01 09:" + i;
			store.knowledgeArticles.add(a);
		}
		TopicActivity topics = Robolectric.buildActivity(TopicActivity.class).setup().get();
		assertTrue(TestBackend.await(() -> topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.queen_topiclist_view_pager + ":0") != null));
		TopicListFragment fragment = (TopicListFragment) topics.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.queen_topiclist_view_pager + ":0");
		final ListView list = page(topics, 0);
		assertTrue(TestBackend.await(() -> rows(list) == 15));
		// a tap on the footer below the last row opens nothing
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(topics).getNextStartedActivity());

		// nothing listens on port 1: the load-more fails, the next one brings the rest
		String base = ContentUtils.BASE_URL;
		// BASE_URL is a shared static, so it is saved first and put back before the next
		// load-more.
		ContentUtils.BASE_URL = "http://127.0.0.1:1/app/";
		fragment.onLoadMore();
		// isLoading turning false shows the failed request has ended and load-more is allowed
		// again.
		assertTrue(TestBackend.await(() -> !fragment.isLoading));
		ContentUtils.BASE_URL = base;
		fragment.onLoadMore();
		// The retry brings the three remaining rows, 18 in total with 文章10 last, so the failed
		// attempt skipped no page.
		assertTrue(TestBackend.await(() -> rows(list) == 18));
		assertEquals("文章10", title(list, 17));

		// away to the third type and back: the first page is shown again
		ViewPager pager = (ViewPager) topics.findViewById(R.id.queen_topiclist_view_pager);
		// No smooth scroll. Moving two pages away lets the pager drop page 0's view, which the
		// await watches for without asserting it.
		pager.setCurrentItem(2, false);
		TestBackend.await(() -> fragment.getView() == null);
		pager.setCurrentItem(0, false);
		// The list is fetched again because page 0's view is rebuilt, and it shows the first 15
		// rows again, starting with the type's first article.
		final ListView again = page(topics, 0);
		assertTrue(TestBackend.await(() -> rows(again) == 15));
		assertEquals("心理咨询能帮到我什么", title(again, 0));
	}

	@Test
	public void aReleaseAfterAFailedOneSendsItsImagesOnce() throws Exception {
		final TopicReleaselActivity release = Robolectric.buildActivity(TopicReleaselActivity.class).setup().get();
		// A real PNG in the cache dir, for the album result to point at.
		File picked = new File(release.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// an album pick (request 1) adds the image before the add button
		Intent picks = new Intent().putCharSequenceArrayListExtra("data", new ArrayList<CharSequence>(Arrays.asList(picked.getPath())));
		// onActivityResult is called directly, with the picked paths under "data" as the album
		// screen returns them.
		release.onActivityResult(1, Activity.RESULT_OK, picks);
		// a cropped bitmap (request 3) is one more image
		release.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// Two images plus the add button make three children.
		assertEquals(3, ((LinearLayout) release.findViewById(R.id.queen_topic_release_addImgLayout)).getChildCount());

		// nothing listens on port 1: the first release fails, the second reaches the stand-in
		String base = ContentUtils.BASE_URL;
		// Saved and restored around the failing release, since BASE_URL is static.
		ContentUtils.BASE_URL = "http://127.0.0.1:1/app/";
		release.findViewById(R.id.queen_topic_release_releaseBtn).performClick();
		// The failure toast appears once the first request has failed.
		assertTrue(TestBackend.await(() -> "服务器无响应!".equals(ShadowToast.getTextOfLatestToast())));
		ContentUtils.BASE_URL = base;
		release.findViewById(R.id.queen_topic_release_releaseBtn).performClick();
		assertTrue(TestBackend.await(() -> release.isFinishing()));
		// After two release attempts the stored post holds two images, the number that was added.
		assertEquals(2, backend.server.store().topicPosts.get(0).images.size());
	}
}
