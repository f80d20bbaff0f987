/*
 * Drives the VideoPlayLayout inside VideoDemoActivity with Robolectric's ShadowMediaPlayer, whose
 * create listener adds every MediaPlayer the layout makes to players in creation order. Each data
 * source is registered with a duration and a preparation delay, so advancing the main looper by
 * 500 ms completes buffering. state(i) reads the shadow state of the i-th player created. The
 * tests check several behaviours of setVideoPath. It returns while a player prepares, releases the
 * old player on a new path and keeps the current one for an unchanged path. Failed loads hide the
 * progress view and show a toast.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.media.MediaPlayer;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import jallalix.lib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** VideoDemoActivity's VideoPlayLayout: loading, replacing and failing streams (MediaPlayer is Robolectric's). */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayLayoutTest {

	private static final String A = "http://127.0.0.1/a.mp4", B = "http://127.0.0.1/b.mp4";

	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private ActivityController<VideoDemoActivity> controller;
	private VideoPlayLayout layout;
	private Display display;

	@Before
	public void open() {
		// Registered before the activity is built, so no player the layout creates is missed.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// streams that take half a second to buffer
		ShadowMediaPlayer.addMediaInfo(toDataSource(A), new MediaInfo(60000, 500));
		ShadowMediaPlayer.addMediaInfo(toDataSource(B), new MediaInfo(60000, 500));
		controller = Robolectric.buildActivity(VideoDemoActivity.class).setup();
		// The layout is the first child of playLayout in the activity's view tree.
		layout = (VideoPlayLayout) ((ViewGroup) controller.get().findViewById(R.id.playLayout)).getChildAt(0);
		display = controller.get().getWindowManager().getDefaultDisplay();
		// The surface callback is called directly with the SurfaceView's holder so the layout has
		// a surface before any path is set.
		layout.surfaceCreated(((SurfaceView) layout.findViewById(R.id.video_surface)).getHolder());
	}

	@After
	public void close() {
		// Takes the activity through its closing lifecycle after each test.
		controller.pause().stop().destroy();
	}

	private State state(int i) {
		return shadowOf(players.get(i)).getState();
	}

	private void buffer() {
		// Advances the main looper's clock by the 500 ms preparation delay given in MediaInfo, so
		// a preparing player becomes prepared.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void loadsInTheBackgroundAndReplacesThePlayer() {
		// from the UI thread: returns while the stream buffers, then plays
		layout.setVideoPath(A, 0, display);
		assertEquals(State.PREPARING, state(0));
		buffer();
		assertTrue(layout.isPlaying());

		// a new path: the old player is released
		layout.setVideoPath(B, 0, display);
		assertEquals(State.END, state(0));
		buffer();
		assertEquals(toDataSource(B), shadowOf(players.get(1)).getDataSource());
		assertTrue(layout.isPlaying());

		// fit-height mode with a new path loads it; the same path again (a rotation) keeps playing
		layout.setVideoPath(A, 1, display);
		buffer();
		// Three players, one per load of a new path; repeating A in mode 1 must not create a
		// fourth.
		assertEquals(3, players.size());
		assertEquals(toDataSource(A), shadowOf(players.get(2)).getDataSource());
		layout.setVideoPath(A, 1, display);
		assertEquals(3, players.size());
		assertTrue(layout.isPlaying());
	}

	@Test
	public void aFailedLoadEndsTheSpinner() {
		View spinner = layout.findViewById(R.id.video_surface_progress);
		String missing = "/sdcard/none.mp4", broken = "http://127.0.0.1/broken.mp4";
		ShadowMediaPlayer.addException(toDataSource(missing), new IOException("no such file"));
		// A preparation delay of -1 gives a source that never reports prepared, so only the error
		// listener can end it.
		ShadowMediaPlayer.addMediaInfo(toDataSource(broken), new MediaInfo(60000, -1));

		layout.setVideoPath(missing, 0, display);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("视频加载失败！", ShadowToast.getTextOfLatestToast());

		// a stream that fails every time: one retry, then the failure is shown
		ShadowToast.reset();
		layout.setVideoPath(broken, 0, display);
		int before = players.size();
		// Fires the error listener on the newest player until that player reaches END, at most
		// five times; a retry shows up as a new entry in players.
		for (int i = 0; i < 5 && state(players.size() - 1) != State.END; i++) {
			shadowOf(players.get(players.size() - 1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		ShadowLooper.idleMainLooper();
		// before is taken after setVideoPath, so it already counts the first broken player; one
		// more means exactly one retry before the layout gave up.
		assertEquals(before + 1, players.size());
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("视频加载失败！", ShadowToast.getTextOfLatestToast());
	}
}
