/*
 * Loads symptom groups from the server and shows each group as one row, with that group's symptoms
 * split across two columns. The network callback and the adapter share sickGroupList: each
 * successful response replaces the list and then asks the adapter to redraw. Tapping a symptom
 * takes one of two paths, chosen by the launching intent's "isFirst" extra. When it is 1, a new
 * medical record is created for that symptom and MainActivity2 opens. Otherwise the symptom id and
 * name are handed back as result code 12 and this screen closes.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.base.MainActivity2;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.Sick;
import com.jallalix.mine.entity.SickGruopEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFocusSickActivity extends SkinableActivity implements
		View.OnClickListener {
	
	/**
	 * The adapter's only data source, replaced wholesale by each group-list response; getCount
	 * treats a null value as zero rows.
	 */
	private List<SickGruopEntity> sickGroupList;
	private ListView listView;
	private MyAdapter adapter;

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_foucs_sick);
	}

	@Override
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("选择病症");
		
		sickGroupList = new ArrayList<SickGruopEntity>();
		listView = (ListView) findViewById(R.id.mine_focus_sick_listview);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		
		// Runs after the adapter is attached, so the response's notifyDataSetChanged has an
		// adapter to refresh.
		getMedicalList();
	}

	@Override
	public void setListener() {
		findViewById(R.id.mine_focus_sick_Btn).setOnClickListener(this);
	}
	
	/**
	 * 病历组
	 */
	private void getMedicalList(){
		Map<String, Object> map = new HashMap<String, Object>();
		RequestEntity requestEntity = new RequestEntity(URLUtils.MEDICAL_GROUP_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The return value is discarded; only the "list" value below feeds the screen.
				JsonUtil.getJsonValueByKey(result, "total", "0");
				String list = JsonUtil.getJsonValueByKey(result, "list");
				// Assigning rather than appending means a second response replaces every group
				// instead of adding to them.
				sickGroupList = JsonUtil.toObjectList(list, SickGruopEntity.class);
				adapter.notifyDataSetChanged();
			}
			
			
		});
		apiCaller.call(requestEntity, this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_focus_sick_Btn:
			ToastUtil.showToast(context, "确认");
			break;

		default:
			break;
		}

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as zero rows, so getView is never reached for a missing list.
			return sickGroupList == null?0:sickGroupList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so both column
			// containers start empty and the symptoms added below are never doubled.
			View view = LayoutInflater.from(context).inflate(
					R.layout.mine_foucs_sick_item1, null);
			TextView titleTv = (TextView) view.findViewById(R.id.mine_focus_sick_item_title);
			LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.mine_focus_sick_item_layout1);
			LinearLayout linearLayout2 = (LinearLayout) view.findViewById(R.id.mine_focus_sick_item_layout2);
			
			//设置病症组名字
			titleTv.setText(sickGroupList.get(position).groupName);
			//同一疾病组下的病症
			List<Sick> sickList = JsonUtil.toObjectList(sickGroupList.get(position).symptomList, Sick.class);
			
			//一行两个病症
			int countNum = sickList == null || sickList.isEmpty() ? 0 : sickList.size();
			// Even indexes go to the first column and odd ones to the second; with 5 symptoms,
			// indexes 0, 2 and 4 land in layout1 and 1 and 3 in layout2.
			for(int n = 0; n < countNum; n++){
				if(n % 2 == 0){
					linearLayout1.addView(getItemView(sickList.get(n)));
				}else{
					linearLayout2.addView(getItemView(sickList.get(n)));
				}
			}
			
			return view;
		}
		
		/**
		 * 加载病症
		 * @param sick
		 */
		private View getItemView(final Sick sick){
			// Builds one symptom cell; its click handler captures this Sick, so each cell acts on
			// its own symptom.
			View view = LayoutInflater.from(context).inflate(R.layout.mine_foucs_sick_item2, null);
			TextView titleTv = (TextView) view.findViewById(R.id.mine_focus_sick_item_sickName);
			final ImageView selectBtn = (ImageView) view.findViewById(R.id.mine_focus_sick_item_selectBtn);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the image's selected state on each tap before acting on the choice.
					if(selectBtn.isSelected()){
						selectBtn.setSelected(false);
					}else{
						selectBtn.setSelected(true);
					}
					
					//添加新病历
					if(getIntent().getIntExtra("isFirst", 0) == 1){
						addNewMedicalRecord(sick.symptomId, sick.symptomName);
					}else{
						Intent intent = new Intent();
						intent.putExtra("id", sick.symptomId);
						intent.putExtra("name", sick.symptomName);
						// Result code 12 carries "id" and "name" back to the caller, then the
						// activity closes.
						setResult(12, intent);
						finish();
					}
					
				}
			});
			
			
			titleTv.setText(sick.symptomName);
			return view;
		}
	}
	
	/**
	 * 新建病历
	 */
	private void addNewMedicalRecord(String id, String name){
		Map<String, Object> map = new HashMap<String, Object>();
		// Most fields are fixed: record id 0, disease age 1 and empty hospital, doctor and
		// description; only the user, symptom id and symptom name vary.
		map.put("medicaRecordBean.userId", UserLoginState.getUserInfo().userId);
		map.put("medicaRecordBean.medicaRecordId", 0);
		map.put("medicaRecordBean.symptomId", id);
		map.put("medicaRecordBean.diseaseAge", 1);//患病年龄
		map.put("medicaRecordBean.attendHospital", "");//就诊医院
		map.put("medicaRecordBean.attendDoctor", ""); //就诊医生
		map.put("medicaRecordBean.symptomDesc", "");  //病情描述
		map.put("medicaRecordBean.symptomName",name);
		map.put("medicaRecordBean.systype", "android");
		
		RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_MEDICAL_RECORD, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
					
				// On success the main screen is opened and this one finished; a failed call gets
				// only the default callback handling.
				context.startActivity(new Intent(context,MainActivity2.class));
				MyFocusSickActivity.this.finish();
			}
			
			
		});
		apiCaller.call(requestEntity, this);
		
	}

}
