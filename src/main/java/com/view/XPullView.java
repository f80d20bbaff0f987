/*
 * Wraps a child ListView in a vertical LinearLayout and adds a pull-down refresh gesture and a
 * pull-up load-more gesture. onFinishInflate finds the list and appends a footer below it.
 * onInterceptTouchEvent takes over a drag only when isRefreshViewScroll finds the list at its top
 * or bottom. onTouchEvent then moves the header by laying it out directly, or scrolls the whole
 * layout to reveal the footer. On release it calls the listener's onRefresh or onLoadMore, or
 * springs back. Callers end a cycle with stopRefresh or stopLoadMore, which wait until at least
 * MIN_TIME has passed since the shared START_TIME.
 */
package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.util.ShowLog;
import com.util.Utils;

import jallalix.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 刷新空间
public class XPullView extends LinearLayout
{

	// 上拉刷新
	private static final int PULL_UP_STATE = 0;
	// 下拉刷新
	private static final int PULL_DOWN_STATE = 1;
	// 中间返回
	private static final int PULL_TO_REFRESH = 2;
	// 下拉足够,请下拉刷新
	private static final int RELEASE_TO_REFRESH = 3;
	// 正在刷新
	private static final int REFRESHING = 4;
	// 滑动速度
	private static final int SCROLL_SPEED = 400;
	// 下拉头
	private View mHeaderView;
	// 头部高度
	private int mHeaderViewHeight;
	// 头部状态
	private int mHeaderState;

	// 页脚布局
	private View mFooterView;
	// 页脚布局高度
	private int mFooterViewHeight;
	// 页脚布局图片
	private ImageView mFooterImageView;
	// 页脚布局文本
	private TextView mFooterTextView;
	// 页脚布局进度条
	private ProgressBar mFooterProgressBar;
	// 上次滑动的Y坐标
	private int mLastMotionY;

	// 是否锁定触摸
	private boolean mLock;
	// 脚步布局状态
	private int mFooterState;

	/**
	 * Set in onFinishInflate to the last ListView child found; if there is none it stays null and
	 * isRefreshViewScroll never takes over a drag.
	 */
	public ListView listView;
	// ImageView翻转动画
	private RotateAnimation mFlipAnimation;

	private RotateAnimation mReverseFlipAnimation;

	private LayoutInflater mInflater;

	/**
	 * Chosen by isRefreshViewScroll to pick the branch onTouchEvent runs; its initial value 0
	 * equals PULL_UP_STATE.
	 */
	private int mPullState;

	private ScrollView mScrollView;

	/**
	 * Running sum of the scaled header moves, compared with twice the header height to enter
	 * RELEASE_TO_REFRESH.
	 */
	int moveDistance;
	/**
	 * With density 2, headTop is -100 px and headPosition 200 px, so a release with the header top
	 * below 100 px starts a refresh.
	 */
	private int headPosition;
	private int headTop;
	/**
	 * Runs the timed header steps and the delayed retries of stopRefresh and stopLoadMore.
	 */
	private Handler handler = new Handler();
	private IXListViewListener iXListViewListener;

	/**
	 * A 60 px footer must be scrolled past 78 px before release loads more.
	 */
	private final static float FOOT_M = 1.3f;
	/**
	 * Set only when a listener is notified, and shared by refresh and load-more for the MIN_TIME
	 * check.
	 */
	private long START_TIME;
	private long STOP_TIME;
	private final static long MIN_TIME = 500;

	private boolean footEnable = true;
	private boolean headEnable = true;

	public XPullView(Context context) {
		super(context);
		init();
	}

	public XPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// 初始化图片翻转动画,由-180变到0
		mFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(250);
		// 设置动画结束之后的状态是否是动画的最终状态
		mFlipAnimation.setFillAfter(true);
		
		mReverseFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mInflater = LayoutInflater.from(getContext());

