/*
 * Shows a full-screen pager of images whose URLs come from the intent's "data" string array,
 * opening at the "position" extra. Each page inflates an ImageControl, loads its image
 * uncompressed through one shared ImageFetcher and forwards raw touch events to it. The close
 * button, the back key and an ImageControl close signal all end in closeActivity, and the close
 * signal is posted through the handler.
 */
package com.renraRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.renraRix.ImageControl.ICustomMethod;
import com.fentevel.jallalix.R;

/**
 * 
 * 放大Activity
 * 
 */
public class ZoomImageActivity extends Activity {
	
	/**
	 * Data
	 */
	private CustomViewPager mViewPager;
	private String[] imageUrls;
	private Button closeBtn;
	private ImageFetcher mImageFetcher;
	private int position;
	
	
	/**
	 * Created on the main thread, so a close signal from ImageControl runs closeActivity there.
	 * The message content is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			closeActivity();
		}
	};
	
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_zoom_layout);

		imageUrls = getIntent().getStringArrayExtra("data");
		position = getIntent().getIntExtra("position", 0);
		mImageFetcher = new ImageFetcher(this);
		// Resolves to the Bitmap overload and clears the loading bitmap, so no placeholder bitmap
		// is set before each page loads.
		mImageFetcher.setLoadingImage(null);
		init();
	}
	private void init() {
		closeBtn = (Button) findViewById(R.id.zoom_layout_clost_btn);
		mViewPager = (CustomViewPager) findViewById(R.id.browse_largerImamge_viewPagerId);
		mViewPager.setAdapter(new ViewPagerAdapter() );
		mViewPager.setCurrentItem(position);
		
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}
	
	
	
	/**
	 * viewpager适配器
	 *
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// A missing array gives an empty pager.
			return imageUrls != null ? imageUrls.length : 0;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.base_zoom_layout_item, null);
			ImageControl imgControl = (ImageControl) view.findViewById(R.id.zoom_imageId);
			mImageFetcher.loadImageNoCompress(imageUrls[position], imgControl);
			imgControl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			initImageView(imgControl);
			
			// Each page gets its own listener bound to that page's ImageControl.
			TouchListener touchListener = new TouchListener(imgControl);
			imgControl.setOnTouchListener(touchListener);
			
			
			try {
				container.addView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned from instantiateItem is the page view itself.
			return view == object;
		}
	}
	/**
	 * 触碰监听,矩阵变化
	 *
	 */
	private class TouchListener implements OnTouchListener{
		
		private ImageControl imgControl;
		
		public TouchListener(ImageControl imageView){
			this.imgControl = imageView;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Masking drops the pointer index bits, so a second finger's down and up events match
			// the POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				imgControl.mouseDown(event);
				break;
			case MotionEvent.ACTION_UP:
				imgControl.mouseUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				imgControl.mouseMove(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				imgControl.mousePointDown(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				imgControl.mousePointUp(event);
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
		
	}
	/**
	 * 初始化ImageView
	 * @param imgControl
	 */
	private void initImageView(ImageControl imgControl){
		imgControl.imageInit(new ICustomMethod() {
			@Override
			public void customMethod(Boolean isClose) {
				if(isClose){
					handler.sendEmptyMessage(1);
				}
			}
		});
	}
	
	/**
	 * 关闭activity
	 */
	private void closeActivity(){
		finish();
		// Called right after finish so the exit uses the zoom-out animation.
		overridePendingTransition(R.anim.normal, R.anim.zoomimage_out);
	}
	
}
