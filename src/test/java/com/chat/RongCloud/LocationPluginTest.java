/*
 * One test that gives the shadow LocationManager a last known GPS fix with city and district
 * extras, then asks RongIM's location provider to start. It opens the screen that call launches
 * and confirms there. The callback must receive the coordinates and the joined city and district.
 */
package com.chat.RongCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.config.ContentUtils;
import com.fentevel.jallalix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import io.rong.imkit.RongIM;

/** The location plugin that MyApplication registers, followed to its callback. */
@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {

	@Test
	public void locationScreenAnswersThePluginsCallback() {
		Application app = RuntimeEnvironment.getApplication();
		// The database path is set to a cache directory before any screen opens.
		ContentUtils.databasepath = new File(app.getCacheDir(), "database").getPath();
		Location position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(23.13);
		position.setLongitude(113.33);
		position.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", "广州市");
		extras.putString("district", "天河区");
		position.setExtras(extras);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, position);

		// A one-element array lets the anonymous callback write a result that the test reads
		// afterwards.
		String[] answer = new String[1];
		RongIM.getLocationProvider().onStartLocation(app, new RongIM.LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(double latitude, double longitude, String address) {
				answer[0] = latitude + "," + longitude + " " + address;
			}

			@Override
			public void onFailure(String message) {
				answer[0] = "failed: " + message;
			}
		});
		// onStartLocation is expected to start SOSOLocationActivity rather than answer directly.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(SOSOLocationActivity.class.getName(), screen.getComponent().getClassName());
		SOSOLocationActivity activity = Robolectric.buildActivity(SOSOLocationActivity.class, screen).setup().get();
		activity.findViewById(R.id.defineBtn).performClick();
		// Expected text is the latitude, a comma, the longitude, a space, then city and district
		// with no separator.
		assertEquals("23.13,113.33 广州市天河区", answer[0]);
		// Confirming also finishes the location screen.
		assertTrue(activity.isFinishing());
	}
}
