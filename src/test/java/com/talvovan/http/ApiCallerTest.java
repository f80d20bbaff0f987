/*
 * Drives real requests from an HtmlActivity through ApiCaller to the TestBackend server and checks
 * what a DefaultHttpCallback subclass records. Each test sends one or two requests. It then waits
 * with TestBackend.await until the callback has stored a reply in success or set failed. It then
 * checks the reply, the dialog or toast shown, or the server's store. The fields success, failed
 * and activity are the state shared between the callback and the assertions. JUnit builds a fresh
 * instance per test, so success starts null and failed false.
 */
package com.talvovan.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.volley.NetworkDispatcher;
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

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import stub.backend.Store;

/** Requests through ApiCaller and DefaultHttpCallback: success, a server failure, offline, the request threads; multipart uploads and replies. */
@RunWith(RobolectricTestRunner.class)
public class ApiCallerTest {

	/**
	 * The tests use this rule's server to seed the store and to read back SMS codes and stored
	 * files.
	 */
	@Rule
	public TestBackend backend = new TestBackend();

	private HtmlActivity activity;
	/**
	 * Non-null once a success reply arrives; requestsShareOneQueueOfThreads sets it back to null
	 * between its two requests so the second wait is not met by the first reply.
	 */
	private String success;
	private boolean failed;

	@Before
	public void openScreen() {
		// The activity is opened with title and url extras and then serves as the Context and
		// callback owner for every request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class);
		intent.putExtra("title", "心友");
		intent.putExtra("url", "http://www.app-site.example");
		activity = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
	}

	/** A callback that puts the reply in success or failed. */
	private DefaultHttpCallback callback() {
		return new DefaultHttpCallback(activity) {
			@Override
			public void onResponseSuccess(String result) {
				// Calling super first keeps DefaultHttpCallback's own reaction to the reply, such
				// as the dialog and toast the tests look for, before the result is recorded here.
				super.onResponseSuccess(result);
				success = result;
			}

			@Override
			public void onResponseFailed(String error) {
				super.onResponseFailed(error);
				failed = true;
			}
		};
	}

	/** A multipart request through ApiCaller; the reply goes to success or failed. */
	private void callMultipart(MultipartFormEntity entity) {
		new ApiCaller(callback()).call(entity, activity);
	}

	/** Asks the backend for a registration SMS code for the mobile. */
	private void requestCode(String mobile) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", mobile);
		// A null value and an int value go into the map so the success test covers entries that
		// are not strings.
		map.put("pushRegId", null);
		map.put("systype", 0);
		new ApiCaller(callback()).call(new RequestEntity(URLUtils.GET_RANDOM_CODE, map), activity);
	}

	@Test
	public void successReachesTheServerWithEveryValueAsText() {
		requestCode("13912345678");
		assertTrue(TestBackend.await(() -> success != null));
		assertTrue(success.contains("\"resultCode\":0"));
		// A stored code for this mobile shows that the request reached the server with the number
		// intact.
		assertNotNull(backend.server.smsCode("13912345678"));
	}

	@Test
	public void serverFailureShowsItsMessageInADialog() {
		// The server answers a three-digit mobile with a failure, and its message is expected in
		// the latest alert dialog.
		requestCode("123");
		assertTrue(TestBackend.await(() -> failed));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("短信发送失败", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void offlineSendsNothingAndSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the failure arrives on the calling thread, which is why failed is
		// asserted below without await.
		shadowOf(cm).setActiveNetworkInfo(null);
		requestCode("13912345679");
		assertTrue(failed);
		assertEquals(Constant.HTTP_NOT_CONN, ShadowToast.getTextOfLatestToast());
		// The sleep and main-looper idle give any request that did leave time to arrive, so a null
		// code shows that nothing was sent.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNull(backend.server.smsCode("13912345679"));
	}

	/** A further request starts no more dispatcher threads. */
	@Test
	public void requestsShareOneQueueOfThreads() {
		requestCode("13912345670");
		assertTrue(TestBackend.await(() -> success != null));
		// Counts the dispatcher threads alive after the first reply; the second request must leave
		// this count unchanged.
		long threads = volleyThreads();
		success = null;
		requestCode("13912345671");
		assertTrue(TestBackend.await(() -> success != null));
		assertEquals(threads, volleyThreads());
	}

	private static long volleyThreads() {
		// getAllStackTraces covers every live thread, and only Volley's NetworkDispatcher threads
		// are counted.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	/** An avatar upload on a device whose percents read "12 %". */
	@Test
	public void uploadUnderAnotherLocaleReachesTheServer() throws Exception {
		// The user must be in the store for the upload for userId 9100; u.userImage afterwards
		// names the file that is compared below.
		Store.User u = new Store.User();
		u.userId = "9100";
		backend.server.store().users.add(u);
		byte[] image = new byte[3000];
		// A fixed seed gives the same 3000 bytes on each run, which are compared byte for byte
		// with what the server stored.
		new Random(3).nextBytes(image);
		File file = new File(activity.getCacheDir(), "head.jpg");
		Files.write(file.toPath(), image);
		MultipartFormEntity entity = new MultipartFormEntity("updateUserHeadImg.do");
		Map<String, Object> fields = new HashMap<String, Object>();
		fields.put("userBean.userId", "9100");
		entity.setTextFields(fields);
		Map<String, String> files = new HashMap<String, String>();
		files.put("headImageFile", file.getPath());
		entity.setFileMap(files);
		entity.setMode(3);
		Locale locale = Locale.getDefault();
		// The default locale is changed only around the call and the wait, and the finally
		// restores it so later tests run under the usual locale.
		Locale.setDefault(Locale.FRANCE);
		try {
			callMultipart(entity);
			// Waits for either outcome, so a failure ends the wait at once and is then reported by
			// the assertNotNull below.
			assertTrue(TestBackend.await(() -> success != null || failed));
		} finally {
			Locale.setDefault(locale);
		}
		assertNotNull(success);
		assertArrayEquals(image, backend.server.store().file(u.userImage).bytes);
	}

	/** A reply whose status is not a number is a failure, not a crash. */
	@Test
	public void multipartReplyWithATextStatusFails() {
		// The server serves status.json as a file whose resultCode is a string rather than a
		// number.
		backend.server.store().putFile("status.json", "{\"resultCode\":\"error\"}".getBytes());
		MultipartFormEntity entity = new MultipartFormEntity("status.json");
		// With GET the multipart entity becomes a plain fetch of that file.
		entity.setMethod(HttpMethod.GET);
		callMultipart(entity);
		assertTrue(TestBackend.await(() -> failed));
		assertNull(success);
	}
}
