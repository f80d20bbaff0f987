package com.view;

import static com.fentevel.jallalix.TestBackend.drag;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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

	/** XPullView keeps the spinner up at least 500 ms of wall-clock time after the call. */
	private void waitMinTime() throws InterruptedException {
		Thread.sleep(600);
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() throws Exception {
		drag(xPullView, 50, 60, 150, 250, 350);
		assertEquals(1, refreshes);
		assertEquals(0, loads);

		waitMinTime();
		xPullView.stopRefresh();

		drag(xPullView, 350, 330, 250, 150, 50);
		assertEquals(1, refreshes);
		assertEquals(1, loads);
	}

	@Test
	public void pullUpLeavesNoOffsetBehind() throws Exception {
		// too short to load: the content springs back
		drag(xPullView, 350, 330, 300);
		assertEquals(0, loads);
		assertEquals(0, xPullView.getScrollY());

		// long enough: the footer stays in view until stopLoadMore
		drag(xPullView, 350, 330, 250, 150, 50);
		assertEquals(1, loads);
		waitMinTime();
		xPullView.stopLoadMore();
		assertEquals(0, xPullView.getScrollY());
	}
}
