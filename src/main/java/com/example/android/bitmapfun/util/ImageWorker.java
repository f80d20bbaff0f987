package com.example.android.bitmapfun.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.renraRix.ImageCallBack;
import com.util.Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 0;

	protected Context mContext;
	protected ImageWorkerAdapter mImageWorkerAdapter;
	protected ImageCache mImageCache;
	public Bitmap mLoadingBitmap;
	protected final ScaleType loadingScaleType = ScaleType.CENTER_INSIDE;
	private boolean mFadeInBitmap = false;
	private boolean mExitTasksEarly = false;
	public boolean isOutLine=false;
	/**
	 * At most five view-bound loads run at once. Further loads queue.
	 */
	public ExecutorService executorService=Executors.newFixedThreadPool(5);
	protected ImageWorker(Context context) {
		mContext = context;
	}
	/**
	 * 获取缓存大小 
	 * @return
	 */
	public int getCacheSize(){
		return mImageCache.getCacheSize();
	}
	/**
	 * @param imgUrl
	 * 返回图片路径
	 */
	public String getImagePath(String imgUrl){
		return mImageCache.getImagePath(imgUrl);
	}
	/**
	 * 加载图片
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 */
	public void loadImage(Object data, ImageView imageView) {
		loadImage(data, imageView, false, 0,true,false,null,0);
	}
	private int bestWidth,bestHeight;
	/**
	 * 加载图片 (适配imageview大小)
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 */
	
	public void loadImage(Object data, ImageView imageView, int bestWidth, int bestHeight) {
		// dp is converted to pixels. For example, 100 dp at density 2 gives 200 px.
		bestWidth = (int) (bestWidth*Utils.getDensity(mContext));
		bestHeight = (int) (bestHeight*Utils.getDensity(mContext));
		this.bestWidth=bestWidth;
		this.bestHeight=bestHeight;
		loadImage(data, imageView, false, 0,true,true,null,0);
	}
	public void loadImage(Object data, ImageView imageView,
			LayoutParams layoutParams, int width) {
		if(null!=imageView&&!isOutLine){
			ScaleType scaleType=imageView.getScaleType();
			imageView.setScaleType(loadingScaleType);
			if (mLoadingBitmap != null) {
				imageView.setImageBitmap(mLoadingBitmap);
			}
			startLoadImage(data, imageView, false, 0,true,false,scaleType,layoutParams,0,width);
		}
	}
	public void loadImage(Object data, ImageView imageView, int bestWidth, int bestHeight,boolean fitLoadingBitmap) {
		bestWidth = (int) (bestWidth*Utils.getDensity(mContext));
		bestHeight = (int) (bestHeight*Utils.getDensity(mContext));
		this.bestWidth=bestWidth;
		this.bestHeight=bestHeight;
		if(!fitLoadingBitmap)loadImage(data, imageView, false, 0,true,true,null,0);
		else{
			if(null!=imageView&&!isOutLine){
				// Here the placeholder is fitted to the target size with mode 0, rather than
				// simply being set.
				if (mLoadingBitmap != null) {
					setBestBitmap(mLoadingBitmap, imageView, bestWidth, bestHeight,null,0);
				}
				startLoadImage(data, imageView, false, 0,true,true,imageView.getScaleType(),null,0,0);
			}
		}
	}
	private ImageCallBack imageCallBack;
	/**
	 * 加载图片 (适配imageView大小 以及回调)
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 * @param imageCallBack
	 */
	public void loadImage(Object data, ImageView imageView, int bestWidth, int bestHeight,ImageCallBack imageCallBack) {
		bestWidth = (int) (bestWidth*Utils.getDensity(mContext));
		bestHeight = (int) (bestHeight*Utils.getDensity(mContext));
		this.bestWidth=bestWidth;
		this.bestHeight=bestHeight;
		this.imageCallBack=imageCallBack;
		loadImage(data, imageView, false, 0,true,true,null,0);
	}
	
	
	
	/**
	 * 不进行压缩 加载图片
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 */
	public void loadImageNoCompress(Object data, ImageView imageView) {
		loadImage(data, imageView, false, 0,false,false,null,0);
	}
	/**
	 * 不进行压缩  加载图片 回调
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 * @param imageCallBack
	 */
	public void loadImageNoCompress(Object data, ImageView imageView,ImageCallBack imageCallBack, int index) {
		this.imageCallBack=imageCallBack;
		loadImage(data, imageView, false, index,false,false,null,0);
	}
	/**
	 * 进行压缩 加载图片 回调
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 * @param imageCallBack
	 */
	public void loadImage(Object data, ImageView imageView,ImageCallBack imageCallBack, int index) {
		this.imageCallBack=imageCallBack;
		loadImage(data, imageView, false, index,true,false,null,0);
	}
	/**
	 * 进行压缩 可切圆 加载图片 回调 
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 * @param imageCallBack
	 */
	public void loadImage(Object data, ImageView imageView,ImageCallBack imageCallBack, int index,boolean isCircle) {
		this.imageCallBack=imageCallBack;
		loadImage(data, imageView, isCircle, index,true,false,null,0);
	}
	/**
	 * 进行压缩 可切圆 加载图片
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 */
	public void loadImage(Object data, ImageView imageView, boolean isCircle) {
		loadImage(data, imageView, isCircle, 0,true,false,null,0);
	}

	/**
	 * 加载图片
	 * 
	 * @param data
	 *            要处理的路径或图片
	 * @param imageView
	 *            要使用的ImageView
	 * @param isCircle
	 *            是否切圆
	 */
	public void loadImage(Object data, ImageView imageView, boolean isCircle,
			int index,boolean isCompress,boolean isBestSize,LayoutParams layoutParams,int mode) {
		if(null!=imageView&&!isOutLine){
			// The caller's scale type is saved before the placeholder switches the view to
			// CENTER_INSIDE. It is restored when the real bitmap is applied.
			ScaleType scaleType=imageView.getScaleType();
			imageView.setScaleType(loadingScaleType);
			if (mLoadingBitmap != null) {
				imageView.setImageBitmap(mLoadingBitmap);
			}
			startLoadImage(data, imageView, isCircle, index,isCompress,isBestSize,scaleType,layoutParams,mode,0);
		}
		
		// The callback belongs to this load only; its task has taken it.
		imageCallBack=null;
	}
   public void startLoadImage(Object data, ImageView imageView, boolean isCircle,
			int index,boolean isCompress,boolean isBestSize,ScaleType scaleType,LayoutParams layoutParams,int mode,int width){
	   if (data == null||String.valueOf(data).equals("")) {
			return;
		}
	   // Relative paths get the image base URL in front. The full string is then the key for the
	   // cache and for task matching.
	   if(!String.valueOf(data).contains("http")){
		   data = ContentUtils.BASE_URL_IMAGE + String.valueOf(data);
	   }
	   if(String.valueOf(data).equals("")||data==null)return ;
		Bitmap bitmap = null;
		// The memory cache is only checked for compressed loads. Uncompressed loads always go
		// through a task.
		if (isCompress&&mImageCache != null) {
			 bitmap = mImageCache
					.getBitmapFromMemCache(String.valueOf(data));
		}

		if (bitmap != null&&isCompress) {
			setImageBitmap(imageView, mImageCache
					.getBitmapFromMemCache(String.valueOf(data)), isCircle,
					index,isBestSize,scaleType,layoutParams,mode,width,imageCallBack);
		} else if (cancelPotentialWork(data, imageView)) {
			// The placeholder drawable carries a weak reference to the task. It is set on the view
			// before the task starts, so that getAttachedImageView and cancelPotentialWork can
			// find the task through the view. A second load on the same view replaces this
			// drawable, and the older task then stops matching.
			Bitmap circleLoadingBitmap = mLoadingBitmap;
			if (isCircle)
				circleLoadingBitmap = toRoundBitmap(mLoadingBitmap);
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
					isCircle, index,isCompress,isBestSize,scaleType,layoutParams,mode,width);
			task.data = data;
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(),
					circleLoadingBitmap, task);
			imageView.setImageDrawable(asyncDrawable);
			task.executeOnExecutor(executorService, data);
		}
	}

	/**
	 * 根据imgurl 获取 图片
	 * 
	 * @param imgUrl
	 * @param imageCallBack
	 *  
	 */
	public void getBitmapForUrl(String imgUrl,
			ImageCallBack imageCallBack,int index) {
		if (imgUrl == null || "".equals(imgUrl))
			return;
		this.imageCallBack=imageCallBack;
		if(!imgUrl.contains("http")){
			   imgUrl = ContentUtils.BASE_URL_IMAGE + imgUrl;
		   }
		
		Bitmap bitmap = null;
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromMemCache(imgUrl);
		}
		if (bitmap != null) {
			if(imageCallBack!=null)imageCallBack.onSuccessCallBack(bitmap,index);
		} else {
			BitmapWorkerTask2 task2 = new BitmapWorkerTask2(index);
			// execute() uses AsyncTask's default executor, not the five-thread pool used for view
			// loads.
			task2.execute(imgUrl);
		}
		this.imageCallBack=null;
	}

	/**
	 * 设置适配器 以编号加载图片
	 * 
	 * @param num
	 * @param imageView
	 */
	public void loadImage(int num, ImageView imageView) {
		// Index-based loading needs setAdapter to be called first.
		if (mImageWorkerAdapter == null) {
			throw new NullPointerException(
					"Data not set, must call setAdapter() first.");
		}
		loadImage(mImageWorkerAdapter.getItem(num), imageView);
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * 处理图片逻辑 缩放jpg图片
	 * 
	 * @param data
	 *            图片路径
	 * @param isCompress
	 * @return 缩放 图片
	 */
	protected abstract Bitmap processBitmap(Object data, boolean isCompress);

	/**
	 * Cancels any pending work attached to the provided ImageView.
	 * 
	 * @param imageView
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			// cancel(true) may interrupt the worker thread while it is fetching.
			bitmapWorkerTask.cancel(true);
		}
	}

	/**
	 * Returns false when the view is already loading the same data, so no duplicate task starts.
	 * Any other pending task on the view is cancelled and true is returned. The data compared is
	 * the full URL, after the base prefix has been added.
	 */
	public static boolean cancelPotentialWork(Object data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final Object bitmapData = bitmapWorkerTask.data;
			if (bitmapData == null || !bitmapData.equals(data)) {
				bitmapWorkerTask.cancel(true);
				Log.d(TAG, "cancelPotentialWork - cancelled work for " + data);
			} else {
				return false;
			}
		}
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	// mode 表示  适配内容的 类别  0===按宽高中较大比例缩放并居中 1===按照宽度等比缩放  2 ====按照高度等比缩放
	public void setBestBitmap(Bitmap bitmap, ImageView imageView,int width,int height,
			LayoutParams layoutParams,int mode) {
		if (bitmap == null || imageView == null)
			return;
		// Mode 0 example: a 200x100 bitmap in a 100x100 view gives scaleX 0.5 and scaleY 1.0.
		// Scale becomes 1.0, dx = (100 - 200) * 0.5 = -50, and dy = 0. The bitmap fills the view
		// and the overflow is cropped evenly on both sides. Any other mode leaves scale at 1 with
		// no translation.
		float scaleX = width / (float) bitmap.getWidth();
		float scaleY = height / (float) bitmap.getHeight();
		float scale = 1.0f;
		float dx = 0.0f;
		float dy = 0.0f;
		
		if(mode==0){
			if (scaleX > scaleY)
				scale = scaleX;
			else
				scale = scaleY;     
			dx = (width - bitmap.getWidth() * scale) * 0.5f;
			dy = (height - bitmap.getHeight() * scale) * 0.5f;	
		}else
		if(mode==1){
			scale=scaleX;
			dx = (width - bitmap.getWidth() * scale) * 0.5f;
			dy = 0;
		}else if(mode==2){
			scale=scaleY;
			dx = 0;
			dy = (height - bitmap.getHeight() * scale) * 0.5f;
		}
		// When layoutParams are given, the view is resized to the scaled bitmap, so any overflow
		// from mode 0 is not clipped and the bitmap is drawn from the view's top left.
		if(layoutParams!=null){
			layoutParams.width=(int) (bitmap.getWidth()*scale);
			layoutParams.height=(int) (bitmap.getHeight()*scale);
			dx = 0;
			dy = 0;
			imageView.setLayoutParams(layoutParams);
		}
		Matrix matrix = new Matrix();
		imageView.setScaleType(ScaleType.MATRIX);
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);
		imageView.setImageBitmap(bitmap);
	}
	public void setBestImageViewSize(int width,Bitmap bitmap,LayoutParams params,ImageView imageView){
		if(bitmap==null)return;
		// Density appears in both terms and largely cancels. Only the bitmap's aspect ratio sets
		// the height. Example: width 300 with a 100x50 bitmap at density 2 gives 300 / 200 * 100 =
		// 150. params must be non-null.
		int pixHeight=(int) (bitmap.getHeight() *mContext.getResources().getDisplayMetrics().density);
		int pixWidth=(int) (bitmap.getWidth()*mContext.getResources().getDisplayMetrics().density);
		params.height=(int) ((float)width/(float)pixWidth*pixHeight);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
	}
	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean isCircle, int index,boolean isBestSize,ScaleType scaleType,LayoutParams layoutParams,int mode,
			int width,ImageCallBack imageCallBack) {
		// The callback runs before the view check, so it still fires when the view is null or
		// detached. It is the callback of the load that asked for this bitmap, or null.
		if(imageCallBack!=null)imageCallBack.onSuccessCallBack(bitmap, index);
		if (imageView != null) {
			if(layoutParams!=null){
				 setBestImageViewSize(width, bitmap, layoutParams, imageView);
			}else
			if(isBestSize){
				// bestWidth and bestHeight are instance fields read when the bitmap arrives, not
				// when the load starts. A later call with other sizes also changes them for loads
				// still in flight.
				setBestBitmap(bitmap, imageView, bestWidth, bestHeight,layoutParams,mode);				
			}else{
				if (isCircle)
					bitmap = toRoundBitmap(bitmap);
				imageView.setScaleType(scaleType);
				// With fade-in, the loading bitmap sits in the background behind a transition from
				// transparent to the result. FADE_IN_TIME is 0, so the transition completes at
				// once.
				if (mFadeInBitmap) {
					final TransitionDrawable td = new TransitionDrawable(
							new Drawable[] {
									new ColorDrawable(Color.TRANSPARENT),
									new BitmapDrawable(mContext.getResources(), bitmap) });
					imageView.setBackgroundDrawable(
							new BitmapDrawable(mContext.getResources(), mLoadingBitmap));
					imageView.setImageDrawable(td);
					td.startTransition(FADE_IN_TIME);
			   } else {
				   if(imageView.getScaleType()!=scaleType)imageView.setScaleType(scaleType);
					imageView.setImageBitmap(bitmap);
			   }
			}
		}
	}

	/**
	 * 在设置适配器的情况下使用
	 */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);
		public abstract int getSize();
	}

	/**
	 * The actual AsyncTask that will asynchronously process the image.
	 */
	private class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private final WeakReference<ImageView> imageViewReference;
		private boolean isCircle;
		private int index;
		private boolean isCompress;
		private boolean isBestSize;
		private ScaleType scaleType;
		private LayoutParams layoutParams;
		private int mode;
		private int width;
		private ImageCallBack imageCallBack = ImageWorker.this.imageCallBack;

		public BitmapWorkerTask(ImageView imageView, boolean isCircle,
				int index,boolean isCompress,boolean isBestSize,ScaleType scaleType,LayoutParams layoutParams,int mode,int width) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.isCircle = isCircle;
			this.index = index;
			this.isBestSize=isBestSize;
			this.scaleType=scaleType;
			this.isCompress=isCompress;
			this.layoutParams=layoutParams;
			this.mode=mode;
			this.width=width;
		}

		/**
		 * Background processing.
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			// While isOutLine is set, tasks produce nothing. The loadImage entry points also start
			// no task.
			if(isOutLine)return null;
			data = params[0];
			final String dataString = String.valueOf(data);
			// Check the disk cache for the image            
			if (mImageCache != null && !isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString,isCompress);
			}
			// If the bitmap was not found in the cache and this task has not
			// been cancelled by
			// another thread and the ImageView that was originally bound to
			// this task is still
			// bound back to this task and our "exit early" flag is not set then
			// try and fetch the bitmap from
			// the network and add it to the cache.
			if (bitmap == null && !isCancelled() && getAttachedImageView() != null
					&& !mExitTasksEarly) {
				bitmap = processBitmap(params[0],isCompress);
			}

			// If the bitmap was processed and the image cache is available,
			// then add the processed
			// bitmap to the cache for future use. Note we don't check if the
			// task was cancelled
			// here, if it was, and the thread is still running, we may as well
			// add the processed
			// bitmap to our cache as it might be used again in the future
			if (bitmap != null && mImageCache != null&&isCompress) {
				mImageCache.addBitmapToCache(dataString, bitmap);
			}

			return bitmap;
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Results from cancelled tasks, or those finishing while exit-early is set, are
			// dropped. The cache write above has already happened.
			if (isCancelled() || mExitTasksEarly) {
				bitmap = null;
			}

			final ImageView imageView = getAttachedImageView();
			if (bitmap != null) {
				setImageBitmap(imageView, bitmap, isCircle, index,isBestSize,scaleType,layoutParams,mode,width,imageCallBack);
			}
		}

		/**
		 * Returns the ImageView associated with this task as long
		 * as the ImageView's task still points to this task as well. Returns
		 * null otherwise.
		 */
		private ImageView getAttachedImageView() {
			// A recycled view that now shows another task's drawable gives null here. The older
			// task then skips the disk lookup, the fetch and the final set, so a late result never
			// lands on a reused row.
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (this == bitmapWorkerTask) {
				return imageView;
			}

			return null;
		}
	}

	/**
	 * A task that is not bound to a view. It always loads uncompressed, never writes to the cache,
	 * and reports through the callback set when it was made.
	 */
	private class BitmapWorkerTask2 extends AsyncTask<Object, Void, Bitmap> {
		private Object data;
		private int index;
		private ImageCallBack imageCallBack = ImageWorker.this.imageCallBack;

		public BitmapWorkerTask2(int index) {
			this.index = index;
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			if(isOutLine)return null;
			data = params[0];
			final String dataString = String.valueOf(data);
			if (mImageCache != null) {
				bitmap = mImageCache.getBitmapFromDiskCache(dataString,false);
			}
			if (bitmap == null) {
				bitmap = processBitmap(params[0],false);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				if(null !=imageCallBack)imageCallBack.onSuccessCallBack(bitmap, index);
			} else {
				// On failure the callback receives the full URL that was requested.
				if(null!=imageCallBack)imageCallBack.onFailCallBack(String.valueOf(data));
			}
		}
	}

	/**
	 * The weak reference lets the task be collected once it is done, even while the view still
	 * shows this placeholder.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public void setAdapter(ImageWorkerAdapter mImageWorkerAdapter) {
		this.mImageWorkerAdapter = mImageWorkerAdapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// The output is a square with side min(width, height), cut from the centre of the longer
		// side. Example: 300x200 gives clip 50, src 50..250 x 0..200, a 200x200 output, and radius
		// 100.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
				(int) dst_bottom);
		RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		// The output is cleared to fully transparent, so the area outside the circle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// A rounded rect whose radius is half the side is a circle. Its colour only acts as an
		// opaque mask, because SRC_IN then keeps the bitmap's pixels only where the circle was
		// drawn.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		Runtime.getRuntime().gc();
		return output;
	}
}
