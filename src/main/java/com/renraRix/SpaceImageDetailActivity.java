/*
 * Full-screen viewer for one image. onCreate reads the image address and the thumbnail's rectangle
 * from intent extras, builds a black layout with a FIT_CENTER ImageView, loads the image and plays
 * the opening animation. A tap or the back key calls close, which plays the reverse animation and
 * finishes with no window transition once it ends.
 */
package com.renraRix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 单张图片查看：图片从点击的缩略图位置放大到全屏，点击或返回时缩回原位置后关闭
 */
public class SpaceImageDetailActivity extends Activity {
	private ImageView imageView;
	private int locationX, locationY, width, height;
	private int screenWidth, screenHeight;
	private boolean isClosing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String image = getIntent().getStringExtra("image");
		// Missing extras default to 0, which gives a zero scale and starts the image from a point
		// at the top-left corner.
		locationX = getIntent().getIntExtra("locationX", 0);
		locationY = getIntent().getIntExtra("locationY", 0);
		width = getIntent().getIntExtra("width", 0);
		height = getIntent().getIntExtra("height", 0);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);
		imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
		ImageFetcher imageFetcher = new ImageFetcher(this);
		imageFetcher.loadImageNoCompress(image, imageView);
		imageView.startAnimation(getAnimation(true));
		// 图片铺满全屏，点击任意处都落在图片上
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}

	/**
	 * 缩略图矩形与全屏之间的缩放动画，open为true时放大，false时缩回
	 */
	private Animation getAnimation(boolean open) {
		// Float division gives the thumbnail-to-screen ratio: a 270-px-wide thumbnail on a 1080-px
		// screen gives 0.25. The scale pivots on the top-left corner, so that corner is what the
		// translation moves.
		float scaleX = (float) width / screenWidth;
		float scaleY = (float) height / screenHeight;
		AnimationSet set = new AnimationSet(true);
		if (open) {
			set.addAnimation(new ScaleAnimation(scaleX, 1, scaleY, 1));
			// Translate offsets are in pixels from the view's full-screen position, so locationX
			// and locationY must be in screen coordinates for the image to start over the
			// thumbnail.
			set.addAnimation(new TranslateAnimation(locationX, 0, locationY, 0));
		} else {
			set.addAnimation(new ScaleAnimation(1, scaleX, 1, scaleY));
			set.addAnimation(new TranslateAnimation(0, locationX, 0, locationY));
		}
		set.setDuration(300);
		// Fill-after keeps the last frame. On close, the image stays at thumbnail size until
		// finish, instead of jumping back to full screen.
		set.setFillAfter(true);
		return set;
	}

	private void close() {
		if (isClosing) {
			return;
		}
		// The flag is set before the animation starts, so taps or back presses during the 300 ms
		// shrink return early.
		isClosing = true;
		Animation animation = getAnimation(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
				// The default exit transition is turned off because the shrink animation has
				// already played.
				overridePendingTransition(0, 0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		imageView.startAnimation(animation);
	}

	@Override
	public void onBackPressed() {
		// super is not called here, so the activity finishes only when the close animation ends.
		close();
	}
}
