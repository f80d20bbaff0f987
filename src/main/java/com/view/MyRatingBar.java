/*
 * A single rating icon that stacks a background image under a foreground image in an inner
 * FrameLayout. It reveals the foreground in proportion to progress / MAX by setting its clip level
 * on a 0–10000 scale. The foreground resource or drawable must be a ClipDrawable, or the casts in
 * Init and setRatingDrawable throw.
 */
package com.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jallalix.lib.R;

public class MyRatingBar extends FrameLayout{
	/**
	 * 10000 is the top of Drawable's level range, which is fully revealed for a ClipDrawable.
	 */
	private final int MAX_PROGRESS = 10000;
	private ImageView backImage, frontImage;
	private ClipDrawable clip;
	private float progress = 0.0f;
	private float MAX = 5;
    private int backImg = R.drawable.eva_off;
    private int frontImg = R.drawable.myrating_bar;
    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init(context);
	}

	public MyRatingBar(Context context, int backImg, int frontImg) {
		super(context, null, 0);
		this.backImg = backImg;
        this.frontImg = frontImg;
		Init(context);
	}

	public MyRatingBar(Context context) {
		this(context, null, 0);
	}

	public MyRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void Init(Context context) {
		FrameLayout layout = new FrameLayout(context);
		backImage = new ImageView(context);
		frontImage = new ImageView(context);
        backImage.setImageResource(backImg);
        frontImage.setImageResource(frontImg);
		layout.addView(backImage);
		layout.addView(frontImage);
		addView(layout);
		clip = (ClipDrawable) frontImage.getDrawable();

	}

	public void setProgress(float progress) {
		if(clip==null)throw new IllegalArgumentException("前景图不能为空，请先调用  setRatingDrawable(Drawable backDarwable,Drawable frontDarwable) 方法");
        this.progress = progress;
		// progress 2.5 with MAX 5 gives 0.5 × 10000 = 5000, half revealed; progress above MAX
		// gives a level above 10000.
		int level = (int) ((progress / MAX) * MAX_PROGRESS);
		clip.setLevel(level);
	}

	/**
	 * Only stores the value; the clip level changes on the next setProgress.
	 */
	public void setMaxProgress(float max) {
		this.MAX = max;
	}

	/**
	 * Swaps both images, then reapplies the stored progress to the new ClipDrawable so the shown
	 * fill stays the same.
	 */
	public void setRatingDrawable(Drawable backDarwable, Drawable frontDarwable) {
		backImage.setImageDrawable(backDarwable);
		frontImage.setImageDrawable(frontDarwable);
		clip.clearColorFilter();
		clip = (ClipDrawable) frontImage.getDrawable();
		setProgress(progress);
	}

	public float getProgress() {
		return progress;
	}

}
