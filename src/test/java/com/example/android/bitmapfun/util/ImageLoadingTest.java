/*
 * Robolectric tests of the image code. They cover ImageCache2 sizing a view to a scaled file,
 * ImageFetcher scaling an image to cover a view, and ImageWorker pairing each callback with its
 * own load. A last test checks ImageCache working without a disk cache. Native graphics mode lets
 * bitmaps decode with real sizes and image matrices hold real values.
 */
package com.example.android.bitmapfun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentevel.jallalix.TestBackend;
import com.renraRix.ImageCallBack;
import com.renraRix.ImageFetcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The image loaders and caches: sizes and offsets of what they draw, their callbacks, and caches without a disk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/** The matrix an ImageView draws with (it has one only once laid out). */
	private static float[] values(ImageView view) {
		// Copies the 3x3 matrix into nine floats, indexed by Matrix constants such as MSCALE_X.
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void viewSizedToTheScaledImageShowsItWhole() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File file = new File(context.getCacheDir(), "wide.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 40x20 PNG, twice as wide as it is tall.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView view = new ImageView(context);
		// Laying out gives the view a size, so it can compute an image matrix.
		view.layout(0, 0, 40, 20);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
		// Asked for 20x20, the loader writes the size into params; the test expects 40x20, the
		// image at its own ratio, drawn with no horizontal offset.
		new ImageCache2(context, "catch").setBestBitmap(context, file.getPath(), view, 20, 20, params, 0);
		assertEquals(40, params.width);
		assertEquals(20, params.height);
		assertEquals(0f, values(view)[Matrix.MTRANS_X], 0.01f);
	}

	@Test
	public void bestSizeLoadWithoutFittedPlaceholderScalesTheImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final ImageView view = new ImageView(activity);
		view.layout(0, 0, 128, 32);
		new ImageFetcher(activity).loadImage("seed/k_1.png", view, 128, 32, false);
		// the image loader delivers after a short delay
		assertTrue(TestBackend.await(() -> {
			// Advances the main looper 100 ms per poll so the delayed delivery can run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return view.getScaleType() == ImageView.ScaleType.MATRIX;
		}));
		// the 64x64 image covers 128x32 (density 1): scale 2
		assertEquals(2f, values(view)[Matrix.MSCALE_X], 0.01f);
	}

	@Test
	public void eachCallbackGetsTheResultOfItsOwnLoad() {
		Context context = RuntimeEnvironment.getApplication();
		// processBitmap is overridden to return an 8x8 bitmap for any key, so no network or disk
		// is used.
		ImageWorker worker = new ImageWorker(context) {
			@Override
			protected Bitmap processBitmap(Object data, boolean isCompress) {
				return Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			}
		};
		final List<Integer> first = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> second = Collections.synchronizedList(new ArrayList<Integer>());
		final ImageView a = new ImageView(context), b = new ImageView(context), c = new ImageView(context);
		worker.loadImage("a.png", a, callBack(first), 1);
		// The middle load has no callback; it must not take over another load's callback or index.
		worker.loadImage("b.png", b);
		worker.loadImage("c.png", c, callBack(second), 2);
		assertTrue(TestBackend.await(() -> shown(a) && shown(b) && shown(c)));
		// Each callback got exactly one call, with the index passed to its own load.
		assertEquals(Collections.singletonList(1), first);
		assertEquals(Collections.singletonList(2), second);
	}

	private static boolean shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/**
	 * Records each success index into the given list; failures are ignored.
	 */
	private static ImageCallBack callBack(final List<Integer> indexes) {
		return new ImageCallBack() {
			@Override
			public void onSuccessCallBack(Bitmap bitmap, int index) {
				indexes.add(index);
			}

			@Override
			public void onFailCallBack(String url) {
			}
		};
	}

	@Test
	public void cacheWithoutDiskGivesPathsAndClearsMemory() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams("images");
		// With the disk cache off, getImagePath must still return the path DiskLruCache would use
		// for the URL.
		params.diskCacheEnabled = false;
		ImageCache cache = ImageCache.findOrCreateCache(activity, params, 100, 100);
		String url = "http://127.0.0.1/a.png";
		assertEquals(DiskLruCache.createFilePath(DiskLruCache.getDiskCacheDir(activity, "images"), url), cache.getImagePath(url));
		cache.addBitmapToCache(url, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// clearCaches must also empty the memory cache, so the bitmap just added is gone.
		cache.clearCaches();
		assertNull(cache.getBitmapFromMemCache(url));
	}
}
