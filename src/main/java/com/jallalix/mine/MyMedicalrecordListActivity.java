/*
 * Lists the logged-in user's medical records through the list screen supplied by
 * ListViewBaseActivity, using its emptyView, loadComplete and cacheSparse. The "新建" title action
 * and each row's edit button both open NewMedicalRecordActivity with request code 11. Any result
 * coming back with result code 12 reloads the whole list. Rows are cached per position behind soft
 * references, so a row's view is reused for as long as the garbage collector keeps it.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.ListViewBaseActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.MedicalEntity;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMedicalrecordListActivity extends ListViewBaseActivity {

	/**
	 * Replaced by each list response and read directly by the adapter; null counts as empty.
	 */
	private List<MedicalEntity> MedicalList;
	private MyAdapter myAdapter;

	@Override
	protected String getTitleName() {
		// Besides returning the title, this shows the right-hand title text and wires it as a
		// create button; id "0" is passed for a new record.
		TextView rightTv = (TextView) findViewById(R.id.right_text);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText("新建");
		rightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewMedicalRecordActivity.class);
				intent.putExtra("id", "0");
				startActivityForResult(intent, 11);
			}
		});
		return "我的病历";
	}

	@Override
	protected void getData(int refreshType, int pageNo) {

		// refreshType and pageNo are ignored, so every refresh reloads the full list in one
		// request.
		getMedicalList();

	}

	private void getMedicalList() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("medicaRecordBean.userId",
				UserLoginState.getUserInfo().userId);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.MEDICAL_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Called before parsing so the loading state ends even when the list turns out
				// empty.
				loadComplete();
				JsonUtil.getJsonValueByKey(result, "total", "0");
				String mediaList = JsonUtil.getJsonValueByKey(result,
						"medicalRecordList");
				MedicalList = JsonUtil.toObjectList(mediaList,
						MedicalEntity.class);
				myAdapter.notifyDataSetChanged();

				// The empty view shows for both a null parse result and an empty list.
				if (MedicalList == null || MedicalList.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Ends the loading state, so pull-to-refresh works again after a failure.
				loadComplete();
			}

		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	protected void setListAdapter(ListView listView) {
		// Starts with an empty list so getCount is 0 until the first response arrives.
		MedicalList = new ArrayList<MedicalEntity>();
		myAdapter = new MyAdapter();
		listView.setAdapter(myAdapter);
		// A load is started here as well as through getData.
		getMedicalList();

	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MedicalList == null ? 0 : MedicalList.size();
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
			return getViewItem(position);
		}

		private View getViewItem(final int position) {
			View view = null;
			// Looks up a cached row for this position; a cleared SoftReference yields null, which
			// sends control to the inflate branch.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}
			ViewHolder viewHolder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.mine_medical_record_list_item, null);
				viewHolder = new ViewHolder(view);
				// The holder is kept in the view's tag so a cached row skips the findViewById
				// lookups.
				view.setTag(viewHolder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Visibility is set on every call because cached views keep their old state; the top
			// line is hidden only on the first row and line2 shown only on the last, so with 3
			// records row 0 hides line and row 2 shows line2.
			if (position == 0) {
				viewHolder.line.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			
			if(position == getCount() -1){
				viewHolder.line2.setVisibility(View.VISIBLE);
			}else{
				viewHolder.line2.setVisibility(View.GONE);
			}

			
			viewHolder.medicalName
					.setText(MedicalList.get(position).symptomName);
			viewHolder.medicalAge.setText(MedicalList.get(position).diseaseAge
					+ "年");
			viewHolder.hospitalTv
					.setText(MedicalList.get(position).attendHospital);
			viewHolder.doctoreTv
					.setText(MedicalList.get(position).attendDoctor);
			viewHolder.medicalDescTv.setText(MedicalList.get(position).symptomDesc);
			// The listener is rebound on each call and captures this position to pick the record
			// at tap time.
			viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewMedicalRecordActivity.class);
					// Passes the record id and the whole MedicalEntity to the edit screen.
					intent.putExtra("id", MedicalList.get(position).medicaRecordId);
					// MedicalEntity is Serializable, so the whole record travels in the intent.
					intent.putExtra("medical", MedicalList.get(position));
					startActivityForResult(intent, 11);
				}
			});
			return view;
		}

		class ViewHolder {
			TextView medicalName;
			TextView medicalAge;
			TextView hospitalTv;
			TextView doctoreTv;
			TextView medicalDescTv;
			ImageView editBtn;
			View line, line2;

			public ViewHolder(View v) {
				medicalName = (TextView) v
						.findViewById(R.id.mine_medical_record_list_item_medicalName);
				medicalAge = (TextView) v
						.findViewById(R.id.mine_medical_record_list_item_medicalAge);
				hospitalTv = (TextView) v
						.findViewById(R.id.mine_medical_record_list_item_hospital);
				doctoreTv = (TextView) v
						.findViewById(R.id.mine_medical_record_list_item_doctore);
				medicalDescTv = (TextView) v
						.findViewById(R.id.mine_medical_record_list_item_desc);
				editBtn = (ImageView) v.findViewById(R.id.mine_medical_record_list_item_edit);
				line = v.findViewById(R.id.mine_medical_record_list_item_line);
				line2 = v.findViewById(R.id.mine_medical_record_list_item_line2);
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 12 triggers a reload; requestCode is not checked.
		if(resultCode == 12){
			getMedicalList();
		}
	}

}
