package com.getImageUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.fentevel.jallalix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册：列出手机里的图片（MediaStore），最多选 MAX_COUNT 张，完成后把路径列表放在 extra "data" 返回。
 */
public class AlbumActivity extends Activity {

	static final String MAX_COUNT = "maxCount";

	private final List<String> paths = new ArrayList<String>();
	private final ArrayList<CharSequence> selected = new ArrayList<CharSequence>();
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(60);
	private int maxCount;
	private Button doneBtn;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_activity_image_grid);
		maxCount = getIntent().getIntExtra(MAX_COUNT, 1);
		doneBtn = (Button) findViewById(R.id.bt);
		showCount();
		findViewById(R.id.back_imageid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putCharSequenceArrayListExtra("data", selected);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(AlbumActivity.this).inflate(R.layout.album_item_image_bucket, parent, false);
				}
				String path = paths.get(position);
				Bitmap bitmap = thumbnails.get(path);
				if (bitmap == null) {
					bitmap = ChoosePhoto.decode(path, 200);
					if (bitmap != null) {
						thumbnails.put(path, bitmap);
					}
				}
				((ImageView) convertView.findViewById(R.id.image)).setImageBitmap(bitmap);
				convertView.findViewById(R.id.isselected).setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() < maxCount) {
					selected.add(path);
				} else {
					Toast.makeText(AlbumActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, 1);
		} else {
			loadPictures();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		loadPictures();
	}

	/** 手机里的图片，新的在前 */
	private void loadPictures() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		doneBtn.setText("完成(" + selected.size() + "/" + maxCount + ")");
	}
}
