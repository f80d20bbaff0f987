package com.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentevel.jallalix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		xPullView.setPullLoadEnable(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a finger from the first y through the others, then lifts it. */
	private void drag(int... ys) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, ys[0]);
		for (int i = 1; i < ys.length; i++) {
			touch(down, MotionEvent.ACTION_MOVE, ys[i]);
		}
		touch(down, MotionEvent.ACTION_UP, ys[ys.length - 1]);
	}

	private void touch(long down, int action, int y) {
		MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
		xPullView.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** XPullView keeps the spinner up at least 500 ms of wall-clock time after the call. */
	private void waitMinTime() throws InterruptedException {
		Thread.sleep(600);
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		drag(50, 60, 150, 250, 350);
		assertEquals(1, refreshes);
		assertEquals(0, loads);

		waitMinTime();
		xPullView.stopRefresh();

		drag(350, 330, 250, 150, 50);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}

	@Test
	public void pullUpLeavesNoOffsetBehind() throws Exception {
		// too short to load: the content springs back
		drag(350, 330, 300);
		assertEquals(0, loads);
		assertEquals(0, xPullView.getScrollY());

		// long enough: the footer stays in view until stopLoadMore
		drag(350, 330, 250, 150, 50);
		assertEquals(1, loads);
		waitMinTime();
		xPullView.stopLoadMore();
		assertEquals(0, xPullView.getScrollY());
	}
}
