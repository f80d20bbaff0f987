/*
 * Stand-in for SwipeBackLayout's SwipeBackActivity (me.imid.swipebacklayout, a library that no
 * registry serves): a plain support FragmentActivity, without the swipe-to-close gesture.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
}
