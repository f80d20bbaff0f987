package com.fentevel.jallalix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.android.bitmapfun.util.ContentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stub.backend.BackendServer;

/**
 * The start (not a test of the normal run): starts the backend stand-in, points the app at it,
 * launches the manifest's launcher activity, follows the screens it opens and writes a PNG of each
 * to target/screens/. Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0);
		ContentUtils.BASE_URL = ContentUtils.BASE_URL_IMAGE = server.baseUrl();
		File screens = new File("target/screens");
		screens.mkdirs();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Intent next = launch;
			for (int step = 1; next != null && step <= 5; step++) {
				ComponentName component = next.getComponent();
				System.out.println("[start] screen " + step + ": " + component.getClassName());
				Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, next).setup().get();
				settle(Duration.ofMillis(500));
				shoot(activity, new File(screens, step + "-" + type.getSimpleName() + ".png"));
				next = Shadows.shadowOf(activity).getNextStartedActivity();
				if (next == null) {
					settle(Duration.ofSeconds(3));
					next = Shadows.shadowOf(activity).getNextStartedActivity();
				}
				System.out.println("[start] it fired: " + next);
			}
		} finally {
			server.stop();
		}
	}

	private static void settle(Duration time) throws InterruptedException {
		long end = System.currentTimeMillis() + time.toMillis();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static void shoot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
