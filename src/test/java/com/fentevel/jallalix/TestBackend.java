package com.fentevel.jallalix;

import com.example.android.bitmapfun.util.ContentUtils;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/**
 * Test rule: runs the backend stand-in for a test and points the app at it.
 * Use as {@code @Rule public TestBackend backend = new TestBackend();}
 */
public class TestBackend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		// Port 0 lets the system choose a free port.
		server = BackendServer.start(0);
		// Image URLs point at the same server, so pictures also load from it.
		ContentUtils.BASE_URL = ContentUtils.BASE_URL_IMAGE = server.baseUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 20 s of real time). */
	public static boolean await(BooleanSupplier condition) {
		// Real time, because the server answers on its own threads. Each pass runs posted
		// main-thread work, then checks the condition, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Rows of a list without its headers and footers. */
	public static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with no adapter yet counts as empty.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Drags a finger over the view from the first y through the others, then lifts it. */
	public static void drag(View view, int... ys) {
		// One downTime for the whole gesture, with x fixed at 100. ys must not be empty.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, ys[i], 0);
			view.dispatchTouchEvent(ev);
			ev.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}
}
