/*
 * Not an assertion test but a walkthrough. It starts a local backend, stores one known user,
 * points the app's base URLs at it and launches the launcher activity. Up to four screens are
 * built in turn from the intent the previous one started. Each screen is settled, drawn to a PNG
 * in target/screens, then act() taps through the guide, log-in and Mine tab where present. The
 * loop ends early once a screen starts nothing within the extra wait, and the server stops in
 * finally.
 */
package com.fentevel.jallalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.example.android.bitmapfun.util.ContentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.backend.BackendServer;
import stub.backend.Store;

/**
 * The start (not a test of the normal run): starts the backend stand-in, points the app at it,
 * launches the manifest's launcher activity, follows the screens it opens and writes a PNG of each
 * to target/screens/. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

	private static final String START_PHONE = "13800000001";
	private static final String START_PASSWORD = "start123";

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		// The start's user, as if registered earlier: the log-in screen signs in with it.
		Store.User user = new Store.User();
		user.userId = "1001";
		user.mobile = START_PHONE;
		user.password = START_PASSWORD;
		user.loginType = "0";
		// Fields the app reads are set to empty strings rather than left null.
		user.loginBindId = user.userImage = user.birthday = user.signature = user.provinceId = user.cityId = user.areaId = "";
		user.token = user.rongToken = user.pushRegId = user.deviceToken = user.systype = user.lastLoginDate = "";
		user.createdAt = System.currentTimeMillis();
		user.nickName = "日记新人";
		user.sex = "2";
		server.store().users.add(user);
		// Image and API requests both go to the local server.
		ContentUtils.BASE_URL = ContentUtils.BASE_URL_IMAGE = server.baseUrl();
		File screens = new File("target/screens");
		screens.mkdirs();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Intent next = launch;
			// At most four screens are built; next is null when a screen started nothing.
			for (int step = 1; next != null && step <= 4; step++) {
				ComponentName component = next.getComponent();
				System.out.println("[start] screen " + step + ": " + component.getClassName());
				// The class name from the intent is loaded and checked to be an Activity.
				Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, next).setup().get();
				settle(Duration.ofMillis(500));
				shoot(activity, new File(screens, step + "-" + type.getSimpleName() + ".png"));
				act(activity, screens, step);
				next = Shadows.shadowOf(activity).getNextStartedActivity();
				// A screen that starts the next one later gets one more 3 s settle before the loop
				// gives up.
				if (next == null) {
					settle(Duration.ofSeconds(3));
					next = Shadows.shadowOf(activity).getNextStartedActivity();
				}
				System.out.println("[start] it fired: " + next);
			}
		} finally {
			// The server is stopped even if building or shooting a screen throws.
			server.stop();
		}
	}

	/** Does what a user does on the screens that wait for one: the guide's pages, the log-in, the Mine tab. */
	private void act(Activity activity, File screens, int step) throws Exception {
		ViewPager guide = (ViewPager) activity.findViewById(R.id.welcome_viewpager);
		// Only a pager with more than one page counts as the guide; pages from the second on are
		// shot, then the start button is pressed.
		if (guide != null && guide.getAdapter().getCount() > 1) {
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page);
				settle(Duration.ofMillis(300));
				shoot(activity, new File(screens, step + "-guide-" + (page + 1) + ".png"));
			}
			activity.findViewById(R.id.welcome_starBtn).performClick();
			settle(Duration.ofMillis(500));
		}
		EditText phone = (EditText) activity.findViewById(R.id.login_phone_edt);
		// The log-in screen is recognized by its phone field and filled with the stored user's
		// credentials.
		if (phone != null) {
			phone.setText(START_PHONE);
			((EditText) activity.findViewById(R.id.login_pasword_edt)).setText(START_PASSWORD);
			shoot(activity, new File(screens, step + "-login-filled.png"));
			activity.findViewById(R.id.mine_login_btn).performClick();
			settle(Duration.ofSeconds(2));
		}
		View mineTab = activity.findViewById(R.id.home_1_layout4);
		if (mineTab != null) {
			mineTab.performClick();
			settle(Duration.ofSeconds(1));
			shoot(activity, new File(screens, step + "-mine-tab.png"));
		}
	}

	private static void settle(Duration time) throws InterruptedException {
		// Runs the main looper in real time every 50 ms until the duration passes, so background
		// work can post back. It then advances the looper's clock by the same duration to run
		// delayed messages.
		long end = System.currentTimeMillis() + time.toMillis();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static void shoot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, or its zero size makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
