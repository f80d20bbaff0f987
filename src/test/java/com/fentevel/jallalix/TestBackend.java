package com.fentevel.jallalix;

import com.example.android.bitmapfun.util.ContentUtils;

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
		server = BackendServer.start(0);
		ContentUtils.BASE_URL = ContentUtils.BASE_URL_IMAGE = server.baseUrl();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (at most 20 s of real time). */
	public static boolean await(BooleanSupplier condition) {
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
}
