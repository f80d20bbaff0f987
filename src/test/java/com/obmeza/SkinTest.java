package com.obmeza;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.jallalix.mine.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The title bar colours of a skinable screen follow the skin index "curSkinTypeKey". */
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

	/**
	 * The bar background must be a plain ColorDrawable or this cast fails.
	 */
	private static int barColour(SettingActivity activity) {
		return ((ColorDrawable) activity.findViewById(R.id.title_layoutId).getBackground()).getColor();
	}

	private static int titleColour(SettingActivity activity) {
		return ((TextView) activity.findViewById(R.id.title_name)).getCurrentTextColor();
	}

	@Test
	public void titleBarFollowsTheSkin() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no skin saved, index 0 applies.
		assertEquals(ObmezaRes.titleBar[0], barColour(activity));
		assertEquals(ObmezaRes.titleBar_text[0], titleColour(activity));

		// a change while the screen is shown recolours it at once
		SkinConfigManager.getInstance(activity).getSkinConfigPreferences().edit().putInt("curSkinTypeKey", 2).commit();
		assertEquals(ObmezaRes.titleBar[2], barColour(activity));
		assertEquals(ObmezaRes.titleBar_text[2], titleColour(activity));

		// and a screen opened later starts with it
		SkinConfigManager.getInstance(activity).getSkinConfigPreferences().edit().putInt("curSkinTypeKey", 1).commit();
		// A new screen reads the stored index when it is created.
		SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(ObmezaRes.titleBar[1], barColour(other));
	}
}
