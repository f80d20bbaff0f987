/*
 * Wraps a single scrollable child and turns vertical pulls at either end into refresh or load-more
 * calls. Both touch callbacks feed handleTouch. The child keeps its taps and scrolls until a move
 * passes the touch slop in a direction it can no longer scroll, and only then does
 * onInterceptTouchEvent take the gesture. A release past distance sets refreshing, which blocks
 * further pulls and makes dispatchDraw paint the color bar until setRefreshing(false).
 */
package com.solraria;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新、上拉加载的容器：内容已到顶时下拉松手调用onRefresh，已到底时上拉松手调用onLoadMore；
 * 刷新或加载中在顶部或底部显示一条配色条，直到setRefreshing(false)
 */
public class SwipeRefreshAndLoadLayout extends FrameLayout {

	public interface OnRefreshListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 上下都可拉；未设置时不响应拉动 */
	public enum Mode {
		BOTH
	}

	private OnRefreshListener listener;
	private Mode mMode;
	private int[] colors = { 0xff38cbcb };
	private boolean refreshing;
	/** 本次是上拉加载 */
	private boolean fromEnd;
	private boolean dragging;
	private float downY;
	private int touchSlop;
	/** 松手时需拉过的距离 */
	private int distance;
	private Paint paint = new Paint();

	public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 64dp in pixels; at density 2.0 a release must land more than 128px from the down point.
		distance = (int) (64 * getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setmMode(Mode mode) {
		this.mMode = mode;
	}

	/** 配色条的颜色，传颜色资源id */
	public void setColorScheme(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		colors = new int[] { getResources().getColor(colorRes1), getResources().getColor(colorRes2),
				getResources().getColor(colorRes3), getResources().getColor(colorRes4) };
		invalidate();
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev) && dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	/** 跟踪一次拉动，返回是否继续接收本次触摸 */
	private boolean handleTouch(MotionEvent ev) {
		// Without a mode, while refreshing, or with no child, no touch is taken, so the child
		// handles everything.
		if (mMode == null || refreshing || getChildCount() == 0) {
			return false;
		}
		View child = getChildAt(0);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			// The direction is fixed by the first move past the slop and stays that way for the
			// rest of the gesture.
			if (!dragging && dy > touchSlop && !child.canScrollVertically(-1)) {
				dragging = true;
				fromEnd = false;
			} else if (!dragging && dy < -touchSlop && !child.canScrollVertically(1)) {
				dragging = true;
				fromEnd = true;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging && Math.abs(ev.getY() - downY) > distance) {
				// Set before the listener runs so the bar shows at once; pulls stay blocked until
				// setRefreshing(false).
				setRefreshing(true);
				if (listener != null) {
					if (fromEnd) {
						listener.onLoadMore();
					} else {
						listener.onRefresh();
					}
				}
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return false;
		default:
			return true;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (refreshing) {
			int h = (int) (4 * getResources().getDisplayMetrics().density);
			int top = fromEnd ? getHeight() - h : 0;
			// Drawn after the children so the bar sits on top. For example, width 1081 with 4
			// colors gives w 270, and the last segment stretches from 810 to 1081 to cover the
			// remainder.
			int w = getWidth() / colors.length;
			for (int i = 0; i < colors.length; i++) {
				paint.setColor(colors[i]);
				canvas.drawRect(i * w, top, i == colors.length - 1 ? getWidth() : (i + 1) * w, top + h, paint);
			}
		}
	}
}
