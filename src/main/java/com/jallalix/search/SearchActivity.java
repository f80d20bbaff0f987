/*
 * Runs a search screen that pages between two result fragments and keeps a most-recent-first list
 * of past queries. initView loads the saved history and builds the pager, setListener wires the
 * tabs, search button and history list, and onDestroy writes the history back. The left and right
 * tabs and the pager share the index field, so a tab's selected state follows the page whichever
 * way the page changes. A search goes to whichever fragment is on screen, then moves the query to
 * the top of the history.
 */
package com.jallalix.search;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab buttons, pager and history list are only looked up in initView, so setListener needs
 * initView to have run first.
 */
public class SearchActivity extends SkinableActivity implements OnPageChangeListener, OnClickListener {
	public ViewPager viewPager;
	private List<Fragment> fragments;
	
	private SearchSickFriendFragment searchSickFriendFragment;
    private SearchDiaryFragment searchDiaryFragment;
		
	private EditText editText;
	
	private ViewPagerAdapter adapter;
	
	private TextView leftBtn,rightBtn;
	
	private ListView historyListView;
	private SearchHistoryAdapter searchHistoryAdapter;
	/**
	 * Held most recent first with no duplicates, because search() removes any earlier copy before
	 * inserting at index 0.
	 */
	private List<String> searchHistorys;
	
	/**
	 * Page of the selected tab: 0 is leftBtn, 1 is rightBtn. It starts at 0, matching leftBtn
	 * being selected in initView.
	 */
	private int index;
	
	private final String FileName="searcHistory";
	@Override
	protected void changeSkin() {
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.search_main);
	}
	
	@Override
	protected void onDestroy() {
		// Each record is written followed by "@#", so ["b","a"] is saved as "b@#a@#". String.split
		// drops the trailing empty piece when initView reads it back.
		SearchHistory searchHistory=new SearchHistory();
		StringBuilder sb=new StringBuilder();
		for(String record:searchHistorys){
			sb.append(record+"@#");
		}
		searchHistory.searchRecord=sb.toString();
		// A failed save is only printed, and super.onDestroy() still runs.
		try {
			Utils.saveTxtFile(context, FileName, Utils.toJson(searchHistory));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		searchHistorys=new ArrayList<String>();
		// If the file cannot be read or parsed, the exception is printed and the history stays
		// empty.
		try {
			String res=Utils.readTxtFile(context, FileName);
			SearchHistory searchHistory=JsonUtil.toObject(res,SearchHistory.class);
			String [] searchs=searchHistory.searchRecord.split("@#");
			for(int n=0;n<searchs.length;n++){
				// an empty saved record splits into a single empty entry
				if(!searchs[n].equals("")){
					searchHistorys.add(searchs[n]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		fragments = new ArrayList<Fragment>();
		historyListView=(ListView)findViewById(R.id.search_history_listView);
		editText = (EditText) findViewById(R.id.search_main_edit);
		leftBtn=(TextView)findViewById(R.id.search_main_leftBtn);
		rightBtn=(TextView)findViewById(R.id.search_main_rightBtn);
		viewPager = (ViewPager)findViewById(R.id.viewPagerId);
		viewPager.setOnPageChangeListener(this);
		
		leftBtn.setSelected(true);
		
		searchDiaryFragment=new SearchDiaryFragment();
        searchSickFriendFragment=new SearchSickFriendFragment();
		// Order matters: position 0 is the sick-friend fragment and position 1 the diary fragment,
		// matching the left and right tabs and the page test in search().
		fragments.add(searchSickFriendFragment);
		fragments.add(searchDiaryFragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		searchHistoryAdapter=new SearchHistoryAdapter();
		historyListView.setAdapter(searchHistoryAdapter);
	}
	@Override
	public void setListener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		findViewById(R.id.search_main_searchBtn).setOnClickListener(this);
		
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The history list is shown only when the edit box is tapped, and search() hides
				// it again.
				historyListView.setVisibility(View.VISIBLE);
			}
		});
		
		historyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				editText.setText(searchHistorys.get(position));
				search();
			}
		});
	}

	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The old tab is cleared before index changes, because setLastBtnFalse clears whichever
		// tab index names at that moment.
		setLastBtnFalse();
		index=position;
		setLastBtnTrue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_main_searchBtn:
			search();
			break;
		case R.id.search_main_leftBtn:
			setLastBtnFalse();
			index=0;
			viewPager.setCurrentItem(0);
			setLastBtnTrue();
			break;
		case R.id.search_main_rightBtn:
			setLastBtnFalse();
			index=1;
			viewPager.setCurrentItem(1);
			setLastBtnTrue();
			break;

		default:
			break;
		}
	}
	/**
	 * @desc 执行查询
	 */
	private void search(){
		String searchRes=editText.getText().toString().trim();
		// An empty query is still handed to the fragment.
		if(viewPager.getCurrentItem()==0){
			searchSickFriendFragment.search(searchRes);
		}else{
			searchDiaryFragment.search(searchRes);
		}
		historyListView.setVisibility(View.GONE);
		if(!searchRes.equals("")){
			// For example, with history ["b","a"], searching "a" removes it and reinserts it at
			// the front, giving ["a","b"].
			if(searchHistorys.contains(searchRes)){
				searchHistorys.remove(searchRes);
			}
			searchHistorys.add(0, searchRes);
			searchHistoryAdapter.notifyDataSetChanged();
			Utils.hideSoftInput(context, editText);
		}
	}
	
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
	/**
	 * Each row is inflated anew, without reusing convertView, and carries a delete icon that
	 * removes its own entry.
	 */
	private class SearchHistoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return searchHistorys==null?0:searchHistorys.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(context).inflate(R.layout.search_history_record_item, null);
			TextView textView=(TextView)view.findViewById(R.id.search_record_text);
			ImageView delBtn=(ImageView)view.findViewById(R.id.search_record_del);
			textView.setText(searchHistorys.get(position));
			delBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position was captured when the row was built. notifyDataSetChanged rebuilds
					// the rows, so the remaining rows get fresh positions.
					searchHistorys.remove(position);
					searchHistoryAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {
		public ViewPagerAdapter(FragmentManager fm){
			super(fm);
		}
		@Override
		public Fragment getItem(int pos){
			return fragments.get(pos);
		}
		@Override
		public int getCount(){
			return fragments.size();
		}
		@Override
		public int getItemPosition(Object obj){
			// Makes the pager treat every page as changed whenever the adapter is notified.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
