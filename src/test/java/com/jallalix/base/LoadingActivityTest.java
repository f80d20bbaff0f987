/*
 * Checks the two start paths of LoadingActivity, which depend on the shared-preference key first.
 * With nothing stored it shows three guide pages, and the start button appears only on the last
 * one and leads to LoginActivity. With first already set to 1 it shows one page and opens
 * LoginActivity by itself after at least two seconds.
 */
package com.jallalix.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.jallalix.login.LoginActivity;
import com.util.MyShared;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void firstLaunchShowsThreeGuidePagesThenTheStartButtonOpensLogin() {
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.welcome_viewpager);
		View start = activity.findViewById(R.id.welcome_starBtn);
		assertEquals(3, pager.getAdapter().getCount());
		// The first launch itself is expected to store first = 1, the same value the second test
		// writes beforehand.
		assertEquals(1, MyShared.getInt("first", -1, activity));
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page);
			// Only page index 2, the last of three, shows the start button; pages 0 and 1 hide it
			// with GONE.
			assertEquals(page == 2 ? View.VISIBLE : View.GONE, start.getVisibility());
		}
		start.performClick();
		// The result of await is ignored here; if no activity starts, the next-activity assertion
		// fails instead.
		TestBackend.await(() -> activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterLaunchShowsTheSplashThenLoginAfterTwoSeconds() {
		MyShared.saveData("first", 1, RuntimeEnvironment.getApplication());
		long started = System.currentTimeMillis();
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.welcome_viewpager)).getAdapter().getCount());
		assertTrue(TestBackend.await(() -> activity.isFinishing()));
		// Elapsed time is measured in real milliseconds, since await idles the looper and sleeps
		// 20 ms between checks instead of moving a fake clock forward.
		assertTrue(System.currentTimeMillis() - started >= 2000);
		assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
