/*
 * Exercises the search screen against seeded users and diaries. The main screen's entry starts
 * SearchActivity, whose pager holds a sick-friends page (0) and a diaries page (1); each is a
 * fragment found by the pager's default tag. One query box serves both pages, a search runs on
 * whichever page is current, and each query is also saved to a history list that outlives the
 * activity. Result rows start the diary or user screens, which is checked through the intents the
 * shadow records.
 */
package com.jallalix.search;

import static com.fentevel.jallalix.TestBackend.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.jallalix.base.MainActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** Search: diaries, sick friends (the diaries' authors), and the saved history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private void user(String id, String nickName, String sex) {
		// The mobile is a prefix plus the id, e.g. 13700000002 for id "2"; the image is empty.
		Store.User u = new Store.User();
		u.userId = id;
		u.mobile = "1370000000" + id;
		u.nickName = nickName;
		u.sex = sex;
		u.userImage = "";
		backend.server.store().users.add(u);
	}

	private void diary(String id, String userId, String title) {
		// Each diary is public and not a draft, in book 1; its content is the title plus a suffix.
		Store.Diary d = new Store.Diary();
		d.diaryId = id;
		d.diaryGroupId = "1";
		d.userId = userId;
		d.diaryTitle = title;
		d.diaryContent = title + "，记一笔";
		d.permissions = "0";
		d.isDraft = "0";
		d.systype = "android";
		d.createdAt = System.currentTimeMillis();
		backend.server.store().diaries.add(d);
	}

	/** The list of page n (0 sick friends, 1 diaries). */
	private static ListView page(SearchActivity search, int n) {
		// FragmentPagerAdapter tags fragments android:switcher:<pager id>:<position>. The fragment
		// and its view must already exist, or this throws a NullPointerException.
		Fragment f = search.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerId + ":" + n);
		return (ListView) f.getView().findViewById(R.id.base_listview_listviewId);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchDiariesAndSickFriendsAndReopenFromHistory() {
		user("2", "阿明", "1");
		user("3", "小雨", "2");
		// Diaries 11, 13 and 14 contain 心情 and come from two authors, while only 12 contains 失眠.
		// That gives 3 diaries, then 2 friends, then 1 friend.
		diary("11", "2", "心情不错的一天");
		diary("12", "2", "失眠的夜");
		diary("13", "3", "心情低落时");
		diary("14", "2", "心情日记");

		// the home tab's search entry
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.right_text).performClick();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		final SearchActivity search = controller.get();
		EditText edit = (EditText) search.findViewById(R.id.search_main_edit);
		View searchBtn = search.findViewById(R.id.search_main_searchBtn);
		ListView history = (ListView) search.findViewById(R.id.search_history_listView);

		// diaries: an empty query is refused, then "心情" finds three, newest first
		search.findViewById(R.id.search_main_rightBtn).performClick();
		// The right button selects page 1, the diaries.
		assertEquals(1, search.viewPager.getCurrentItem());
		searchBtn.performClick();
		assertEquals("搜索的内容不能为空", ShadowToast.getTextOfLatestToast());
		edit.setText("心情");
		searchBtn.performClick();
		final ListView diaries = page(search, 1);
		assertTrue(TestBackend.await(() -> rows(diaries) == 3));
		// Diary 14 was added last and heads the list.
		View first = diaries.getAdapter().getView(0, null, diaries);
		assertEquals("心情日记", text(first, R.id.home_list_itme2_title));
		first.performClick();
		Intent toDiary = shadowOf(search).getNextStartedActivity();
		assertEquals("com.jallalix.mine.MineDiaryDetailActivity", toDiary.getComponent().getClassName());
		assertEquals("14", toDiary.getStringExtra("id"));
		// The author's head image in a row starts the user screen with the author's id, apart from
		// the row click.
		first.findViewById(R.id.quan_list_itme_headImgId).performClick();
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("id"));

		// sick friends: each author once
		search.findViewById(R.id.search_main_leftBtn).performClick();
		assertEquals(0, search.viewPager.getCurrentItem());
		// 心情 is still in the box, so search on page 0 lists its authors: users 2 and 3, with user
		// 2 once although three of the diaries are theirs.
		searchBtn.performClick();
		final ListView friends = page(search, 0);
		assertTrue(TestBackend.await(() -> rows(friends) == 2));
		// Row 1 is user 3, so user 2 is row 0.
		View friend = friends.getAdapter().getView(1, null, friends);
		assertEquals("小雨", text(friend, R.id.fragment_home_itme_name));
		friend.performClick();
		Intent toUser = shadowOf(search).getNextStartedActivity();
		assertEquals("com.jallalix.mine.MineDetailActivity", toUser.getComponent().getClassName());
		assertEquals("3", toUser.getStringExtra("id"));
		edit.setText("失眠");
		searchBtn.performClick();
		assertTrue(TestBackend.await(() -> rows(friends) == 1));

		// history: newest first, no repeats; a row runs again on the current tab
		assertEquals(2, history.getAdapter().getCount());
		edit.performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		// Tapping the box shows the history; 心情 is row 1 because 失眠 is newer.
		assertEquals("心情", text(history.getAdapter().getView(1, null, history), R.id.search_record_text));
		// Picking an entry fills the box, hides the history and searches the current page, the
		// friends, again; 心情 moves to the top while the count stays 2.
		history.performItemClick(null, 1, 0);
		assertEquals("心情", edit.getText().toString());
		assertEquals(View.GONE, history.getVisibility());
		assertTrue(TestBackend.await(() -> rows(friends) == 2));
		assertEquals("心情", text(history.getAdapter().getView(0, null, history), R.id.search_record_text));
		assertEquals(2, history.getAdapter().getCount());

		// kept across starts; a row can be deleted
		controller.pause().stop().destroy();
		// A new SearchActivity built without an intent still shows both entries, so the history is
		// stored outside the activity, in the order 心情 then 失眠.
		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView kept = (ListView) again.findViewById(R.id.search_history_listView);
		assertEquals(2, kept.getAdapter().getCount());
		assertEquals("失眠", text(kept.getAdapter().getView(1, null, kept), R.id.search_record_text));
		// Deleting row 0 (心情) leaves only 失眠.
		kept.getAdapter().getView(0, null, kept).findViewById(R.id.search_record_del).performClick();
		assertEquals(1, kept.getAdapter().getCount());
		assertEquals("失眠", text(kept.getAdapter().getView(0, null, kept), R.id.search_record_text));
	}
}
