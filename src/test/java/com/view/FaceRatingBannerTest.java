/*
 * Builds each widget directly on a plain Activity and checks what it shows. It checks the number
 * of cells on an emoji page after setCount and how InputBox turns face codes back into text. It
 * checks that a touch reaches a list that has no adapter and the per-star progress and star size
 * of the rating bar. It also checks which position the banner's pages pass to ZoomImageActivity on
 * a tap.
 */
package com.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.fentevel.jallalix.TestBackend;
import com.renraRix.ZoomImageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The emoji panel and its text, the star rating bar, the banner and the swipe-to-delete list. */
@RunWith(RobolectricTestRunner.class)
public class FaceRatingBannerTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * JUnit creates a new instance for each test, so each test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void facePagesFollowSetCountAndStrayArrowsStayText() {
		FaceLayout faceLayout = new FaceLayout(activity);
		faceLayout.setCount(3);
		// The page is built through the pager's adapter at position 0, the same way the pager
		// would create it.
		GridView page = (GridView) faceLayout.faceGridView.mViewPager.getAdapter()
				.instantiateItem(faceLayout.faceGridView.mViewPager, 0);
		// three rows of seven faces and the delete key
		assertEquals(22, page.getAdapter().getCount());

		// The complete code between <- and -> becomes #, while the trailing <- with no closing
		// part stays as typed.
		assertEquals("x#y<-", new InputBox(activity).getContentNotFace("x<-u1f30f->y<-"));
	}

	@Test
	public void aTouchBeforeTheAdapterIsSetReachesTheList() {
		HorizontalSlideDeleteListView list = new HorizontalSlideDeleteListView(activity, null);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// There is no assertion: the test passes as long as dispatching the touch does not throw.
		list.dispatchTouchEvent(down);
		down.recycle();
	}

	private static float progress(MyRatingBarEva bar, int star) {
		return ((MyRatingBar) bar.getChildAt(star)).getProgress();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void starsShowTheRatingAndKeepTheirSize() {
		MyRatingBarEva bar = new MyRatingBarEva(activity);
		bar.setRating(2);
		// With rating 2, star index 1 (the second star) is full at progress 5 and index 2 is
		// empty.
		assertEquals(5, progress(bar, 1), 0);
		assertEquals(0, progress(bar, 2), 0);

		bar.setStarAttribute(5, 20, 4);
		bar.setStarDrawable(jallalix.lib.R.drawable.eva_star1, jallalix.lib.R.drawable.eva_star2);
		// The expected 40 for the 20 passed in matches the factor of 2 of the xhdpi qualifier set
		// on this test.
		assertEquals(40, bar.getChildAt(0).getLayoutParams().width);
		bar.setStar(3.0f);
		// setStar(3.0f) fills indices 0 to 2 and leaves index 3 empty.
		assertEquals(5, progress(bar, 2), 0);
		assertEquals(0, progress(bar, 3), 0);
	}

	@Test
	public void bannerOpensTheTappedImage() {
		MyViewPagerAdvert2 banner = new MyViewPagerAdvert2(activity);
		activity.setContentView(banner);
		banner.setAdvertContent2(Arrays.asList("seed/k_1.png", "seed/k_2.png", "seed/k_3.png"), 320);
		// pages: copy of the last, the three images, copy of the first
		int[] shown = {2, 0, 1, 2, 0};
		// Each page is selected and the looper idled before its view is clicked; the wrap-around
		// copies give page 0 position 2 and page 4 position 0.
		for (int page = 0; page <= 4; page++) {
			banner.mViewPager.setCurrentItem(page, false);
			shadowOf(Looper.getMainLooper()).idle();
			((View) banner.mViewPager.getAdapter().instantiateItem(banner.mViewPager, page)).performClick();
			Intent zoom = shadowOf(activity).getNextStartedActivity();
			assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
			assertEquals(shown[page], zoom.getIntExtra("position", -1));
		}
	}
}
