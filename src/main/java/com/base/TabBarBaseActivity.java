/*
 * Hosts a two-tab screen: a title bar with left and right buttons above a ViewPager whose pages
 * are fragments a subclass supplies. initView wires the buttons and pager, then calls
 * initViewPager, which asks the subclass for tab names and fragments, and finally starts on page
 * 0. Button clicks move the pager and page swipes move the selection. Both paths update the shared
 * index field through setLastBtnFalse and then setLastBtnTrue, so the button matching the current
 * page stays selected. changeSkin recolors the title bar and both buttons from the skin manager,
 * so it needs initView to have run first.
 */
package com.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableActivity;
import com.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class TabBarBaseActivity extends	SkinableActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	public ViewPager viewPager;
	private List<Fragment> fragments;
	/**
	 * Position of the selected tab. Only 0 (left button) and 1 (right button) map to a button; any
	 * other value leaves both buttons unselected.
	 */
	private int index;
	private ViewPagerAdapter adapter;
	
	private Button leftBtn;
	private Button rightBtn;
	private View titleBar;
	/**
	 * Page shown first; nothing in this class changes it from 0.
	 */
	private int CurrentItem=0;
	
	/**
	 * Called from initViewPager after setTabName. The adapter reads the returned list on every
	 * getItem and getCount, so it must not be null, and its order is the page order.
	 */
	protected abstract List<Fragment> getFragments();
	/**
	 * Receives the two title-bar buttons so the subclass can label them; it is called on each
	 * initViewPager, before getFragments.
	 */
	protected abstract void setTabName(Button leftBtn,Button rightBtn);
	
	@Override
	protected void changeSkin() {
		titleBar.setBackgroundColor(skinManager.getSkinRes(ObmezaRes.titleBar,context));
		// Each button gets a color state list built from two skin colors: the title-bar text color
		// and the title-bar color.
		leftBtn.setTextColor(Utils.createColorStateList(skinManager.getSkinRes(ObmezaRes.titleBar_text,context),skinManager.getSkinRes(ObmezaRes.titleBar,context)));
		rightBtn.setTextColor(Utils.createColorStateList(skinManager.getSkinRes(ObmezaRes.titleBar_text,context),skinManager.getSkinRes(ObmezaRes.titleBar,context)));
	}

	@Override
	public void setView() {
		setContentView(R.layout.base_activity_tabbar);
		isCreateImageFetcher=false;
		// Placeholder list; initViewPager replaces it with the subclass's fragments.
		fragments=new ArrayList<Fragment>();
	}

	@Override
	public void initView() {
		titleBar=findViewById(R.id.base_tabbar_titleBar);
		leftBtn=(Button) findViewById(R.id.leftBtn);
		rightBtn=(Button) findViewById(R.id.rightBtn);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		viewPager=(ViewPager) findViewById(R.id.viewPagerId);
		viewPager.setOnPageChangeListener(this);
		// The adapter must be set before setCurrentItem below, which needs the pages to exist.
		initViewPager();
		// Page 0 is already current on a fresh pager, so onPageSelected may not fire; the left
		// button is selected here to match the initial index of 0.
		leftBtn.setSelected(true);
		viewPager.setCurrentItem(CurrentItem);
	}
	
	/**
	 * Can be called again to rebuild the pages. It fetches a fresh fragment list and installs a
	 * new adapter on the same pager.
	 */
	public void initViewPager(){
		setTabName(leftBtn, rightBtn);
		fragments = getFragments();
		adapter=new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}
	
	@Override
	public void setListener() {

	}

	@Override
	public void onClick(View v) {
		// The button for the old index is deselected before index changes; otherwise the old tab
		// would stay highlighted.
		setLastBtnFalse();
    	switch (v.getId()) {
		case R.id.leftBtn:
			index = 0;
			// If the page actually changes, the pager calls onPageSelected, which repeats the
			// deselect and select with the new index, so the final selection is the same.
			viewPager.setCurrentItem(0);
			break;
		case R.id.rightBtn:
			index = 1;
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
    	setLastBtnTrue();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Example: a swipe from page 0 to page 1 deselects the left button, sets index to 1, then
		// selects the right button. Swiping to a page beyond 1 would leave no button selected.
		setLastBtnFalse();
		index=position;
		setLastBtnTrue();
	}
	
	/**
	 * Clears the highlight of the button for the current index. It does nothing for any index
	 * other than 0 or 1.
	 */
	private void setLastBtnFalse(){
		switch (index) {
		case 0:
			leftBtn.setSelected(false);
			break;
		case 1:
			rightBtn.setSelected(false);
			break;
		default:
			break;
		}
	}
	
	private void setLastBtnTrue(){
		switch (index) {
		case 0:
			leftBtn.setSelected(true);
			break;
		case 1:
			rightBtn.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	private class ViewPagerAdapter extends FragmentPagerAdapter{
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object){
	        // POSITION_NONE makes the pager treat every current page as removed on
	        // notifyDataSetChanged, so each position is instantiated again.
	        return POSITION_NONE;
	    }
		
	}
}
