/*
 * Hosts a VideoPlayLayout inside the playLayout container and loads a fixed stream only when the
 * player asks to start, for example when the user taps it. onCreate builds the player view,
 * initVideo wires its StartPlayListener to startVideo, and startVideo hands the URL and the
 * display to setVideoPath on a new thread. onPause and onDestroy forward to the layout, so
 * playback pauses with the activity and the MediaPlayer is released when it is destroyed.
 */
package com.video;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;

import jallalix.lib.R;

import java.util.ArrayList;
import java.util.List;

public class VideoDemoActivity extends FragmentActivity {
	/** 整个播放器部分的容器 */
	private RelativeLayout playLayout;
	/** 播放器自定义View */
	private VideoPlayLayout videoPlayLayout;
	/** 视频播放地址 */
	private String videoUrl;

	private List<Integer> faceIntegers = new ArrayList<Integer>();

	private List<String> faceNameList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_demo_activity);
		initVideo();

		// Set after initVideo, but playback only reads it once the user taps, so the URL is in
		// place by then.
		videoUrl = "http://v.cctv.com/flash/mp4video1/huangjinqiangdang/2010/01/02/huangjinqiangdang_h264818000nero_aac32_20100102_1262442429765-14.mp4";
	}

	private void initVideo() {

		playLayout = (RelativeLayout) this.findViewById(R.id.playLayout);
		videoPlayLayout = new VideoPlayLayout(VideoDemoActivity.this);
		playLayout.addView(videoPlayLayout);
		videoPlayLayout.setCoverBackground(Color.WHITE);
		videoPlayLayout.setStartPlayListener(new VideoPlayLayout.StartPlayListener() {

			@Override
			public void start() {
				startVideo();
			}
		});

	}

	private void startVideo() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Mode 0 fits the video to the screen width; the layout's Handler moves its
				// spinner change back to the thread that created the view.
				videoPlayLayout.setVideoPath(videoUrl, 0,
						getWindowManager().getDefaultDisplay());
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoPlayLayout.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoPlayLayout.onDestroy();
	}

}
