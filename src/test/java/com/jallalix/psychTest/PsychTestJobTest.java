/*
 * Drives the psych-test screens end to end under Robolectric, against the TestBackend rule's
 * server, whose store each test fills before it builds any activity. The main test follows one
 * path: the main screen's tab starts PsychTestActivity, a card tap starts PsychTestDetailActivity,
 * the last answer starts MyTestDetailActivity, and the history list reopens the saved log. Each
 * hop builds the next activity from the intent that the previous one recorded through its shadow.
 * Screens load asynchronously, so view state is polled with TestBackend.await before it is
 * asserted. The second test checks that retest does nothing when the history detail failed to
 * load.
 */
package com.jallalix.psychTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.google.gson.Gson;
import com.jallalix.base.MainActivity2;
import com.jallalix.login.UserLoginState;
import com.view.PagerContainer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import stub.backend.Store;

/** Psych tests: browse the cards, take a test, read the result, find it in the history. */
@RunWith(RobolectricTestRunner.class)
public class PsychTestJobTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * Set in logIn from the backend's server. The tests add users, logs and tests to its lists,
	 * and they read back what the screens wrote, such as the new test log.
	 */
	private Store store;

	@Before
	public void logIn() {
		// Adds user 1 to the store and saves a login for the same id, with the saved user info
		// cleared first.
		store = backend.server.store();
		user("1", "小明");
		Map<String, String> json = new HashMap<String, String>();
		json.put("userId", "1");
		json.put("nickName", "小明");
		UserLoginState.cleanUserInfo();
		UserLoginState.saveLoginInfo(new Gson().toJson(json));
	}

	private void user(String id, String nickName) {
		// The mobile is a fixed prefix plus the id, so id "2" gives 13900000002, and every user
		// made here has sex "2".
		Store.User u = new Store.User();
		u.userId = id;
		u.mobile = "1390000000" + id;
		u.nickName = nickName;
		u.sex = "2";
		u.userImage = "";
		store.users.add(u);
	}

	private static Intent next(Activity activity) {
		// Pops the next recorded start, so two calls return two different starts, and it gives
		// null when none is pending, which the answer and retest checks rely on.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String resultDesc(Store store, String resultId) {
		// Searches only the results of the store's first psych test; it returns null when no
		// result has the id.
		for (Store.Result r : store.psychTests.get(0).results) {
			if (r.resultId.equals(resultId)) {
				return r.resultDesc;
			}
		}
		return null;
	}

	/** The card on the pager whose title is the name. */
	private static View card(ViewPager pager, String name) {
		// Scans only the pages the pager has attached, not the adapter, so a card is found only
		// once its page view exists; this is why the back-to-page-one await also waits for card to
		// be non-null.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (name.equals(((TextView) page.findViewById(R.id.psychtest_item_titleId)).getText().toString())) {
				return page;
			}
		}
		return null;
	}

	/** Taps option row n of the current question. */
	private static void choose(ListView options, int n) {
		// Builds a fresh row view from the adapter and clicks it, so the row's own click listener
		// answers, not the ListView's item click.
		options.getAdapter().getView(n, null, options).performClick();
	}

	@Test
	public void takeTestToResultAndSeeItInHistory() {
		// 小红 got result 102 on test 1 before; 10 more tests make two pages of cards
		user("2", "小红");
		// Log 900 is user 2's earlier result, dated a minute back; the result screen later lists
		// it as the one other user with the same result.
		Store.TestLog earlier = new Store.TestLog();
		earlier.testLogId = "900";
		earlier.userId = "2";
		earlier.testId = "1";
		earlier.resultId = "102";
		earlier.createdAt = System.currentTimeMillis() - 60000;
		store.testLogs.add(earlier);
		// Ten added tests, ids 3 to 12. With the tests already in the store that makes twelve
		// cards: a page of 10 and a page of 2.
		for (int i = 3; i <= 12; i++) {
			Store.PsychTest t = new Store.PsychTest();
			t.testId = "" + i;
			t.testName = "测试" + i;
			t.testDesc = t.testImage = t.symptom = "";
			store.psychTests.add(t);
		}

		// the main screen's test tab opens the cards
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// The tab only records the start of the cards screen, and next(main) hands that intent to
		// a separately built PsychTestActivity.
		main.findViewById(R.id.home_rdbt2_text).performClick();
		final PsychTestActivity tests = Robolectric.buildActivity(PsychTestActivity.class, next(main)).setup().get();
		final ViewPager pager = ((PagerContainer) tests.findViewById(R.id.pager_container)).getViewPager();
		LinearLayout dots = (LinearLayout) tests.findViewById(jallalix.lib.R.id.fragment_image_ck_layout);
		// The adapter is null until the first page loads, so that is awaited first; there is one
		// dot per card on the current page.
		assertTrue(TestBackend.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10));
		assertEquals(10, dots.getChildCount());
		// next page: the last two; then back to page 1
		tests.findViewById(R.id.psychtest_nextPage).performClick();
		assertTrue(TestBackend.await(() -> pager.getAdapter().getCount() == 2));
		assertEquals(2, dots.getChildCount());
		// Next on the last page wraps back to the first, where test 1's card must be attached
		// before it can be clicked.
		tests.findViewById(R.id.psychtest_nextPage).performClick();
		assertTrue(TestBackend.await(() -> pager.getAdapter().getCount() == 10 && card(pager, "抑郁情绪自评") != null));
		card(pager, "抑郁情绪自评").performClick();
		Intent toDetail = next(tests);
		assertEquals("1", ((TestEntity) toDetail.getSerializableExtra("test")).testId);

		// intro, start, answer: B(2), back, forward, C(3), A(1), D(4), C(3) = 13
		PsychTestDetailActivity detail = Robolectric.buildActivity(PsychTestDetailActivity.class, toDetail).setup().get();
		final ListView options = (ListView) detail.findViewById(R.id.psychtest_detail_listview);
		TextView counter = (TextView) detail.findViewById(R.id.psychtest_detail_question_count);
		// Four options per question, and the question layout stays hidden until start is pressed.
		assertTrue(TestBackend.await(() -> options.getAdapter() != null));
		assertEquals(4, options.getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.psychtest_detail_subject_layout).getVisibility());
		detail.findViewById(R.id.psychtest_startTest_btnId).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.psychtest_detail_subject_layout).getVisibility());
		assertEquals("1/5", counter.getText().toString());
		// A tap answers and moves on at once, so the counter goes from 1/5 to 2/5 with no separate
		// next press.
		choose(options, 1);
		assertEquals("2/5", counter.getText().toString());
		detail.findViewById(R.id.psychtest_previous).performClick();
		assertEquals("1/5", counter.getText().toString());
		// Going back keeps the earlier answer, shown by row 1's select button being selected.
		assertTrue(options.getAdapter().getView(1, null, options).findViewById(R.id.psychtest_select_btn).isSelected());
		detail.findViewById(R.id.psychtest_next).performClick();
		choose(options, 2);
		choose(options, 0);
		choose(options, 3);
		// After four answers nothing has started yet; only the fifth tap starts the result screen
		// and finishes the question screen.
		assertNull(next(detail));
		choose(options, 2);
		Intent toResult = next(detail);
		assertEquals(MyTestDetailActivity.class.getName(), toResult.getComponent().getClassName());
		assertEquals(13, toResult.getIntExtra("score", 0));
		assertTrue(detail.isFinishing());

		// the result, and 小红 with the same one
		MyTestDetailActivity result = Robolectric.buildActivity(MyTestDetailActivity.class, toResult).setup().get();
		final TextView resultTv = (TextView) result.findViewById(R.id.psychtest_mytest_detail_result);
		final String desc = resultDesc(store, "102");
		// The text arrives from the server, so it is awaited. A score of 13 maps to result 102,
		// the same result user 2 got in log 900.
		assertTrue(TestBackend.await(() -> desc.equals(resultTv.getText().toString())));
		LinearLayout same = (LinearLayout) result.findViewById(R.id.my_test_detail_closeFriend);
		// One row, user 2 from log 900; clicking it opens that user's page with id "2".
		assertEquals(1, same.getChildCount());
		same.getChildAt(0).performClick();
		Intent toUser = next(result);
		assertEquals("com.jallalix.mine.MineDetailActivity", toUser.getComponent().getClassName());
		assertEquals("2", toUser.getStringExtra("id"));
		result.findViewById(R.id.psychtest_share_Btn).performClick();
		Intent share = next(result);
		assertEquals("com.share.ShareActivity2", share.getComponent().getClassName());
		assertEquals(result.getString(R.string.about_url), share.getStringExtra("url"));
		result.findViewById(R.id.psychtest_backBtn).performClick();
		assertTrue(result.isFinishing());
		// The newest log in the store is the one this run just wrote, for user 1 and with the
		// intent's score of 13.
		final Store.TestLog mine = store.testLogs.get(store.testLogs.size() - 1);
		assertEquals("1", mine.userId);
		assertEquals(13, mine.score);

		// the history (the title's right image) lists it; a row opens it and retest starts again
		tests.findViewById(R.id.right_image).performClick();
		// The cards screen is still alive behind the result screens, so its title image can still
		// be clicked.
		Intent toHistory = next(tests);
		MyTestListActivity history = Robolectric.buildActivity(MyTestListActivity.class, toHistory).setup().get();
		final ListView rows = (ListView) history.findViewById(R.id.base_listview_listviewId);
		// Only one row, although the store holds two logs; user 2's log 900 does not show here.
		assertTrue(TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
		rows.performItemClick(null, 0, 0);
		Intent toLog = next(history);
		// The row passes only the log id, and the reopened result screen loads the text and test
		// title again.
		assertEquals(mine.testLogId, toLog.getStringExtra("testLogId"));
		MyTestDetailActivity again = Robolectric.buildActivity(MyTestDetailActivity.class, toLog).setup().get();
		final TextView againTv = (TextView) again.findViewById(R.id.psychtest_mytest_detail_result);
		assertTrue(TestBackend.await(() -> desc.equals(againTv.getText().toString())));
		assertEquals("抑郁情绪自评", ((TextView) again.findViewById(R.id.psychtest_detail_titleId)).getText().toString());
		again.findViewById(R.id.my_test_detail_retest).performClick();
		Intent retest = next(again);
		assertEquals(PsychTestDetailActivity.class.getName(), retest.getComponent().getClassName());
		assertEquals("1", ((TestEntity) retest.getSerializableExtra("test")).testId);
	}

	@Test
	public void retestBeforeTheHistoryDetailHasLoadedDoesNothing() {
		// testId is passed as an extra, yet retest still starts nothing, so the button depends on
		// the loaded log detail and not on this extra.
		Intent intent = new Intent().putExtra("testLogId", "404").putExtra("testId", "1");
		MyTestDetailActivity detail = Robolectric.buildActivity(MyTestDetailActivity.class, intent).setup().get();
		// the server knows no log 404: the failure dialog shows and the test stays unknown
		assertTrue(TestBackend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		detail.findViewById(R.id.my_test_detail_retest).performClick();
		// With the load failed, retest must neither start the question screen nor finish the
		// detail screen.
		assertNull(next(detail));
		assertFalse(detail.isFinishing());
	}
}
