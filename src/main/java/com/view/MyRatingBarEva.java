/*
 * A row of numStars MyRatingBar icons. Tapping the i-th sets rating to i, fills the first i icons
 * and notifies the RatingListener. setStarAttribute and setStarDrawable rebuild all icons, which
 * shows them empty even though the rating field keeps its value. setStar(float) shows fractional
 * ratings by partly filling one icon.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.util.Utils;

import jallalix.lib.R;

public class MyRatingBarEva extends LinearLayout {
	private int numStars = 5;

	/**
	 * size and marginRight are in dp and are converted to pixels with the screen density in
	 * initView.
	 */
	private int size = 25;
	private int marginRight = 12;
    private int starRes1 = R.drawable.eva_star1;
    private int starRes2 = R.drawable.eva_star2;

    private LinearLayout.LayoutParams params;
	private int rating = 0;
	private RatingListener ratingListener;

	public interface RatingListener {
		public void ratingBack(int rating);
	}
    private Context context;

    public MyRatingBarEva(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        initView();
	}

	public MyRatingBarEva(Context context) {
		this(context, null, 0);
	}

	public MyRatingBarEva(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setStarAttribute(int numStars, int size, int marginRight) {
		this.numStars = numStars;
		this.size = size;
		this.marginRight = marginRight;
		initView();
	}

    public void setStarDrawable(int res1,int res2){
        this.starRes1 = res1;
        this.starRes2 = res2;
        initView();
    }

	public void setRating(int rating) {
		this.rating = rating;
		setStar(rating);
	}

	public int getRating() {
		return rating;
	}

	public void setRatingListener(RatingListener ratingListener) {
		this.ratingListener = ratingListener;
	}

	private void initView() {
		int sizePx = (int) (size * Utils.getDensity(context));
		int marginRightPx = (int) (marginRight * Utils.getDensity(context));
		// One params object is shared by every star view.
		params = new LinearLayout.LayoutParams(sizePx, sizePx);
		params.setMargins(0, 0, marginRightPx, 0);
		// Clearing first makes each rebuild replace the stars instead of adding more.
		this.removeAllViews();
		for (int i = 1; i <= numStars; i++) {
			addView(getStar(i));
		}
	}

	private View getStar(final int index) {
        // Each icon keeps the default maximum of 5, so setProgress(5) fills it completely.
        MyRatingBar imageView = new MyRatingBar(context,starRes1,starRes2);

        imageView.setLayoutParams(params);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rating = index;
                setStar(index);
				if (ratingListener != null)
					ratingListener.ratingBack(rating);
			}
		});
		return imageView;
	}

	/**
	 * Children are indexed from 0, so count 3 of 5 fills the first three. A count above numStars
	 * fills all, and zero or less empties all.
	 */
	private void setStar(int count) {
		for (int i = 0; i < numStars; i++) {
            MyRatingBar iv = (MyRatingBar) getChildAt(i);
			if (i < count) {
                // 填充满
				iv.setProgress(5);
			} else {
				iv.setProgress(0);
			}
		}
	}

    /**
     * For 3.4, digit is 0.4: stars 1–3 get 5, star 4 gets 5 × 0.4 = 2 (40 % shown) and star 5 gets
     * 0. A whole count such as 3.0 leaves star 4 at 0, since digit is 0.
     */
    public void setStar(float count) {
        float digit = count - (int) count;
        for (int i = 1; i <= numStars; i++) {
            MyRatingBar iv = (MyRatingBar) getChildAt(i - 1);
            if (i <= count) {
                // 填充满
                iv.setProgress(5);
            } else if (i == (int) count + 1) {
                iv.setProgress(5 * digit);
            } else {
                iv.setProgress(0);
            }
        }
    }

}
