/*
 * An ImageView that shows a bitmap fitted and centred on the display, then lets the user drag it
 * with one finger, pinch it with two, tap once for a callback and double tap to step the zoom. A
 * caller feeds touch events into mouseDown, mousePointDown, mouseMove, mousePointUp and mouseUp.
 * Those calls only work after setImageBitmap has built the matrices and midPoint. At finger down,
 * imgMatrix, the live transform, is copied into currentMatrix, and each move rebuilds imgMatrix
 * from that copy. Heights track zoom: bestHeight is the fitted height, baseH the height at gesture
 * start, and currentH the latest height. While isAnimationStart is set, drags and pinches are
 * ignored.
 */
package com.renraRix;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class ImageControl extends ImageView {

	/**
	 * Stays null until setImageBitmap runs, which is why mouseDown checks it before copying.
	 */
	Matrix imgMatrix = null;
	/**
	 * Pixel threshold. Fingers closer than this start no zoom, and a change in finger distance
	 * smaller than this is ignored.
	 */
	private final int DOUBLE_POINT_DISTANCE = 10;
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;

	/**
	 * Set to DRAG by mouseDown, to ZOOM or NONE by mousePointDown, and back to NONE by either up
	 * handler.
	 */
	private int mode = NONE;
	private float downX;// 按下的x轴坐标
	private float downY;// 按下的y轴坐标
	float startDistance;// 两指的起始距离
	float endDistance;// 两指滑动中的距离
	float primaryW; // 图片初始化的宽
	float primaryH; // 图片初始化的长
	private Matrix currentMatrix;// 当前图片的Matrix
	private Rect rect;// 保存图片的矩形
	/**
	 * Set by each drag move. It is cleared by setTranslateAnimation and by a double tap, and
	 * mouseUp needs it before it starts the recentring animation.
	 */
	private boolean hasTranslated;
	/**
	 * True from an animator's start until its end or cancel. While true, translate, changeSize and
	 * resetBest do nothing.
	 */
	private boolean isAnimationStart;
	boolean isChanging;
	private float left; // 绘制时图片左上角的位置
	private float top;
	private float right;
	private float bottom;
	private PointF startPoint; // 用来记录拖动过程中起始点的坐标值
	float bigScale = 3; // 缩放的比例
	float currentScale; // 当前的比例
	/**
	 * True when a pinch leaves the height at or below bestHeight, so mouseUp snaps back to the
	 * fitted size.
	 */
	private boolean isSmall; // 用来判断是不是比屏幕小
	private boolean isBig;
	/**
	 * Set once the height passes contentH, and it blocks the drag recentring in mouseUp. Only
	 * resetBest, resetMaxSize and clickChangeSize clear it.
	 */
	private boolean isLarger;
	/**
	 * Centre of the display, not of the view. Every scale uses it as the pivot.
	 */
	private PointF midPoint; // 屏幕的中点位置
	/**
	 * Static, so all instances share it, and each init refills it.
	 */
	private static DisplayMetrics dm;
	float baseH;
	float bestHeight;
	float contentW; // 屏幕显示图片的宽
	float contentH;
	float currentH;
	float bestScale;
	float subX;
	float subY;
	int tapCount;
	/**
	 * lastClickTime is the time of the previous mouseUp and is used for double taps.
	 * lastClickTime2 is the time of the last mouseDown and is used for press length.
	 */
	long lastClickTime = 0, lastClickTime2 = 0;
	Bitmap primaryBitmap = null;
	private int doubleTapCount;
	private Context context;
	ICustomMethod mCustomMethod = null;

	/**
	 * customMethod(true) is called for a confirmed single tap, on a background thread.
	 */
	public interface ICustomMethod{
		public void customMethod(Boolean isSingleClick);
	}
	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		startPoint = new PointF();
		this.context = context;
		init();
	}

	public ImageControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		startPoint = new PointF();
		init();
	}

	public ImageControl(Context context) {
		super(context);
		this.context = context;
		startPoint = new PointF();
		init();

	}

	/**
	 * The context must be an Activity, or the cast throws a ClassCastException.
	 */
	private void init() {
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
	}

	@Override
	public void setImageResource(int resId) {
		setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		primaryBitmap = bm;

		midPoint = mid();
		primaryW = primaryBitmap.getWidth();
		primaryH = primaryBitmap.getHeight();
		contentW = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		contentH = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
		float scaleW = contentW / primaryW; // 横坐标比例
		float scaleH = contentH / primaryH; // 纵坐标比例
		float scale;
		if (scaleW < scaleH) {
			scale = scaleW;
		} else {
			scale = scaleH;
		}

		bestScale = scale;
		imgMatrix = new Matrix();
		currentMatrix = new Matrix();
		// 居中所需的偏移量
		subX = (contentW - primaryW * scale) / 2;
		subY = (contentH - primaryH * scale) / 2;
		setScaleType(ScaleType.MATRIX);

		// Scale is applied before translate, so subX and subY are screen pixels.
		imgMatrix.postScale(scale, scale);
		imgMatrix.postTranslate(subX, subY);

		setImageMatrix(imgMatrix);
		// bestHeight is the fitted height that resetBest and clickChangeSize return to; baseH is
		// the height each pinch scales from.
		bestHeight = primaryH * scale;
		currentH = bestHeight;
		baseH = currentH;
		currentMatrix.set(imgMatrix); // 一开始的Matrix和开始设定的是一样的。
		currentScale = scale;
		super.setImageBitmap(bm);

	}

	public void imageInit(ICustomMethod iCustomMethod){
		mCustomMethod = iCustomMethod;
	}

	public void mouseDown(MotionEvent event) {
		// A snapshot of the pose at touch start, so drag and pinch apply totals to it instead of
		// adding up move events.
		if (imgMatrix != null) {
			currentMatrix.set(imgMatrix);
		}
		startPoint.set(event.getX(), event.getY());
		if (currentMatrix != null) {
			float[] value = new float[9];
			currentMatrix.getValues(value);
			rect = getDrawable().getBounds();
			// Only scale and translate are ever applied to these matrices. So entries 2 and 5 give
			// the top left corner, and entries 0 and 4 scale the drawable bounds into the right
			// and bottom edges.
			left = value[2];
			top = value[5];
			right = left + rect.width() * value[0];
			bottom = top + rect.height() * value[4];
		}
		mode = DRAG;
		downX = event.getX();
		downY = event.getY();
		// The press start, used to time single taps.
		lastClickTime2 = event.getEventTime();
	}

	public void mousePointDown(MotionEvent event) {
		// A distance of 10 px or less sets NONE, so moves are ignored until a finger lifts.
		startDistance = getDistance(event);
		if (startDistance > DOUBLE_POINT_DISTANCE) // 两指靠近屏幕则视为无效
		{
			mode = ZOOM;
		} else {
			mode = NONE;
		}
	}

	public void mousePointUp(MotionEvent event) {
		mode = NONE;
	}

	public void mouseMove(MotionEvent event) {
		if (mode == DRAG) {
			translate(event);
		} else if (mode == ZOOM) {
			if (event.getPointerCount() > 1) {
				endDistance = getDistance(event);
				if (endDistance > DOUBLE_POINT_DISTANCE) { // 两指距离过小时不缩放
					// The ratio is taken against the start distance. Example: a start of 200 and a
					// current 300 give 1.5. A current distance of 205 changes by only 5 and is
					// skipped.
					float scale = endDistance / startDistance;// 得到缩放倍数
					if (Math.abs(endDistance - startDistance) > DOUBLE_POINT_DISTANCE) { // 两指距离变化过小时不缩放
						changeSize(scale);
					}
				}
			}
		}
	}

	public void mouseUp(MotionEvent event) {
		mode = NONE;
		if (event.getPointerCount() == 1) {

			// The finger must lift at exactly the point it went down, so any movement means this
			// is not a tap.
			if (downX == event.getX() && downY == event.getY()) {
				// A single tap is a press lasting more than 20 ms and less than 100 ms.
				if (event.getEventTime() - lastClickTime2 > 20
						&& event.getEventTime() - lastClickTime2 < 100) {
					onSingleClick();
				}
				// A double tap is an up that comes 70 to 200 ms after the previous up.
				// lastClickTime is updated at the end of this method.
				if (event.getEventTime() - lastClickTime > 70
						&& event.getEventTime() - lastClickTime < 200) {
					hasTranslated = false;
					clickChangeSize();
				}
			}
		}
		if (isSmall) {
			resetBest();
		} else {
			// Both axes must move more than 5 px, so a purely horizontal drag never triggers
			// recentring.
			if (Math.abs(downX - event.getX()) > 5
					&& Math.abs(downY - event.getY()) > 5) {
				// 判断图片拖拽的距离，大于这个范围才会实现动画
				if (hasTranslated && (!isLarger) && (!isAnimationStart)) {
					setTranslateAnimation();
				}
			}
		}
		// Commits the height, so the next pinch or double tap scales from it.
		baseH = currentH;
		lastClickTime = event.getEventTime();
	}
	private void onSingleClick() {
		// tapCount is shared with the background thread without synchronisation. Only the first
		// tap starts the 250 ms wait; if a second tap raises tapCount before it ends, the
		// single-tap callback is skipped.
		tapCount++;
		if (tapCount == 1) {
			// 延迟判断，期间没有再次点击才视为单击
			new Thread(new Runnable() {
				@SuppressWarnings("static-access")
				@Override
				public void run() {
					try {
						Thread.currentThread().sleep(250);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (tapCount == 1 && mCustomMethod != null) {
						mCustomMethod.customMethod(true);
					}
					tapCount = 0;
				}
			}).start();
		}
	}

	private PointF mid() {
		// This equals the view centre only when the view fills the display.
		float midX = dm.widthPixels;
		float midY = dm.heightPixels;
		return new PointF(midX / 2, midY / 2);
	}

	// 拖动功能的实现
	private void translate(MotionEvent event) {
		if (!isAnimationStart) {
			if (currentMatrix != null) {
				try {
					hasTranslated = true;
					// The offset is the total since finger down, applied to the snapshot.
					float tx = event.getX() - startPoint.x; // 得到x轴的偏移量
					float ty = event.getY() - startPoint.y; // 得到y轴的偏移量

					// 设置平移的矩阵
					imgMatrix.set(currentMatrix);
					imgMatrix.postTranslate(tx, ty);

					setImageMatrix(imgMatrix);// 通过矩阵变化来实现平移功能
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	// 平移动画效果
	public void setTranslateAnimation() {
		// 首先要拿到  当前的translate
		hasTranslated = false;
		// Recentres in two steps, Y first and then X. The shift (viewWidth - right - left) / 2
		// makes the overflow equal on both sides. Example: width 1080, left -100 and right 1300
		// give -60. The image then spans -160 to 1240, overhanging 160 px on each side.
		if (!isAnimationStart) {

			final float[] value = new float[9];
			imgMatrix.getValues(value);
			rect = getDrawable().getBounds();
			left = value[2];
			top = value[5];
			right = left + rect.width() * value[0];
			bottom = top + rect.height() * value[4];
			float targetX = getWidth() - right - left;
			float targetY = getHeight() - bottom - top;
			targetX /= 2;
			targetY /= 2;
			final float offsetX = targetX;
			final float offsetY = targetY;
			// The listener copies imgMatrix now, and each frame adds the animated offset to that
			// copy. imgMatrix itself only moves at the end.
			ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, targetY);
			valueAnimator
					.addUpdateListener(new MyTransXAnimatorListener(imgMatrix,
							MyTransXAnimatorListener.RESET_Y));
			valueAnimator.setDuration(500);
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			valueAnimator.setStartDelay(10);
			valueAnimator.start();
			valueAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					isAnimationStart = true;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Commits the Y shift before the X step copies imgMatrix, so the X animation
					// starts from the moved pose.
					imgMatrix.postTranslate(0, offsetY);
					translationToMiddle(offsetX, offsetY);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					isAnimationStart = false;
				}
			});
		}
	}

	private void translationToMiddle(float targetX, float targetY) {
		// Same pattern as the Y step: frames animate a copy, and onAnimationEnd commits targetX to
		// imgMatrix.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, targetX);
		valueAnimator.addUpdateListener(new MyTransXAnimatorListener(
				imgMatrix, MyTransXAnimatorListener.RESET_X));
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setStartDelay(10);
		valueAnimator.start();
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				isAnimationStart = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				imgMatrix.postTranslate(targetX, 0);
				isAnimationStart = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnimationStart = false;
			}
		});
	}

	/**
	 * Copying the matrix at construction makes each frame base plus the animated value, so frames
	 * never add up.
	 */
	private class MyTransXAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
		private Matrix mPrimaryMatrix;
		public static final int RESET_Y = 0;
		public static final int RESET_X = 1;
		private int mode = 0;

		public MyTransXAnimatorListener(Matrix matrix, int mode) {
			mPrimaryMatrix = new Matrix(matrix);
			this.mode = mode;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (mode == RESET_Y) {
				float yValue = (Float) animation.getAnimatedValue();
				Matrix matrix = new Matrix(mPrimaryMatrix);
				// 这里是对y轴方向的变化量
				matrix.postTranslate(0, yValue);
				setImageMatrix(matrix);
			} else {
				float xValue = (Float) animation.getAnimatedValue();
				Matrix matrix = new Matrix(mPrimaryMatrix);
				// 这里是对x轴方向的变化量
				matrix.postTranslate(xValue, 0);
				setImageMatrix(matrix);
			}

		}
	}

	// 用来设置放大
	private synchronized void changeSize(float scale) {
		// Scales the snapshot and baseH, not the current pose. Example: baseH 960 and scale 1.5
		// give 1440. With bestHeight 960 and contentH 1920, the image is neither small nor larger.
		if (!isAnimationStart) {
			isChanging = true;
			currentH = baseH * scale;
			if (bestHeight >= currentH) { // 图片比屏幕小
				isSmall = true;
				isBig = false;
			} else {
				isSmall = false;
			}
			if (currentH > contentH) {
				isLarger = true;
				isBig = true;
			}
			if (currentMatrix != null) {
				imgMatrix.set(currentMatrix);
				imgMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				setImageMatrix(imgMatrix);
				// Holds the ratio of this pinch, not an absolute scale.
				currentScale = scale;
			}
			isChanging = false;
		}

	}

	// 双击大小切换

	private void clickChangeSize() {
		float scale;
		// From a fitted 960, the first double tap gives 1728, and mouseUp then sets baseH to it.
		// The second gives 3110.4, and the third scales by 960 / 3110.4, about 0.309.
		doubleTapCount++;
		// doubleTapCount counts double taps: the first two zoom by 1.8 each, the third returns to the
		// fitted height and resets the count.
		if (doubleTapCount == 3) {
			doubleTapCount = 0;
			isSmall = false;
			isLarger = false;
			scale = bestHeight / currentH;
			currentH = bestHeight;
			baseH = currentH;
			// Animates from 1 to the ratio around midPoint on a copy of imgMatrix.
			setScaleAnimation(1, scale, imgMatrix);// 在得到缩放倍数后，加上一个缩放动画
			currentScale = scale;
		} else {
			isSmall = false;
			isLarger = true;
			scale = 1.8f;
			currentH = baseH * scale;
			setScaleAnimation(1, scale, imgMatrix);// 在得到缩放倍数后，加上一个缩放动画
			currentScale = scale;
		}
	}

	private void resetBest() {
		// Skipped during a pinch or an animation. Example: currentH 480 against bestHeight 960
		// gives a ratio of 2.0.
		if (!isChanging && !isAnimationStart) {
			isSmall = false;
			isLarger = false;
			float scale = bestHeight / currentH;
			currentH = bestHeight;
			baseH = currentH;
			setScaleAnimation(1, scale, imgMatrix);
			currentScale = scale;
		}
	}

	// 缩放动画效果
	public void setScaleAnimation(float fromScale, float toScale, Matrix matrix) {
		// Each frame scales a copy around the display centre and then recentres it in the view. At
		// the end the same scale and recentring are applied to imgMatrix, so the final pose
		// matches the last frame.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromScale, toScale);
		valueAnimator.addUpdateListener(new MyScaleAnimatorListener(matrix));
		valueAnimator.setDuration(500);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.setStartDelay(10);
		valueAnimator.start();
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				isAnimationStart = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isAnimationStart = false;
				imgMatrix.postScale(toScale, toScale, midPoint.x, midPoint.y);
				final float[] value = new float[9];
				imgMatrix.getValues(value);
				rect = getDrawable().getBounds();
				left = value[2];
				top = value[5];
				right = left + rect.width() * value[0];
				bottom = top + rect.height() * value[4];
				// Uses the same equal-overflow rule as setTranslateAnimation.
				float offsetX = getWidth() - right - left;
				float offsetY = getHeight() - bottom - top;
				offsetX /= 2;
				offsetY /= 2;
				imgMatrix.postTranslate(offsetX, offsetY);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				isAnimationStart = false;
			}
		});
	}

	/**
	 * Also overwrites the shared rect and edge fields on every frame.
	 */
	private class MyScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
		private Matrix resetMatrix;

		public MyScaleAnimatorListener(Matrix matrix) {
			resetMatrix = new Matrix(matrix);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			final float scale = (Float) animation.getAnimatedValue();
			Matrix matrix = new Matrix(resetMatrix);
			matrix.postScale(scale, scale, midPoint.x, midPoint.y);
			final float[] value = new float[9];
			matrix.getValues(value);
			rect = getDrawable().getBounds();
			left = value[2];
			top = value[5];
			right = left + rect.width() * value[0];
			bottom = top + rect.height() * value[4];
			float offsetX = getWidth() - right - left;
			float offsetY = getHeight() - bottom - top;
			offsetX /= 2;
			offsetY /= 2;
			matrix.postTranslate(offsetX, offsetY);
			setImageMatrix(matrix);
		}

	}

	/**
	 * Applied at once, with no animation. Example: currentH 3840 and contentH 1920 give a scale of
	 * 0.5.
	 */
	private void resetMaxSize() {
		isLarger = false;
		float scale = contentH / currentH;
		currentH = contentH;
		imgMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
		setImageMatrix(imgMatrix);
		currentScale = scale;
	}

	// 用来获取当前的XY轴信息
	private float[] getTranslateXY(Matrix matrix) {
		float[] value = new float[9];
		matrix.getValues(value);
		// The translate entries of a matrix, in the order x then y.
		return new float[] { value[2], value[5] };
	}

	private float getDistance(MotionEvent event) {
		// Reads pointers 0 and 1, so it needs at least two pointers. Example: offsets 3 and 4 give
		// 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

}
