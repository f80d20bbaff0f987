/*
 * Robolectric tests of the app-update flow against a TestBackend rule. The first drives the
 * settings screen's update check from the dialog to the installer intent; the second runs DownLoad
 * alone on a chunked reply with no length. Each seeds the backend's store with a random APK and
 * compares the saved file byte for byte.
 */
package com.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ContentUtils;
import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.jallalix.mine.setting.SettingActivity;
import com.talvovan.http.DownLoad;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Random;

/** 检测更新 in the settings (BaseActivity.checkAppUpdate): the update dialog, the APK download and the installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private SettingActivity activity;

	@Before
	public void openScreen() {
		// Each test gets a freshly created, started and resumed settings screen.
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void anotherVersionIsOfferedDownloadedAndInstalled() throws Exception {
		byte[] apk = new byte[20000];
		// A fixed seed makes the APK bytes repeatable from run to run.
		new Random(1).nextBytes(apk);
		backend.server.store().putFile("update/jallalix.apk", apk);
		backend.server.store().setVersion("2", "update/jallalix.apk");
		// The memo's ## separators are expected to become line breaks in the dialog, with each
		// item followed by a newline.
		backend.server.store().version().memo = "修复了日记保存##新增心理测试";

		activity.findViewById(R.id.mine_setting_checkUpdate).performClick();
		assertTrue(TestBackend.await(() -> ShadowDialog.getLatestDialog() != null));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("修复了日记保存\n新增心理测试\n", ((TextView) dialog.findViewById(R.id.update_describe)).getText().toString());

		dialog.findViewById(R.id.update_confirm).performClick();
		// The test polls until the installer intent appears, which follows the download.
		assertTrue(TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data path points at the saved file, whose bytes must equal the served APK.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.update_progress_text)).getText().toString());
	}

	/** DownLoad without a callback, of a reply without a length, on a device whose percents read "12 %". */
	@Test
	public void downloadWithoutALengthEndsInItsNotification() throws Exception {
		byte[] apk = new byte[20000];
		new Random(2).nextBytes(apk);
		backend.server.store().putFile("update/jallalix.apk", apk);
		// Chunked transfer leaves the reply without a length.
		backend.server.chunkedFiles = true;
		String url = ContentUtils.BASE_URL + "update/jallalix.apk";
		File saved = new File(activity.getCacheDir(), "jallalix.apk");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Locale locale = Locale.getDefault();
		// A French default locale formats percentages differently, so progress text must not
		// depend on that format; the old locale is restored in finally.
		Locale.setDefault(Locale.FRANCE);
		try {
			new DownLoad(activity).startDownLoad(url, saved.getPath(), "心友");
			// The notification is keyed by the URL's hash code; the wait ends once it has any
			// text.
			assertTrue(TestBackend.await(() -> shadowOf(nm).getNotification(url.hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT) != null));
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("下载成功", shadowOf(nm).getNotification(url.hashCode()).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}
}