		// With attachToRoot true, inflate returns this layout, so the header is looked up among
		// the children just added.
		View view = mInflater.inflate(R.layout.xpullview2_layout, this, true);
		addHeaderView(view);
	}

	private void addHeaderView(View v) {
		// 下拉头的view
		mHeaderView = v.findViewById(R.id.xlistview_header_progressbar);

		// 测算控件的高度
		measureView(mHeaderView);
		// measureView leaves the height unconstrained unless the layout params give a positive
		// height, so this is the header's natural height.
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();

		headTop   = (int) (-50*Utils.getDensity(getContext()));
		headPosition = (int) (100*Utils.getDensity(getContext()));
	}

	/**
	 * 添加页脚布局
	 */
	private void addFooterView() {
		// 初始化页脚布局
		mFooterView = mInflater.inflate(R.layout.xgridview_footer, this, false);
		// 及其子控件
		mFooterImageView = (ImageView) mFooterView
				.findViewById(R.id.xlistview_foot_arrow);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);

		// The footer is measured before it is added so its height can be fixed in the LayoutParams
		// below and used as the load-more threshold.
		measureView(mFooterView);
		// 页脚布局的高度
		mFooterViewHeight = mFooterView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, mFooterViewHeight);
		// Added last, below the list, and shown by scrolling this layout up by up to its height.
		addView(mFooterView, params);
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the XML children are added, so the footer lands after the ListView.
		super.onFinishInflate();
		// 布局里声明的子ListView
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ListView) {
				listView = (ListView) getChildAt(i);
			}
		}
		addFooterView();
	}

	/**
	 * 测量控件的大小
	 * 
	 * @param child
	 */
	private void measureView(View child) {
		// Measures a view that is not yet laid out, against an unspecified parent width.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		int childWidthSpec = 0;
		int childHeightSpec = 0;
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		// 得到宽度的测量规格
		childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		// 得到布局高度
		int lpHeight = p.height;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}

		child.measure(childWidthSpec, childHeightSpec);
	}

	// 拦截onTouchEvent的分发
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 得到视图上拖动事件的当前位置，相对屏幕
		int y = (int) ev.getRawY();
		// ACTION_DOWN stores the raw screen Y, which this layout's own scrolling does not shift;
		// returning true on a move sends the rest of the gesture to onTouchEvent.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 记录位置
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动距离
			int deltaY = y - mLastMotionY;
			if (isRefreshViewScroll(deltaY)) {
				ShowLog.showLog("onInterceptTouchEvent= true");
				return true;
			}
			break;
		}
		return false;
	}

	// 接收onTouchEvent的值
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// While mLock is true, every event is consumed and nothing moves.
		if (!mLock) {
			// 当前位置
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int topMargin = -getScrollY();
				// 下拉状态
				if (mPullState == PULL_DOWN_STATE) {
					// 下拉的距离超过头部的高度就刷新
					if (mHeaderView.getTop() > headTop+headPosition && headEnable) {
						// Moves the header up by its overshoot past the threshold before starting
						// the refresh; a top of 150 against a threshold of 100 gives to = 50.
						FixedScrollSpeed(0, mHeaderView.getTop()
								- (headTop+headPosition));

						headerRefreshing();
					}else {
						// 没到刷新的距离就返回
						FixedScrollSpeed(0, mHeaderView.getTop()
								- headTop);
					}

				} else if (mPullState == PULL_UP_STATE) {
					// 上拉状态
					if (getScrollY() >= mFooterViewHeight * FOOT_M && footEnable) {
						// Holds the scroll at exactly the footer height so the footer stays in
						// view while loading; scrollTo(0, 0) hides it again.
						scrollTo(0, mFooterViewHeight);
						footerRefreshing();
					} else {
						scrollTo(0, 0);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// 移动距离
				int deltaY = y - mLastMotionY;
				if (mPullState == PULL_DOWN_STATE) {
					headerPrepareToRefresh(deltaY);
				} else if (mPullState == PULL_UP_STATE) {
					footerPrepareToRefresh(deltaY);
				}

				mLastMotionY = y;
				break;
			}

			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * 判断是否滚动到顶部或者底部 true 表示允许刷新 false 表示不允许刷新
	 * 
	 * @param deltaY
	 *            滑动距离
	 * @return
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// 当下拉头和上拉脚的状态为正在刷新的时候打开滚屏锁
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			// While either end is refreshing, no drag is taken over, so the list keeps scrolling
			// normally.
			ShowLog.showLog("isRefreshViewScroll+__mHeaderState="+mHeaderState);
			//只有在这2个状态下才锁屏
			return false;
		}
		// 下拉偏移量大于1
		if (listView != null) {
			// Pulling down needs more than 1 px of movement; pulling up needs more than 15 px.
			if (deltaY > 1) {
				// 获取第一项，判断是否为第一条
				View child = listView.getChildAt(0);
				// An empty list always allows pull-down.
				if (child == null) {
					// 如果没有子项，允许刷新
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				// A first item that is partly scrolled off the top is left to the list, which
				// scrolls back to its top first.
				if (listView.getFirstVisiblePosition() == 0
						&& child.getTop() >= 0) {
					// 如果第一可见位置是0
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				if (listView.getFirstVisiblePosition() == 0
						&& child.getTop() == 0) {
					// 如果第一条可见位置为0且距离为0
					mPullState = PULL_DOWN_STATE;
					return true;
				}
				// Allows a small offset from the top padding; with padding 0 and a first item top
				// of -5, |-5 - 0| = 5 <= 8, so pull-down starts.
				int top = child.getTop();
				int padding = listView.getPaddingTop();
				if (listView.getFirstVisiblePosition() == 0
						&& Math.abs(top - padding) <= 8) {
					mPullState = PULL_DOWN_STATE;
					return true;
				}

				// 上拉偏移量小于-15
			} else if (deltaY < -15) {
				// Pull-up needs the last adapter item to be visible and its bottom to be no lower
				// than this layout's height.
				View lastChild = listView.getChildAt(listView.getChildCount() - 1);
				if (lastChild == null) {
					// 如果没有最后一项，不处理
					return false;
				}

				if (lastChild.getBottom() <= getHeight()
						&& listView.getLastVisiblePosition() == listView
								.getCount() - 1) {
					mPullState = PULL_UP_STATE;
					return true;
				}
			}
			
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 够下拉刷新的距离
	 * @param deltaY 滑动距离
	 */
	private void headerPrepareToRefresh(int deltaY) {

		
		// The header follows 0.4 of the finger movement, so a 50 px drag moves it 20 px; layout()
		// keeps its width and height.
		int newTop = mHeaderView.getTop()
				+  (int) (0.4* deltaY);
		int left,top,right,bottom;
		
		left=mHeaderView.getLeft();
		right=left+mHeaderView.getWidth();
		bottom=mHeaderView.getHeight()+newTop;
		
		mHeaderView.layout(left, newTop, right, bottom);
		
		moveDistance+=(int)(0.4* deltaY);
		// Only the state changes here; the release check in onTouchEvent uses the header position
		// instead.
		if (moveDistance>=2*mHeaderViewHeight) {
			//当移动距离大于2倍的头部高度时 则就显示可以刷新
			if (mHeaderState != RELEASE_TO_REFRESH)
				mHeaderState=RELEASE_TO_REFRESH;
		}
	}

	/**
	 * 开始下拉刷新
	 */
	public void headerRefreshing() {
		// mHeaderState becomes REFRESHING even with no listener, which blocks interception until
		// stopRefresh runs.
		if (headEnable) {
			
	        mHeaderState=REFRESHING;
			if (iXListViewListener != null) {
				START_TIME=System.currentTimeMillis();
				iXListViewListener.onRefresh();
			}
		}
		
	}

	/**
	 * 开始上拉加载
	 */
	private void footerRefreshing() {

		// Without a listener, or with footEnable false, nothing changes and the footer keeps its
		// pull state.
		if (iXListViewListener != null && footEnable) {

			mFooterState = REFRESHING;
			mFooterImageView.setVisibility(View.GONE);
			mFooterImageView.clearAnimation();
			mFooterImageView.setImageDrawable(null);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText("正在加载...");
			
			if (iXListViewListener != null) {
				START_TIME=System.currentTimeMillis();
				iXListViewListener.onLoadMore();
			}
		}
	}

	/**
	 * 上拉刷新准备释放状态
	 * 
	 * @param deltaY
	 *            偏移量
	 */
	private void footerPrepareToRefresh(int deltaY) {
		// 滚动到一定程度刷新动作，可以显示不一样的提示
		scrollBy(0, -(int) (deltaY*0.4f));

		// 如果滚动到超过出发刷新的距离
		if (getScrollY() >= mFooterViewHeight * FOOT_M
				&& mFooterState != RELEASE_TO_REFRESH) {
			// 更改文本提示为“松开刷新”
			mFooterTextView.setText("松开刷新");

			// 箭头图像转为180度
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			mFooterState = RELEASE_TO_REFRESH;
		} else if (getScrollY() > 0
				&& getScrollY() < mFooterViewHeight * FOOT_M) {
			mFooterImageView.clearAnimation();
			mFooterImageView.startAnimation(mReverseFlipAnimation);
			
			mFooterTextView.setText("上拉刷新");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * 完成加载
	 */
	public void stopLoadMore() {
		  // Retries every 300 ms until MIN_TIME has passed; if first called at 200 ms, it retries
		  // at 500 ms, where 500 < 500 is false, so it completes.
		  STOP_TIME=System.currentTimeMillis();
		  if (STOP_TIME-START_TIME<MIN_TIME) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					stopLoadMore();
				}
			}, 300);
        	 return;
		}
		// Hides the footer, restores the arrow and hint, and returns to PULL_TO_REFRESH so
		// interception can resume.
		scrollTo(0, 0);

		mFooterImageView.setVisibility(View.VISIBLE);
		mFooterImageView.setImageResource(R.drawable.xlistview_arrow);
		mFooterTextView.setText("上拉刷新");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/**
	 * 固定滑动速度，逐步上移下拉头直到累计位移超过终点位置
	 * 
	 * @param from
	 *            起始位置
	 * @param to
	 *            终点位置
	 */
	private void FixedScrollSpeed(int from, int to) {
		// Advances the header up by 0, 1, 2, ... px per step, one step every 10 ms posted to the
		// handler, until the running total passes to; with to = 30 it takes 9 steps
		// (sum 0+1+...+8 = 36) and shifts the header 36 px. The from argument is never read.
		int num=0;
		int sum=0;
			
			while (sum<=to) {
				
				sum+=num;
				
				final int step=num;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						int left,top,right,bottom;
						
						left=mHeaderView.getLeft();
						top=mHeaderView.getTop()-step;
						right=left+mHeaderView.getWidth();
						bottom=top+mHeaderView.getHeight();
						
						mHeaderView.layout(left, top, right, bottom);
					}
				}, 10*num);
				
				num+=1;
		}
			// Logs the header top before any of the posted steps have run.
			ShowLog.showLog("mHeaderView.getTop()="+mHeaderView.getTop());
	}

	/**
	 * 完成刷新
	 */
	public void stopRefresh() {

		 // Uses the same delay-and-retry rule as stopLoadMore before resetting the header.
		 STOP_TIME=System.currentTimeMillis();
		if (STOP_TIME-START_TIME<MIN_TIME) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					stopRefresh();
				}
			}, 300);
	    	 return;
		}
		onHeaderRefreshComplete();
		
	}

	/**
	 * 完成下拉刷新的状态
	 */
	private void onHeaderRefreshComplete() {
		// Moves the header back by its distance from headTop; PULL_TO_REFRESH lets
		// isRefreshViewScroll take over drags again.
		FixedScrollSpeed(  0,mHeaderView.getTop()-headTop);

		mHeaderState = PULL_TO_REFRESH;

		time=new Date(System.currentTimeMillis());
	}
	
	/**
	 * Formats times as HH:mm:ss.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
	Date time;

	public void setIXListViewListener(IXListViewListener iXListViewListener) {
		this.iXListViewListener = iXListViewListener;
	}
	
	/**
	 * Moves the header up by each animated value; the cast to Float requires an animator that
	 * produces floats.
	 */
	private class MyTransAnimatorListener implements  ValueAnimator.AnimatorUpdateListener{

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			
			float y =(Float) animation.getAnimatedValue();
			ShowLog.showLog("y="+y);
			int left,top,right,bottom;
			
			left=mHeaderView.getLeft();
			top=mHeaderView.getTop()-(int)y;
			right=left+mHeaderView.getWidth();
			bottom=top+mHeaderView.getHeight();
			
			mHeaderView.layout(left, top, right, bottom);
		} 

	
	}
	
	/**
	 * With headEnable false, a pull-down drag still moves the header, but release always springs
	 * back without refreshing.
	 */
	public void setPullEnable(boolean isEnable){
		
		
		if (isEnable) {
			
			headEnable = true;
			
			mHeaderView.setVisibility(View.VISIBLE);
			
		}else {
			
			headEnable = false;
			mHeaderView.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * mFooterView is created in onFinishInflate, so this must be called after the view has been
	 * inflated.
	 */
	public void setPullLoadEnable(boolean isEnable)
	{
		if( isEnable )
		{
			footEnable = true;

			mFooterView.setVisibility( View.VISIBLE );

			
		}
		else
		{
			footEnable = false;

			mFooterView.setVisibility( View.GONE );
		}
	}
}
