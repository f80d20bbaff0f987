/*
 * Drives the photo-picking flow end to end under Robolectric, with three PNG images already on the
 * device. pictures() inserts the images through MediaStore and grants image-read permission before
 * each test. The test opens TopicReleaselActivity and taps its add-image button, and pickInAlbum
 * handles the rest. pickInAlbum takes the latest dialog, taps its first option and checks that an
 * AlbumActivity was started for a result. It then builds that album from the same intent, clicks
 * the chosen grid rows and presses the done button, and hands the album's result back to the
 * activity that asked.
 */
package com.fentevel.jallalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.getImageUtil.AlbumActivity;
import com.normerix.ui.TopicReleaselActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Choosing photos: GetImageDialog → album screen → the picked paths reach the Activity that asked. */
@RunWith(RobolectricTestRunner.class)
public class PhotoChoiceTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/** Three pictures on the device, added through MediaStore; reading them is allowed. */
	@Before
	public void pictures() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 3; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// insert returns the new row's URI, and querying only its DATA column yields the file
			// path assigned to that row, which is where the image bytes have to go.
			Cursor cursor = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			File file = new File(cursor.getString(0));
			cursor.close();
			// The parent directory may not exist yet; without mkdirs the FileOutputStream
			// constructor would throw FileNotFoundException.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			// A 40×30 bitmap written as PNG gives each row a real, decodable file; the quality
			// argument of 100 has no effect for PNG.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// Permission is granted on the application's shadow after the inserts and before any test
		// builds an activity, so the album screen can read the images.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
	}

	/** Picks the album rows given on the screen the dialog opened from asker, hands the result back, returns their paths. */
	private List<Object> pickInAlbum(Activity asker, int expectedMax, int... rows) {
		// Assumes the asker has just shown its chooser dialog, because getLatestDialog returns the
		// most recently shown one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_tips_message1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(asker).getNextStartedActivityForResult();
		assertEquals(AlbumActivity.class.getName(), asked.intent.getComponent().getClassName());
		// Built from the very intent the asker sent, so the album sees the same extras, including
		// the maximum the label later shows.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, asked.intent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// Three cells, one for each image inserted by pictures().
		assertEquals(3, grid.getCount());
		List<Object> picked = new ArrayList<Object>();
		for (int row : rows) {
			// The adapter item is recorded before each click, so for rows 2 then 0 the list is
			// [item 2, item 0], in click order.
			picked.add(grid.getAdapter().getItem(row));
			// getView with a null convertView creates a fresh row to pass as the clicked view; the
			// row index is used as both position and id.
			grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
		}
		// The done button shows the picked count over the maximum; for two rows and a maximum of 3
		// it reads 完成(2/3).
		assertEquals("完成(" + rows.length + "/" + expectedMax + ")", ((Button) album.findViewById(R.id.bt)).getText().toString());
		album.findViewById(R.id.bt).performClick();
		assertTrue(album.isFinishing());
		// The result intent must carry exactly the picked items, in the same order, as the
		// char-sequence list extra named data.
		assertEquals(picked, shadowOf(album).getResultIntent().getCharSequenceArrayListExtra("data"));
		// The album's result code and intent reach the asker's onActivityResult, and idling the
		// main looper then runs anything it posted.
		shadowOf(asker).receiveResult(asked.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		ShadowLooper.idleMainLooper();
		return picked;
	}

	@Test
	public void picturesReachTheAskingActivity() {
		TopicReleaselActivity topic = Robolectric.buildActivity(TopicReleaselActivity.class).setup().get();
		LinearLayout images = (LinearLayout) topic.findViewById(R.id.queen_topic_release_addImgLayout);
		topic.findViewById(R.id.queen_topic_release_addImgBtn).performClick();
		// one child (the add button): up to 3 pictures
		pickInAlbum(topic, 3, 2, 0);
		// The add button plus the two picked pictures make three children.
		assertEquals(3, images.getChildCount());
	}
}
