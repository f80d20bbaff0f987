/*
 * Runs the account flows through the real activities while TestBackend serves the HTTP backend:
 * password login, registration, password reset, password change and WeChat login. The tests fill
 * and inspect the server's Store. setUp moves the app's database path into the cache directory and
 * clears WXOAuth.headImgUrl before each test. addUser, locateAt and requestCode supply backend
 * users, a last known GPS fix and an SMS code. next keeps idling the main looper until an activity
 * has started, and each flow then checks toasts, intents, saved preferences, UserLoginState and
 * the Store's rows.
 */
package com.jallalix.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.config.ContentUtils;
import com.fastLogin.OtherUserInfo;
import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.fentevel.jallalix.wxapi.WXEntryActivity;
import com.jallalix.base.MainActivity2;
import com.jallalix.mine.MyFocusSickActivity;
import com.tencent.mm.sdk.openapi.WXOAuth;
import com.util.MyShared;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.backend.Store;

/** The account jobs, each from the screen a user starts it on, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The app's database path is placed under this application's cache directory, giving each
		// run a writable location.
		ContentUtils.databasepath = new File(app.getCacheDir(), "database").getPath();
		// An empty head-image URL by default; only the WeChat test sets a real one.
		WXOAuth.headImgUrl = "";
	}

	@Test
	public void logIn() {
		// The later await expects rongCloudId to become im9001 for this user once login succeeds.
		addUser("9001", "13800000001", "secret1").rongToken = "im9001:abc";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// an invalid number is refused at once, before any request
		set(login, R.id.login_phone_edt, "1380000");
		set(login, R.id.login_pasword_edt, "secret1");
		// Seven digits; the toast is read right after the click with no await, so the refusal has
		// to happen inside the click itself.
		click(login, R.id.mine_login_btn);
		assertEquals("手机号码填错了，检查下！", ShadowToast.getTextOfLatestToast());

		set(login, R.id.login_phone_edt, "13800000001");
		set(login, R.id.login_pasword_edt, "wrong");
		click(login, R.id.mine_login_btn);
		// With a wrong password the await waits for the password field to be cleared; the phone
		// number is expected to stay as typed.
		assertTrue(TestBackend.await(() -> text(login, R.id.login_pasword_edt).isEmpty()));
		assertEquals("密码输入不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", text(login, R.id.login_phone_edt));

		set(login, R.id.login_phone_edt, "13900000009");
		set(login, R.id.login_pasword_edt, "secret1");
		click(login, R.id.mine_login_btn);
		// An unknown number clears the phone field instead of the password field.
		assertTrue(TestBackend.await(() -> text(login, R.id.login_phone_edt).isEmpty()));
		assertEquals("账户不存在", ShadowToast.getTextOfLatestToast());

		set(login, R.id.login_phone_edt, "13800000001");
		set(login, R.id.login_pasword_edt, "secret1");
		click(login, R.id.mine_login_btn);
		assertEquals(MainActivity2.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("13800000001", MyShared.getString("username", "", app));
		// the password is not kept
		assertEquals("", MyShared.getString("password", "", app));
		// The saved user info is JSON text with the backend user's id written as a string.
		assertTrue(MyShared.getString("user_info", "", app).contains("\"userId\":\"9001\""));
		// the RongCloud token is fetched and RongIM.connect answers with the id it names
		assertTrue(TestBackend.await(() -> "im9001".equals(UserLoginState.getUserInfo().rongCloudId)));

		// a second account in the same process is the one the app sees
		addUser("9002", "13800000002", "secret2");
		// A fresh log-in screen in the same process; the second login must replace the user that
		// UserLoginState returns.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(again, R.id.login_phone_edt, "13800000002");
		set(again, R.id.login_pasword_edt, "secret2");
		click(again, R.id.mine_login_btn);
		assertNotNull(next(again));
		assertEquals("9002", UserLoginState.getUserInfo().userId);
	}

	@Test
	public void register() {
		// These names travel in the location extras; the registration check below expects the ids
		// 440000/440100/440106 to come from them.
		locateAt("广州市", "天河区");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.mine_login_registBtn);
		Intent opened = next(login);
		// Built from the intent the log-in screen started, so the register screen receives
		// whatever extras that intent carries.
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
		assertEquals("注册", text(register, R.id.title_name));
		// Fills the phone number, asks for a code and returns the code the server recorded for
		// that number.
		String code = requestCode(register, "13800000003");
		set(register, R.id.register_testword_edt, code);
		set(register, R.id.register_pasword_edt, "secret3");
		click(register, R.id.register_registerBtn);

		Intent next = next(register);
		assertEquals(MyFocusSickActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("isFirst", 0));
		Store.User u = backend.server.store().userByMobile("13800000003");
		// Province, city and area ids are joined with slashes so that a single assertion covers
		// all three.
		assertEquals("440000/440100/440106", u.provinceId + "/" + u.cityId + "/" + u.areaId);
		// Same loginType 0 that addUser gives password accounts; the WeChat account below is
		// expected to have 1.
		assertEquals("0", u.loginType);
		assertEquals("13800000003", UserLoginState.getUserInfo().mobile);
		// the log-in screen closes too, so back from the next screens leaves the app
		assertEquals(12, shadowOf(register).getResultCode());
		// The log-in screen receives result code 12 with the opening intent, and on that code it
		// must finish.
		shadowOf(login).receiveResult(opened, 12, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void resetPassword() {
		// The account starts with old444, so logging in with new444 later proves the server stored
		// the new password.
		addUser("9004", "13800000004", "old444");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_forgetPasswordId);
		// The same RegisterActivity also handles resets; its title shows which mode the
		// forget-password button opened.
		RegisterActivity reset = Robolectric.buildActivity(RegisterActivity.class, next(login)).setup().get();
		assertEquals("重置密码", text(reset, R.id.title_name));
		String code = requestCode(reset, "13800000004");
		set(reset, R.id.register_testword_edt, code);
		set(reset, R.id.register_pasword_edt, "new444");
		click(reset, R.id.register_registerBtn);
		// A method reference serves as await's BooleanSupplier; the screen must finish once the
		// server accepts the code and new password.
		assertTrue(TestBackend.await(reset::isFinishing));
		assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());

		set(login, R.id.login_phone_edt, "13800000004");
		set(login, R.id.login_pasword_edt, "new444");
		click(login, R.id.mine_login_btn);
		assertEquals(MainActivity2.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void changePassword() {
		// Fails early if UpdatePasswordActivity does not resolve from the manifest, because it is
		// built below without being started by another screen.
		assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, UpdatePasswordActivity.class), 0));
		addUser("9005", "13800000005", "old555");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		set(login, R.id.login_phone_edt, "13800000005");
		set(login, R.id.login_pasword_edt, "old555");
		// The change screen is opened only after this login has succeeded, just as a user would
		// reach it.
		click(login, R.id.mine_login_btn);
		assertNotNull(next(login));

		UpdatePasswordActivity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		set(update, R.id.update_pwd_oldPwd, "bad555");
		set(update, R.id.update_pwd_newPwd, "new555");
		set(update, R.id.update_pwd_newPwd2, "new555");
		// A wrong old password must produce the error toast and leave the screen open.
		click(update, R.id.update_pwd_submitBtn);
		assertTrue(TestBackend.await(() -> "原密码输入错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(update.isFinishing());

		set(update, R.id.update_pwd_oldPwd, "old555");
		set(update, R.id.update_pwd_newPwd, "new555");
		// The confirm field still holds new555 from the first try, so both new-password fields
		// match.
		click(update, R.id.update_pwd_submitBtn);
		assertTrue(TestBackend.await(update::isFinishing));
		// The server's row now has the new password, while the local preferences still hold no
		// password.
		assertEquals("new555", backend.server.store().userByMobile("13800000005").password);
		assertEquals("", MyShared.getString("password", "", app));
	}

	@Test
	public void weixinLoginNewThenKnownAccount() {
		// A seed image on the test server, so the head image can be fetched during the WeChat
		// login.
		WXOAuth.headImgUrl = backend.server.baseUrl() + "seed/k_1.png";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.mine_login_fast_weixin);
		// WeChat answers through the app's WXEntryActivity, which hands the code on to FastLoginWX
		Intent reply = next(login);
		assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
		// The activity is only created here; its effect shows up as the next started intent, which
		// next(login) then reads.
		Robolectric.buildActivity(WXEntryActivity.class, reply).setup();

		// a new account binds a phone number first
		Intent bind = next(login);
		assertEquals(RegisterActivity.class.getName(), bind.getComponent().getClassName());
		// registerType 1 puts RegisterActivity into its phone-binding mode, which the title
		// confirms.
		assertEquals(1, bind.getIntExtra("registerType", 0));
		OtherUserInfo info = (OtherUserInfo) bind.getSerializableExtra("userInfo");
		// The head image must be stored locally before the bind screen opens.
		assertNotNull(info.headImg_local);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, bind).setup().get();
		assertEquals("绑定手机", text(register, R.id.title_name));
		String code = requestCode(register, "13800000006");
		set(register, R.id.register_testword_edt, code);
		set(register, R.id.register_pasword_edt, "secret6");
		click(register, R.id.register_registerBtn);
		assertEquals(MainActivity2.class.getName(), next(register).getComponent().getClassName());
		assertEquals(12, shadowOf(register).getResultCode());
		Store.User u = backend.server.store().userByMobile("13800000006");
		// The new account must have loginType 1 plus the bind id and nickname carried by the
		// WeChat user info.
		assertEquals("1/" + info.bindId + "/" + info.nickName, u.loginType + "/" + u.loginBindId + "/" + u.nickName);
		assertFalse(u.userImage.isEmpty());

		// the same WeChat account again (already logged in today) logs straight in to the main screen
		LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(second, R.id.mine_login_fast_weixin);
		Robolectric.buildActivity(WXEntryActivity.class, next(second)).setup();
		// The second time, the flow goes straight to MainActivity2 with no bind screen, as the
		// user whose mobile was bound above.
		assertEquals(MainActivity2.class.getName(), next(second).getComponent().getClassName());
		assertEquals("13800000006", UserLoginState.getUserInfo().mobile);
	}

	private Store.User addUser(String userId, String mobile, String password) {
		Store.User u = new Store.User();
		u.userId = userId;
		u.mobile = mobile;
		u.password = password;
		u.loginType = "0";
		u.sex = "1";
		// Every remaining string field is set to an empty string rather than left null; loginType
		// 0 and sex 1 are fixed for all added users.
		u.loginBindId = u.nickName = u.userImage = u.birthday = u.signature = u.provinceId = u.cityId = u.areaId = "";
		u.token = u.rongToken = u.pushRegId = u.deviceToken = u.systype = u.lastLoginDate = "";
		// The user goes directly into the server store's users list, so it exists before any
		// screen sends a request.
		backend.server.store().users.add(u);
		return u;
	}

	/** The device's last known position, with the city and district the AMap stand-in reports for it. */
	private void locateAt(String city, String district) {
		// The coordinates are the same on every call; only the city and district in the extras
		// change.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(23.13);
		location.setLongitude(113.33);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		extras.putString("district", district);
		location.setExtras(extras);
		// Registered on the shadow LocationManager as the GPS provider's last known location,
		// which is what a later lookup returns.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Asks for an SMS code on the register screen; returns the code the stand-in made. */
	private String requestCode(Activity register, String mobile) {
		set(register, R.id.register_phone_edt, mobile);
		click(register, R.id.register_get_testword);
		TextView button = register.findViewById(R.id.register_get_testword);
		// Waits until the server holds a code for this number and the button has been disabled,
		// meaning the countdown has begun.
		assertTrue(TestBackend.await(() -> backend.server.smsCode(mobile) != null && !button.isEnabled()));
		// While counting down, the button text is digits followed by 秒.
		assertTrue(button.getText().toString().matches("\\d+秒"));
		return backend.server.smsCode(mobile);
	}

	private static Intent next(Activity activity) {
		// A one-element array lets the lambda hand back the intent it found, since captured locals
		// must be effectively final.
		Intent[] next = new Intent[1];
		// Each successful call removes one intent from the queue of started activities, so two
		// calls in a row return two different intents.
		assertTrue(TestBackend.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null));
		return next[0];
	}

	private static void set(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
