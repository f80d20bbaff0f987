/*
 * Inflates base_activity_xplistview, gives its ListView short lists and drives the XPullView with
 * TestBackend.drag. The listener counts its onRefresh and onLoadMore calls in refreshes and loads.
 * A downward drag should trigger one refresh and an upward drag one load. Each is ended with
 * stopRefresh or stopLoadMore after waitMinTime. Other tests check three more things. The header
 * slides back over later frames, and a list scrolled past its first row returns to the top before
 * a pull counts. An upward drag leaves no scroll offset.
 */
package com.view;

import static com.fentevel.jallalix.TestBackend.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentevel.jallalix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Pulls the list of base_activity_xplistview down and up with touch events. */
@RunWith(RobolectricTestRunner.class)
public class XPullViewTest {

	private XPullView xPullView;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.base_activity_xplistview);
		xPullView = (XPullView) activity.findViewById(R.id.base_listview_xpullView);
		ListView listView = (ListView) activity.findViewById(R.id.base_listview_listviewId);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"a", "b", "c"}));
		xPullView.setIXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// Enables pulling up to load, which the upward drags depend on.
		xPullView.setPullLoadEnable(true);
		// Runs pending layout on the main looper so the views have their positions before the
		// first drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** XPullView keeps the spinner up at least 500 ms of wall-clock time after the call. */
	private void waitMinTime() throws InterruptedException {
		Thread.sleep(600);
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		// Points rising from 50 to 350 pull the list down, and one pull must give exactly one
		// refresh.
		drag(xPullView, 50, 60, 150, 250, 350);
		assertEquals(1, refreshes);
		assertEquals(0, loads);
		// the released header slides back in the frames that follow, not while the UI thread waits
		View header = xPullView.findViewById(R.id.xlistview_header_progressbar);
		int released = header.getTop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(header.getTop() < released);

		// stopRefresh is called only after the minimum spinner time has passed on the wall clock,
		// before the upward drag.
		waitMinTime();
		xPullView.stopRefresh();

		drag(xPullView, 350, 330, 250, 150, 50);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}

	@Test
	public void aListScrolledPastItsFirstRowScrollsBackBeforeAPull() {
		String[] rows = new String[40];
		Arrays.fill(rows, "row");
		ListView listView = xPullView.listView;
		listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, rows));
		// Scrolls the first row 20 px above the top, so the list is not at its start when the drag
		// begins.
		listView.setSelectionFromTop(0, -20);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-20, listView.getChildAt(0).getTop());
		drag(xPullView, 50, 70, 90);
		assertEquals(0, listView.getChildAt(0).getTop());
		// The drag is spent scrolling the list back to its first row, so no refresh fires.
		assertEquals(0, refreshes);
	}

	@Test
	public void pullUpLeavesNoOffsetBehind() throws Exception {
		// too short to load: the content springs back
		drag(xPullView, 350, 330, 300);
		assertEquals(0, loads);
		// A zero scroll offset shows the content returned to rest after the short pull.
		assertEquals(0, xPullView.getScrollY());

		// long enough: the footer stays in view until stopLoadMore
		drag(xPullView, 350, 330, 250, 150, 50);
		assertEquals(1, loads);
		waitMinTime();
		xPullView.stopLoadMore();
		// After stopLoadMore the footer has gone and the scroll offset is back at zero.
		assertEquals(0, xPullView.getScrollY());
	}
}
