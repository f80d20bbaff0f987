package com.talvovan.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fentevel.jallalix.TestBackend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** ApiCaller.callLoad with LoadVideo's cache mode: a video is fetched once into the app's cache, then served from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * An array so the anonymous callback can write the answer.
	 */
	private final String[] answer = new String[1];

	private void load(Activity activity) {
		// Cleared so the wait below waits for this call's answer.
		answer[0] = null;
		RequestEntity entity = new RequestEntity("video/clip.mp4");
		entity.setMode(1);
		new ApiCaller(new DefaultHttpCallback(activity) {
			@Override
			public void onResponseSuccess(String path) {
				super.onResponseSuccess(path);
				answer[0] = path;
			}

			@Override
			public void onResponseFailed(String error) {
				super.onResponseFailed(error);
				answer[0] = "failed: " + error;
			}
		}).callLoad(entity, activity);
		assertTrue(TestBackend.await(() -> answer[0] != null));
	}

	@Test
	public void videoIsFetchedOnceThenServedFromTheCache() throws Exception {
		byte[] video = new byte[3000];
		for (int i = 0; i < video.length; i++) {
			// The cast wraps every 256 bytes, so a shifted or cut copy would not match.
			video[i] = (byte) i;
		}
		backend.server.store().putFile("video/clip.mp4", video);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		load(activity);
		File cached = new File(answer[0]);
		assertTrue(answer[0], cached.isFile());
		// in the app's cache storage, not relative to the process's working directory
		assertEquals(new File(activity.getExternalCacheDir(), "cache_video"), cached.getParentFile());
		assertArrayEquals(video, Files.readAllBytes(cached.toPath()));

		// gone from the server: the cached copy answers
		backend.server.store().files.remove("video/clip.mp4");
		load(activity);
		assertEquals(cached.getPath(), answer[0]);
	}

	/** A video cut off midway is not kept; fetched again, without a length and on a device whose percents read "12 %", it comes whole. */
	@Test
	public void videoCutOffMidwayIsFetchedAgainWhole() throws Exception {
		byte[] video = new byte[3000];
		for (int i = 0; i < video.length; i++) {
			// Content differs from the other test, so a leftover file would not match.
			video[i] = (byte) (i * 7);
		}
		backend.server.store().putFile("video/clip.mp4", video);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The connection drops after 1000 of the 3000 bytes.
		backend.server.dropFilesAfter = 1000;
		load(activity);
		assertTrue(answer[0], answer[0].startsWith("failed: "));

		// -1 stops the dropping. Chunked replies carry no length.
		backend.server.dropFilesAfter = -1;
		backend.server.chunkedFiles = true;
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			load(activity);
		} finally {
			Locale.setDefault(locale);
		}
		// All 3000 bytes must match, so the 1000-byte part from the failed fetch was not reused.
		assertArrayEquals(answer[0], video, Files.readAllBytes(new File(answer[0]).toPath()));
	}
}
