/*
 * Shows a row of text tabs of equal width with a cursor image that slides under the selected tab.
 * addTab must be called first, because it stores the names and display width that later rebuilds
 * and width sums use. A click calls setCurrentTab, which animates the cursor from the old tab to
 * the new one and then removes and re-adds every tab view so the text colours follow the
 * selection. A click also calls the OnTabClickListener with no null check, so that listener must
 * be set before the user can tap a tab.
 */
package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;

import jallalix.lib.R;

import java.util.List;

/**
 * 横向TAB 控件
 *
 */
public class HorizontalTabView extends LinearLayout  {
	private ImageView cursor;
	private Context context;
	private View v;
	private OnTabClickListener onTabClickListener;
	private LinearLayout linearLayout;
	private List<String> tabNames;
	private int bmpW;
	private int currentPosition;
	private int textNormalColor = 0xff868586;
	private int textSelectColor = 0xFFFF2222;
	private int lineColor = 0xffcccccc;
	private int displayWidth;
	private int offset = 0; 
	private boolean hasMiddleLine = false;
	
   
	public HorizontalTabView(Context context) {
		this(context,null); 
	}  
	public HorizontalTabView(Context context,AttributeSet attrs){ 
		this(context, attrs,0);
	}
	public HorizontalTabView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	private void initView(){
		v = LayoutInflater.from(context).inflate(R.layout.horizontal_tab, this,true);
		linearLayout = (LinearLayout) v.findViewById(R.id.horizontal_tab_linearLayoutId);
		cursor = (ImageView)v.findViewById(R.id.horizontal_tab_cursor);
	} 
	
	/**
	 * 设置游标
	 * (可以不添加)
	 * @param resId 游标样式
	 */
	public void setCursor(int resId){ 
		cursor.setImageResource(resId);
	}
	/**
	 * 添加TAB(init)
	 * @param tabNames
	 * @param displayWidth
	 */
	public void addTab(List<String> tabNames,int displayWidth){ 
		this.displayWidth = displayWidth;
		// Zero width with weight 1 splits the row evenly among the tab views.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
		this.tabNames = tabNames; 
		for(int i=0;i<tabNames.size();i++){
			linearLayout.addView(getTabView(tabNames.get(i), i),layoutParams);
			if(i<tabNames.size()-1&&hasMiddleLine){
				linearLayout.addView(getLineView());
			}
		}
		// The cursor width is scaled to one tab's share of the display: at density 2, 60 becomes
		// 120; with width 1080 and 3 tabs, newWidth is 360, the scale is 3.0, and bmpW ends at
		// 360.
		bmpW =(int)(60*Utils.getDensity(context));
		int newWidth = displayWidth/tabNames.size();
		float scaleWidth = ((float)newWidth)/bmpW;
		bmpW = (int)(bmpW*scaleWidth);
		Matrix matrix = new Matrix();
		// Scales only horizontally, so the cursor keeps its height while stretching to the tab
		// width.
		matrix.postScale(scaleWidth, 1);
		cursor.setImageMatrix(matrix);
	} 
	/**
	 * 设置当前TAB(刷新)
	 * @param position
	 */
	public void setCurrentTab(int position){ 
		if(currentPosition!=position){
			// Moves from the old tab's offset to the new one; going from tab 0 to tab 2 with bmpW
			// 360 slides from 0 to 720. setFillAfter keeps the cursor at the end point.
			Animation animation = new TranslateAnimation(currentPosition * bmpW,
					bmpW * position, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
		currentPosition = position; 
		// Rebuilding the row re-runs getTabView with the new currentPosition, which is what
		// recolours the selected tab; addTab also recomputes bmpW and the cursor matrix.
		linearLayout.removeAllViews();
		addTab(tabNames,displayWidth);
	} 
	/**
	 * 设置字体颜色
	 * @param textNormalColor 未选中时颜色
	 * @param textSelectColor 选中时颜色
	 */
	public void setTextColor(int textNormalColor,int textSelectColor){
		this.textNormalColor = textNormalColor;
		this.textSelectColor = textSelectColor;
	}
	/**
	 * 设置间隔线颜色
	 * @param lineColor
	 */
	public void setLineColor(int lineColor){
		this.lineColor = lineColor;
	}
	@Override
	public void setBackgroundColor(int color){ 
		linearLayout.setBackgroundColor(color);
	}   
	@SuppressWarnings("deprecation")
	public void setBackgroundColor(Drawable background) {
		linearLayout.setBackgroundDrawable(background);
	}
	//分隔条 
	private View getLineView(){  
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1,LayoutParams.MATCH_PARENT);
		View view = new View(context);
		view.setBackgroundColor(lineColor);
		view.setLayoutParams(layoutParams);
		return view;
	}
	//TAB 
	private View getTabView(String name,final int position){
		// Each label gets an equal share of displayWidth, which assumes addTab has already stored
		// the names and width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(displayWidth/tabNames.size(),LayoutParams.WRAP_CONTENT,1);
		View v =  LayoutInflater.from(context).inflate(R.layout.horizontal_tab_item, null);
		TextView tabNameTv = (TextView)v.findViewById(R.id.horizontal_tab_nameId); 
		tabNameTv.setLayoutParams(layoutParams);
		tabNameTv.setText(name);
		if(currentPosition == position){
			tabNameTv.setTextColor(textSelectColor);
		}else{
			tabNameTv.setTextColor(textNormalColor);
		} 
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves the selection before telling the listener, so the listener sees the row
				// already rebuilt.
				setCurrentTab(position);
				onTabClickListener.OnClickTab(HorizontalTabView.this, position);
			}
		});
		return v;
	} 
	/**
	 * 设置Click事件
	 * @param onTabClickListener
	 */
	public void setOnTabClickListener(OnTabClickListener onTabClickListener){
		this.onTabClickListener = onTabClickListener;
	}
	
	public interface OnTabClickListener{
		/**
		 *  点击事件
		 * @param view
		 * @param position
		 */
		public void OnClickTab(View view,int position);
	}
	
}
