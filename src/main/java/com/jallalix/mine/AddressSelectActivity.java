/*
 * Walks the user through a province, city and district pick from the local city database, all in
 * one list. Tapping a row loads that row's children, swaps the list and redraws. When a level has
 * no children, or when a district is tapped, the joined names and the chosen ids go back with
 * result code 12 and the screen closes.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.config.ContentUtils;
import com.db.oper.Area;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.fentevel.jallalix.R;

import java.util.List;

/**
 * 地址选择
 *
 */
public class AddressSelectActivity extends ListViewBaseActivity {

	/** 用于选择的地址 */
	private String selectAddress = "";

	/** 1 2 3 三级，用于控制走的级数 */
	private int level = 1;

	private CityOper cityOper;
	/**
	 * Row count of the list now shown, updated on each step because getCount returns it.
	 */
	private int count;
	private MyAdapter myAdapter;
	//省级
	private List<City> provinceList;
	//市级
	private List<Area> cityList;
	//县级
	private List<Area> areaList;
	
	/**
	 * Ids of levels never reached stay "0", so a province with no cities returns cityId and areaId
	 * as "0".
	 */
	private String provinceId="0",cityId="0",areaId="0";

	@Override
	protected String getTitleName() {
		return "选择地址";
	}

	@Override
	public void initView() {
		super.initView();
		this.hideUpBtn();
		// Pull refresh and load-more are off because each level is read in full and getData does
		// nothing.
		this.xPullView.setPullLoadEnable(false);
		this.xPullView.setPullEnable(false);
	}

	@Override
	protected void getData(int refreshType, int pageNo) {

	}
	
	@Override
	protected void setListAdapter(ListView listView) {
		cityOper = new CityOper(context, ContentUtils.databasepath);
		provinceList = cityOper.findByLevel("1");
		count = provinceList.size();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
	}
	
	/**
	 * 填值
	 */
	private void setAddressResult(){
		Intent i = new Intent();
		i.putExtra("address", selectAddress);
		i.putExtra("provinceId", provinceId);
		i.putExtra("cityId", cityId);
		i.putExtra("areaId", areaId);
		// Result code 12 carries the space-separated names, for example "A B C", and the three
		// ids.
		setResult(12, i);
		finish();
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return count;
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
			View view = LayoutInflater.from(context).inflate(
					R.layout.mine_addres_area_item, null);
			TextView nameTv = (TextView) view.findViewById(R.id.address_item_name);
			
			// level picks which list backs the row, and it always matches the list whose size is
			// in count.
			switch (level) {
			case 1:
				nameTv.setText(provinceList.get(position).getFullname());
				break;
			case 2:
				nameTv.setText(cityList.get(position).name);
				break;
			case 3:
				nameTv.setText(areaList.get(position).name);
				break;
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(level == 1){
						level = 2 ; 
						// Level, list and count change together before notifyDataSetChanged, so
						// getCount and getView read the same list.
						cityList = cityOper.findByProvinceCode(provinceList.get(position).getId());
						provinceId = provinceList.get(position).getId();
						count = cityList.size();
						selectAddress = provinceList.get(position).getFullname()+" ";
						if(count==0){
							setAddressResult();
							return;
						}
					}else if(level==2){
						level = 3;
						areaList = cityOper.findByCityCode(cityList.get(position).id);
						cityId = cityList.get(position).id;
						count = areaList.size();
						// Names are joined with a trailing space, so the district name ends the
						// string.
						selectAddress +=cityList.get(position).name+" ";
						if(count==0){
							setAddressResult();
							return;
						}
					}else if(level==3){
						selectAddress +=areaList.get(position).name;
						areaId = areaList.get(position).id;
						setAddressResult();
					}
					
					myAdapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		
	}
	
}
