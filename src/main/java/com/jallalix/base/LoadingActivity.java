/*
 * Shows either a single splash image that leaves after two seconds, or a swipeable guide of
 * welcome images with page dots and a start button, then moves on. onCreate calls init, which
 * picks the mode from the "mark" intent extra and a "first" shared-preference flag, sets count,
 * and has initView2 build the page views into frame for the adapter. The timer thread (splash
 * only), the start button and the end of outAnimation each post message 1 to the handler, whose
 * goNext opens LoginActivity only when mark is 0 and then finishes. The page listener redraws the
 * dots and swaps them for the button on the last guide page.
 */
package com.jallalix.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallalix.login.LoginActivity;
import com.fentevel.jallalix.R;
import com.util.MyShared;
import com.util.Utils;

import java.io.File;

public class LoadingActivity extends Activity {

	private ViewPager	viewPager;
	private LinearLayout.LayoutParams lp;
	private LinearLayout ckLayout;
	private boolean isFirst;
	private Context context;
	/**
	 * Entry 0 is the splash drawable; the guide uses entries 1 to length-1, so frame, sized to all
	 * of images, keeps one slot unused in guide mode.
	 */
	private int[] images = { R.drawable.weclome_default, R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3 };
	private View frame[] = new View[images.length];
	private float density;
	/**
	 * Pages the adapter reports: 1 for the splash, images.length - 1 (3 here) for the guide.
	 */
	private int count = 1;// 引导页的个数
	private TextView startBtn;
	/**
	 * Checked as a file before falling back to the splash drawable; set in onCreate before init
	 * runs.
	 */
	private String imgPath;// 首页图片的路径
	/**
	 * Its listener posts message 1 when it ends; fill-after keeps its last frame on screen until
	 * the activity finishes.
	 */
	private Animation outAnimation;

	/**
	 * Every trigger (timer, button, animation end) sends message 1 here. Several triggers can each
	 * call goNext.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			goNext();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_welcome);
		context = LoadingActivity.this;
		imgPath = "测试";
		init();
	}

	/**
	 * Sleeps on a background thread and then posts through the handler, so goNext runs on the main
	 * thread. If the sleep is interrupted no message is sent and the splash stays until the button
	 * or animation triggers.
	 */
	private void startTimer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(2000);

					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void getStartUpImg(){
	}

	// 进行页面跳转
	private void goNext() {
		// Read again from the launching intent: 0, also the default when the extra is absent, goes
		// to LoginActivity; any other value only finishes, returning to the caller.
		int mark = getIntent().getIntExtra("mark", 0);
		if (mark == 0) {
			Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		// Called together with finish so the closing transition uses these two animations instead
		// of the default.
		overridePendingTransition(R.anim.welcome_in_anima, R.anim.welcome_out_anima);
		finish();
	}

	private void init() {
		density = Utils.getDensity(context);
		// Dots are 8dp squares with a 5dp left margin converted to pixels; at density 2.0 that
		// gives 16px dots 10px apart.
		lp = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
		lp.setMargins((int) (5 * density), 0, 0, 0);

		startBtn = (TextView) findViewById(R.id.welcome_starBtn);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.welcome_out_anima);
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(1);

			}
		});
		startBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					handler.sendEmptyMessage(1);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// mark 1 always shows the guide. Otherwise a missing "first" key (-1) means first launch:
		// 1 is stored so later launches take the splash branch. Example: fresh install with mark 0
		// shows 3 guide pages; the next launch shows the splash and starts the timer.
		int mark = getIntent().getIntExtra("mark", 0);
		if (mark == 1) {
			isFirst = true;
			count = images.length - 1;
			initView2(1);
		} else {
			if (MyShared.getInt("first", -1, context) == -1) {
				MyShared.saveData("first", 1, context);
				isFirst = true;
				count = images.length - 1;
				initView2(1);
			} else {
				isFirst = false;
				count = 1;
				initView2(0);
				startTimer();
			}
		}

	}

	/**
	 * offset shifts the index into images (1 skips the splash drawable, 0 uses it), while frame[i]
	 * always holds page i so the adapter can index by position.
	 */
	private void initView2(int offset) {
		ckLayout = (LinearLayout) findViewById(R.id.welcome_ckLayout);
		viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		for (int i = 0; i < count; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// i + offset is 0 only on the splash path, which is the only place the file image can
			// replace the drawable.
			if (i + offset == 0) {
				if (new File(imgPath).exists()) {
					image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
				} else {
					image.setImageResource(images[i + offset]);
				}
			} else {
				image.setImageResource(images[i + offset]);
			}
			frame[i] = image;
		}
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// isFirst keeps the button off the splash; in the guide it appears only on the
				// final page, where the dots are hidden.
				if (isFirst && position == count - 1) {
					startBtn.setVisibility(View.VISIBLE);
					ckLayout.setVisibility(View.GONE);
				} else {
					ckLayout.setVisibility(View.VISIBLE);
					startBtn.setVisibility(View.GONE);
				}
				refreshCkLayout(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// A single page gets no indicator, so dots are built only for the guide.
		if (count > 1)
			initCkLayout(count);
	}

	private void initCkLayout(int count) {
		ckLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(lp);
			if (i == 0) {
				dot.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				dot.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(dot);
		}
	}

	/**
	 * Rebuilds every dot instead of updating one; with count 3 and position 2 the third dot gets
	 * the selected image.
	 */
	private void refreshCkLayout(int position) {
		ckLayout.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(context);
			dot.setLayoutParams(lp);
			if (i == position) {
				dot.setImageResource(jallalix.lib.R.drawable.app_drag_ic_s);
			} else {
				dot.setImageResource(jallalix.lib.R.drawable.app_drag_ic);
			}
			ckLayout.addView(dot);
		}
	}

	/**
	 * Serves the prebuilt frame views, adding and removing them from the container; each page
	 * object is its view, so isViewFromObject compares identity.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(frame[position]);
			return frame[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(frame[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
