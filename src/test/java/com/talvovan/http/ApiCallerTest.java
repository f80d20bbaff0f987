package com.talvovan.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.base.HtmlActivity;
import com.config.URLUtils;
import com.fentevel.jallalix.TestBackend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** A JSON request through ApiCaller and DefaultHttpCallback: success, a server failure, offline. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallerTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private HtmlActivity activity;
	private String success;
	private boolean failed;

	@Before
	public void openScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class);
		intent.putExtra("title", "心友");
		intent.putExtra("url", "http://www.app-site.example");
		activity = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
	}

	/** Asks the backend for a registration SMS code for the mobile. */
	private void requestCode(String mobile) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		map.put("pushRegId", null);
		map.put("systype", 0);
		new ApiCaller(new DefaultHttpCallback(activity) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				success = result;
			}

			@Override
			public void onResponseFailed(String error) {
				super.onResponseFailed(error);
				failed = true;
			}
		}).call(new RequestEntity(URLUtils.GET_RANDOM_CODE, map), activity);
	}

	@Test
	public void successReachesTheServerWithEveryValueAsText() {
		requestCode("13912345678");
		assertTrue(TestBackend.await(() -> success != null));
		assertTrue(success.contains("\"resultCode\":0"));
		assertNotNull(backend.server.smsCode("13912345678"));
	}

	@Test
	public void serverFailureShowsItsMessageInADialog() {
		requestCode("123");
		assertTrue(TestBackend.await(() -> failed));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("短信发送失败", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void offlineSendsNothingAndSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		requestCode("13912345679");
		assertTrue(failed);
		assertEquals(Constant.HTTP_NOT_CONN, ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(backend.server.smsCode("13912345679"));
	}
}
