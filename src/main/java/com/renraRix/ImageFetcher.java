/*
 * Loads images over Volley into ImageViews and lays them out in one of several ways. Most public
 * overloads fill in defaults and pass to the ten-argument loadImage, which skips a null view or
 * offline mode, and startLoadImage then turns the data into a URL, shows the loading bitmap and
 * sends the request. The listener built by getImageListener carries every layout choice plus the
 * callback, and on success setImageBitmap picks view resizing, matrix fitting, or plain display
 * with an optional circle crop and fade. The callback field is shared state: an overload sets it
 * just before a load, the listener copies it, and the ten-argument loadImage clears it.
 */
package com.renraRix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.BitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.example.android.bitmapfun.util.ContentUtils;

import jallalix.lib.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 0;
	protected Context mContext;
	private RequestQueue mQueue;
	/**
	 * 加载ImageAdapter
	 */
	protected ImageWorkerAdapter mImageWorkerAdapter;
	/**
	 * 默认图片
	 */
	public Bitmap mLoadingBitmap;
	/**
	 * 等比例显示
	 */
	protected final ImageView.ScaleType loadingScaleType = ImageView.ScaleType.CENTER_INSIDE;
	/**
	 * 没加载的默认图片
	 */
	private int loadingRes = R.drawable.nopicture;
	/**
	 * When true, images shown on the plain path fade in over the loading bitmap.
	 */
	private boolean mFadeInBitmap = false;// 是否动画
	private boolean mExitTasksEarly = false;

	/**
	 * When true, every loadImage call returns before anything is shown or requested.
	 */
	public boolean isOutLine = false;
	/**
	 * 回调
	 */
	private ImageCallBack imageCallBack;

	/**
	 * Reads the density of the default display, so the context must be an Activity or the cast
	 * throws. It turns dp sizes into pixels: 100 at density 1.5 gives 150.
	 */
	public static float getDensity(Context context) {
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		return metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	}

	/**
	 * One Volley request queue is created per fetcher, and every request from this instance goes
	 * through it.
	 */
	public ImageFetcher(Context context) {
		this.mContext = context;
		mQueue = Volley.newRequestQueue(context);
	}

	public void loadImage(Object data, ImageView imageView) {
		loadImage(data, imageView, false, 0, true, false, null, 0, 0, 0);
	}

	/**
	 * Sizes are in dp and are turned into pixels, and the image is then fitted by matrix mode 0,
	 * which fills the box and crops the overflow evenly.
	 */
	public void loadImage(Object data, ImageView imageView, int bestWidth,
			int bestHeight) {
		loadImage(data, imageView, false, 0, true, true, null, 0, (int) (bestWidth * getDensity(mContext)), (int) (bestHeight * getDensity(mContext)));
	}

	/**
	 * Resizes the view so its height follows the image's aspect ratio at the given width, through
	 * setBestImageViewSize.
	 */
	public void loadImage(Object data, ImageView imageView,
			LayoutParams layoutParams, int width) {
		if (imageView != null) {
			if (isOutLine) {
				return;
			}
			ScaleType scaleType = imageView.getScaleType();
			imageView.setScaleType(loadingScaleType);
			if (mLoadingBitmap != null) {
				imageView.setImageBitmap(mLoadingBitmap);
			}
			startLoadImage(data, imageView, false, 0, true, false, scaleType,
					layoutParams, 0, width, 0, 0);
		}
	}

	public void loadImage(Object data, ImageView imageView, int bestWidth,
			int bestHeight, boolean fitLoadingBitmap) {

		int pixelWidth = (int) (bestWidth * getDensity(mContext));
		int pixelHeight = (int) (bestHeight * getDensity(mContext));

		// When fitLoadingBitmap is true, the loading bitmap is first fitted into the same pixel
		// box before the request starts.
		if (!fitLoadingBitmap) {
			loadImage(data, imageView, false, 0, true, true, null, 0, pixelWidth, pixelHeight);
		} else {
			if (imageView != null) {

				if (isOutLine) {
					return;
				}

				if (mLoadingBitmap != null) {
					setBestBitmap(mLoadingBitmap, imageView, pixelWidth,
							pixelHeight, null, 0);
				}
				startLoadImage(data, imageView, false, 0, true, true,
						imageView.getScaleType(), null, 0, 0, pixelWidth,
						pixelHeight);
			}
		}

	}

	public void loadImage(Object data, ImageView imageView, int bestWidth,
			int bestHeight, ImageCallBack imageCallBack) {

		int pixelWidth = (int) (bestWidth * getDensity(mContext));
		int pixelHeight = (int) (bestHeight * getDensity(mContext));

		// The callback is stored on the fetcher until the load below takes it into its listener;
		// later loads do not change it.
		this.imageCallBack = imageCallBack;

		loadImage(data, imageView, false, 0, true, true, null, 0, pixelWidth,
				pixelHeight);
	}

	public void loadImageNoCompress(Object data, ImageView imageView) {
		loadImage(data, imageView, false, 0, false, false, null, 0, 0, 0);
	}

	/**
	 * The index is handed back to the callback along with the bitmap, so the caller can tell which
	 * request finished.
	 */
	public void loadImageNoCompress(Object data, ImageView imageView,
			ImageCallBack imageCallBack, int index) {
		this.imageCallBack = imageCallBack;
		loadImage(data, imageView, false, index, false, false, null, 0, 0, 0);
	}

	public void loadImage(Object data, ImageView imageView,
			ImageCallBack imageCallBack, int index) {
		this.imageCallBack = imageCallBack;
		loadImage(data, imageView, false, index, true, false, null, 0, 0, 0);
	}

	public void loadImage(Object data, ImageView imageView,
			ImageCallBack imageCallBack, int index, boolean isCircle) {
		this.imageCallBack = imageCallBack;
		loadImage(data, imageView, isCircle, index, true, false, null, 0, 0, 0);
	}

	public void loadImage(Object data, ImageView imageView, boolean isCircle) {
		loadImage(data, imageView, isCircle, 0, true, false, null, 0, 0, 0);
	}

	/**
	 * 加载图片, ImageView为空或离线时不加载
	 * 
	 * @param data
	 * @param imageView
	 * @param isCircle
	 */
	public void loadImage(Object data, ImageView imageView, boolean isCircle,
			int index, boolean isCompress, final boolean isBestSize,
			final LayoutParams layoutParams, final int mode,
			final int bestWidth, final int bestHeight) {
		if (imageView != null) {
			if (isOutLine) {
				return;
			}
			ScaleType scaleType = imageView.getScaleType();
			startLoadImage(data, imageView, isCircle, index, isCompress,
					isBestSize, scaleType, layoutParams, mode, 0, bestWidth,
					bestHeight);
		}
		// Cleared after the listener has copied it, so a later load that sets no callback is not
		// reported to this one.
		imageCallBack = null;
	}

	public void startLoadImage(Object data, final ImageView imageView,
			final boolean isCircle, final int index, boolean isCompress,
			final boolean isBestSize, final ScaleType scaleType,
			final LayoutParams layoutParams, final int mode, final int width,
			final int bestWidth, final int bestHeight) {
		// Null data, or data whose text is empty, does nothing, and the view keeps its current
		// image.
		if (data == null || String.valueOf(data).equals("")) {
			return;
		}
		String url = "";
		// Data containing "http" anywhere is taken as a full URL, and anything else is treated as
		// a path under ContentUtils.BASE_URL_IMAGE.
		if (String.valueOf(data).contains("http")) {
			url = String.valueOf(data);
		} else {
			url = ContentUtils.BASE_URL_IMAGE + String.valueOf(data);
		}

		if (url.equals("") || url == null) {
			return;
		}

		// While the request runs, the loading bitmap is shown centered inside the view. With no
		// loading bitmap, the view keeps what it had.
		if (mLoadingBitmap != null) {
			imageView.setScaleType(loadingScaleType);
			imageView.setImageBitmap(mLoadingBitmap);
		}

		ImageListener listener = getImageListener(imageView, loadingRes,
				loadingRes, isCircle, index, isBestSize, scaleType,
				layoutParams, mode, width, bestWidth, bestHeight);

		// A new ImageLoader and BitmapCache are built for each request over the shared queue.
		ImageLoader imageLoader = new ImageLoader(mQueue, new BitmapCache(
				mContext));

		imageLoader.get(url, listener);
	}

	public ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId,
			final boolean isCircle, final int index,
			final boolean isBestSize, final ScaleType scaleType,
			final LayoutParams layoutParams, final int mode, final int width,
			final int bestWidth, final int bestHeight) {
		// The callback is read when the listener is built, so clearing the field afterwards does
		// not affect this request.
		final ImageCallBack imageCallBack = this.imageCallBack;
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Both resource ids are loadingRes here, and a zero id leaves the view unchanged.
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Volley can answer first with a null bitmap when the image is not ready yet. The
				// default resource is shown until the real response arrives.
				if (response.getBitmap() != null) {
					setImageBitmap(view, response.getBitmap(), isCircle, index,
							isBestSize, scaleType, layoutParams, mode, width,
							bestWidth, bestHeight, imageCallBack);
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}

	/**
	 * Adapter
	 * 
	 * @param num
	 * @param imageView
	 */
	public void loadImage(int num, ImageView imageView) {
		// setAdapter must be called before loading by position.
		if (mImageWorkerAdapter == null) {
			throw new NullPointerException(
					"Data not set, must call setAdapter() first.");
		}
		Object data = mImageWorkerAdapter.getItem(num);
		loadImage(data, imageView);
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	/**
	 * The resource also becomes the default and error image used by listeners built after this
	 * call.
	 */
	public void setLoadingImage(int resId) {
		loadingRes = resId;
		mLoadingBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				resId);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		mExitTasksEarly = exitTasksEarly;
	}

	/**
	 * 图片处理
	 * 
	 * @param bitmap
	 * @param imageView
	 */
	public void setBestBitmap(Bitmap bitmap, ImageView imageView,
			int bestWidth, int bestHeight, LayoutParams layoutParams, int mode) {
		if (bitmap != null && imageView != null) {
			// Each scale is the ratio of the target size to the bitmap size on one axis.
			float wScale = ((float) bestWidth) / bitmap.getWidth();
			float hScale = ((float) bestHeight) / bitmap.getHeight();
			float bestScale = 1.0f;
			float dy = 0;
			float dx = 0;
			// Mode 0 takes the larger scale so the image covers the box and centers the overflow.
			// For example, a 200x100 bitmap into 100x100 gives scales 0.5 and 1.0, so the scale is
			// 1.0, dx is -50 and dy is 0, cutting 50 px from each side. Mode 1 fits the width and
			// keeps the top edge, mode 2 fits the height and keeps the left edge, and any other
			// mode draws at scale 1 from the top left.
			if (mode == 0) {
				bestScale = wScale > hScale ? wScale : hScale;
				dy = (bestHeight - bestScale * bitmap.getHeight()) / 2;
				dx = (bestWidth - bestScale * bitmap.getWidth()) / 2;
			} else if (mode == 1) {
				bestScale = wScale;
				dy = 0;
				dx = (bestWidth - bestScale * bitmap.getWidth()) / 2;
			} else if (mode == 2) {
				bestScale = hScale;
				dy = (bestHeight - bestScale * bitmap.getHeight()) / 2;
				dx = 0;
			}
			// When layout params are given, the view is resized to the scaled image size, so no
			// part of the image is cut off by the view and the image is drawn from its top left.
			if (layoutParams != null) {
				layoutParams.width = (int) (bestScale * bitmap.getWidth());
				layoutParams.height = (int) (bestScale * bitmap.getHeight());
				dx = 0;
				dy = 0;
				imageView.setLayoutParams(layoutParams);
			}
			Matrix imgMatrix = new Matrix();
			// The MATRIX scale type is required for setImageMatrix to take effect. The scale is
			// applied before the translation, so dx and dy are in view pixels.
			imageView.setScaleType(ScaleType.MATRIX);
			imgMatrix.postScale(bestScale, bestScale);
			imgMatrix.postTranslate(dx, dy);
			imageView.setImageMatrix(imgMatrix);
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * Keeps the bitmap's aspect ratio at the given width, since both sides are multiplied by
	 * density and the density cancels out in the ratio. For example, width 300 and a 200x100
	 * bitmap at density 2 give 400 and 200, so the height is 0.75 times 200, which is 150. FIT_XY
	 * then stretches the image to exactly that box.
	 */
	public void setBestImageViewSize(int width, Bitmap bitmap,
			LayoutParams params, ImageView imageView) {
		if (bitmap != null) {
			int nBmpHeight = (int) (bitmap.getHeight() * mContext
					.getResources().getDisplayMetrics().density);
			int nBmpWidth = (int) (bitmap.getWidth() * mContext.getResources()
					.getDisplayMetrics().density);
			int height = (int) ((((float) width) / (float) nBmpWidth) * nBmpHeight);
			params.height = height;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageView.setImageBitmap(bitmap);
		}
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap,
			boolean isCircle, int index, boolean isBestSize,
			ScaleType scaleType, LayoutParams layoutParams, int mode,
			int width, int bestWidth, int bestHeight, ImageCallBack imageCallBack) {
		// The callback gets the bitmap before any circle crop.
		if (imageCallBack != null) {
			imageCallBack.onSuccessCallBack(bitmap, index);
		}

		if (imageView != null) {
			// Layout params take precedence over best-size fitting, and circle cropping and
			// fade-in apply only on the plain path.
			if (layoutParams != null) {
				setBestImageViewSize(width, bitmap, layoutParams, imageView);
			} else if (isBestSize) {
				setBestBitmap(bitmap, imageView, bestWidth, bestHeight,
						layoutParams, mode);
			} else {
				if (isCircle) {
					bitmap = toRoundBitmap(bitmap);
				}
				imageView.setScaleType(scaleType);
				if (mFadeInBitmap) {
					// The loading bitmap becomes the background, and the new image fades in over
					// it starting from transparent.
					final TransitionDrawable td = new TransitionDrawable(
							new Drawable[] {
									new ColorDrawable(
											Color.TRANSPARENT),
									new BitmapDrawable(
											mContext.getResources(), bitmap) });
					imageView
							.setBackgroundDrawable(new BitmapDrawable(
									mContext.getResources(), mLoadingBitmap));
					imageView.setImageDrawable(td);
					td.startTransition(FADE_IN_TIME);
				} else {
					if (imageView.getScaleType() != scaleType)
						imageView.setScaleType(scaleType);
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * 设置Adapter
	 * 
	 * @param adapter
	 */
	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	/**
	 * 取得Adapter
	 * 
	 * @return
	 */
	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	/**
	 * ImageAdapter抽象类, 必须继承
	 * 
	 */
	public static abstract class ImageWorkerAdapter {
		/**
		 * 获取Count
		 * 
		 * @return
		 */
		public abstract int getSize();

		/**
		 * 获取Itemt
		 * 
		 * @param num
		 * @return
		 */
		public abstract Object getItem(int num);

	}

	/**
	 * 转成圆的Bitmap
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// The source is cropped to a centered square on its shorter side. For example, 300x200
		// gives clip 50, a source rect from 50 to 250 across and 0 to 200 down, and a 200x200
		// output. A corner radius of half the side turns the rounded rect into a circle, and
		// because roundPx uses integer division, a side of 201 gives 100.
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

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// The output starts fully transparent, and the circle is drawn first as a mask.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the circle was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		System.gc();

		return output;
	}

	public ExecutorService executorService = Executors.newFixedThreadPool(2);

}
