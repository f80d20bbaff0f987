/*
 * Setters for a loading indicator: the labels shown while pulling, refreshing and on release, its
 * drawable, a last-updated label and the text typeface.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setLoadingDrawable(Drawable drawable);

    public void setLastUpdatedLabel(final CharSequence label);

    public void setTextTypeface(Typeface tf);

}
