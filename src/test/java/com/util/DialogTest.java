/*
 * Checks that an alert opened from a positive button's define callback is still showing after the
 * alert that owns the button closes. It covers both the two-button and the one-button form of
 * Dialog.showTopicDialogs. The first alert's define opens a one-button alert, and that alert's
 * define opens another. The opened array carries both out of the callbacks for the assertions.
 */
package com.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The shared alert helpers of com.util.Dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	@Test
	public void alertOpenedFromAButtonStaysOpen() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final AlertDialog[] opened = new AlertDialog[2];
		AlertDialog ask = Dialog.showTopicDialogs("确定删除？", activity, new Dialog.DialogClickBack() {
			@Override
			public void define() {
				opened[0] = Dialog.showTopicDialogs("提示", "已删除", "确定", activity, new Dialog.DialogClickBack() {
					@Override
					public void define() {
						opened[1] = Dialog.showTopicDialogs("提示", "再见", "确定", activity, null);
					}

					@Override
					public void cancel() {
					}
				});
			}

			@Override
			public void cancel() {
			}
		});
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any dismissal posted by the click, so the assertions see the
		// state after it.
		ShadowLooper.idleMainLooper();
		assertFalse(ask.isShowing());
		assertTrue(opened[0].isShowing());

		// the one-button alert too
		opened[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(opened[0].isShowing());
		assertTrue(opened[1].isShowing());
	}
}
