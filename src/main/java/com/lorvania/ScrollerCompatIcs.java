/*
 * Static helper that returns a Scroller's current velocity, marked for the Ice Cream Sandwich API
 * level.
 */
package com.lorvania;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
class ScrollerCompatIcs {
    public static float getCurrVelocity(Scroller s) {
        return s.getCurrVelocity();
    }
}
