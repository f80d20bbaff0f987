/*
 * Lays out a ring of item views around a centre view, with every view supplied by the GetItemView
 * callback. All building waits for the first global layout pass, because the ring's centre is
 * worked out from the control's own right edge. Views at indexes 0 to count-1 are spaced evenly on
 * a circle whose radius is a third of the display width. The view at index count is centred. When
 * the ring is placed, the control resizes its own height to fit it. setGetView must be called
 * before that first layout, and a later setCount has no effect because the listener runs only
 * once.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.util.Utils;

/**
 * 圆盘展开控件
 */
public class ComposerLayout extends RelativeLayout{
	/**
	 * 上下文
	 */
	private Context mycontext;
	/**
	 * 按钮个数,默认5个
	 */
	private int count=5;
	/**
	 * 按钮大小
	 */
	private int icoSize=150;
	/**
	 *布局参数类
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * getView接口
	 */
	private GetItemView getItemView;
	/**
	 * x中心坐标
	 */
	private float pointx;
	/**
	 * y中心坐标
	 */
	private float pointy;
	/**
	 * Linear布局数组
	 */
	private LinearLayout[] llayouts;
	/**
	 * getView接口
	 *
	 */
	public interface GetItemView{
		/**
		 * 返回ItemView
		 * @param position
		 * @return
		 */
		abstract View getItemView(int position);
	}
	public ComposerLayout(Context context) {
		super(context);
		this.mycontext=context;
		init();
	}
	public ComposerLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.mycontext=context;
		init();
	}
	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mycontext=context;
		init();
	}

	/**
	 * Takes effect only before the first layout pass, since the ring is built once and the array
	 * is sized from count at that moment.
	 */
	public void setCount(int count){
		this.count=count;
	}
	public void init(){
		ViewTreeObserver observer = getViewTreeObserver();   
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {   
			@SuppressWarnings("deprecation")
			@Override  
			public void onGlobalLayout() {   
				// Removing the listener before anything else keeps the ring to a single build;
				// otherwise every later layout pass would add another ring of views.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);   
				//按屏幕密度计算按钮大小
				icoSize=(int)(70*Utils.getDensity(mycontext));
				//角度偏移量
				double fullangle=360;
				//半径计算,宽度/3
				float radius=Utils.getDisplayWidth(mycontext)/3;
				// Angle between neighbours; with the default count of 5 the views sit 72 degrees
				// apart.
				double offangle=fullangle/count;
				// Centre point of the ring, taken from the right edge; pointy is set to 0.88 of
				// pointx rather than measured on its own.
				pointx=(getRight()-icoSize+9)/2 ;
				pointy=pointx*0.88f ;
				// icoSize/3 is integer division; for example, icoSize 140 adds 46*2 = 92 to twice
				// pointy.
				float height=pointy*2+icoSize/3*2;
				RelativeLayout rl1 = new RelativeLayout(mycontext); 
				llayouts=new LinearLayout[count+1];
				for(int i=0;i<count+1;i++){
					//子view 圆点Button
					View view=getItemView.getItemView(i);
					llayouts[i]=new LinearLayout(mycontext);
					llayouts[i].addView(view);
					//最后一个为在中心,其他在圆周上
					if(i==count){
						RelativeLayout.LayoutParams rlps=new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);  
						rlps.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
						rl1.addView(llayouts[i],rlps); 
					}
					else{
						rl1.addView(llayouts[i]); 
						//子view位置修正
						double  x,y;
						// For i = 0, x is 0 and y is the full radius, so the first view sits
						// straight above the centre; each later view steps toward the left, which
						// is anticlockwise on screen.
						x=Math.sin(i*offangle*Math.PI/180)*radius; 	
						y=Math.cos(i*offangle*Math.PI/180)*radius;  
						llayouts[i].setX((float)(pointx-x));
						llayouts[i].setY((float)(pointy-y));
					}
						
				} 
				RelativeLayout.LayoutParams rlps=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)height); 
				rlps.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);  
				addView(rl1,rlps);  
				
				//第一个子view设为居中的正方形
				RelativeLayout.LayoutParams rlps2=new RelativeLayout.LayoutParams((int)height,(int)(height));
				rlps2.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
				// This is rl1 only when the layout had no children before the ring was added.
				final View view=getChildAt(0);
				view.setLayoutParams(rlps2);
				
				//外部布局
				params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,(int)height); 
				setLayoutParams(params);
			}
		}); 
	}
    /**
     * Must be set before the first layout pass, because onGlobalLayout calls it for every index
     * with no null check.
     */
    public void setGetView(GetItemView getItemView){
    	this.getItemView=getItemView;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }
   
}
