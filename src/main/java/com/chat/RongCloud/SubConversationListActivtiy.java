/*
 * Bare FragmentActivity that only shows the rong_subconversationlist layout, so everything on
 * screen comes from that layout.
 */
package com.chat.RongCloud;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fentevel.jallalix.R;

public class SubConversationListActivtiy extends FragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rong_subconversationlist);
    }
}
