/*
 * Opens NearFriend and NearHospital and expects ten rows in each list. A tap on the first friend
 * row must start MineDetailActivity. A header refresh is then triggered on the hospital list.
 * refreshing() reads the private isLoading flag of ListViewBaseActivity through reflection to tell
 * whether that refresh has ended.
 */
package com.jallalix.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.base.ListViewBaseActivity;
import com.fentevel.jallalix.R;
import com.view.XPullView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The nearby people and hospitals lists: they open, list their rows, and a pull refresh ends. */
@RunWith(RobolectricTestRunner.class)
public class NearListsTest {

	private static boolean refreshing(ListViewBaseActivity activity) throws Exception {
		// The field is looked up on ListViewBaseActivity, the class that declares it, because
		// getDeclaredField does not search superclasses of the subclass.
		Field f = ListViewBaseActivity.class.getDeclaredField("isLoading");
		f.setAccessible(true);
		return f.getBoolean(activity);
	}

	@Test
	public void nearbyListsOpenAndAPullRefreshEnds() throws Exception {
		NearFriend friends = Robolectric.buildActivity(NearFriend.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.base_listview_listviewId);
		assertEquals(10, list.getAdapter().getCount());
		// A fresh row view from getView is clicked directly, so its own click listener has to
		// start the detail screen.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("com.jallalix.mine.MineDetailActivity", shadowOf(friends).getNextStartedActivity().getComponent().getClassName());

		NearHospital hospitals = Robolectric.buildActivity(NearHospital.class).setup().get();
		list = (ListView) hospitals.findViewById(R.id.base_listview_listviewId);
		assertEquals(10, list.getAdapter().getCount());
		((XPullView) hospitals.findViewById(R.id.base_listview_xpullView)).headerRefreshing();
		// Read straight after headerRefreshing, with no looper idle in between, so the refresh
		// must finish during that call.
		assertFalse(refreshing(hospitals));
	}
}
