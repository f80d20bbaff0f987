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

/** ApiCaller.callLoad with LoadVideo's cache mode: a video is fetched once into the app's cache, then served from it. */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private final String[] answer = new String[1];

	private void load(Activity activity) {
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
}
