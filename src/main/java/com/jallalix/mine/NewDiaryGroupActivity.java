/*
 * Form for creating a diary group linked to one of the user's medical records. Records load when
 * the screen opens. Tapping the record field shows a picker built from the record names, or, when
 * no records exist, a prompt that leads to creating one. Submit checks for a name and a chosen
 * record, posts the new group, and closes with result 12. A result of 12 coming back from record
 * creation reloads the records.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.entity.MedicalEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.JsonUtil;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDiaryGroupActivity extends SkinableActivity implements
		View.OnClickListener {

	/**
	 * Built from MedicalList on the first tap, in the same order, so a picker position also
	 * indexes MedicalList.
	 */
	private List<String> MedicalNameList;
	private List<MedicalEntity> MedicalList;
	private TextView medicalNameTv;
	private EditText diaryGroupNameEdit;
	/**
	 * Stays null until a record is picked in the dialog; addDiaryGroup refuses to submit while it
	 * is null.
	 */
	private String medicalId;

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_new_diary);
	}

	@Override
	public void initView() {
		TextView titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("创建日记本");
		MedicalNameList = new ArrayList<String>();
		medicalNameTv = (TextView) findViewById(R.id.new_diary_select_sick);
		diaryGroupNameEdit = (EditText) findViewById(R.id.new_diary_group_name_edit);

		getMedicalList();
	}

	@Override
	public void setListener() {
		findViewById(R.id.new_diary_select_sick).setOnClickListener(this);
		findViewById(R.id.new_diary_sumitBtnId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_diary_select_sick:
			// Three cases: no records gives the create-record prompt; records but no names builds
			// the names, then shows the picker; existing names show the picker directly.
			if (MedicalNameList == null || MedicalNameList.isEmpty()) {
				if (MedicalList==null||MedicalList.isEmpty()) {
					Dialog.showTopicDialogs("没有相关病历，去添加新病历", context, new Dialog.DialogClickBack() {
						
						@Override
						public void define() {
							Intent intent = new Intent(context, NewMedicalRecordActivity.class);
							intent.putExtra("id", "0");
							// Request code 11; onActivityResult reloads the records when this
							// returns result 12.
							startActivityForResult(intent, 11);
						}
						
						@Override
						public void cancel() {
						}
					});
				} else {
					for (MedicalEntity medical : MedicalList) {
						MedicalNameList.add(medical.symptomName);
					}
					showMedicalDialog();
				}

			} else {
				showMedicalDialog();
			}
			break;

		case R.id.new_diary_sumitBtnId:
			addDiaryGroup();
			break;

		}
	}

	private void showMedicalDialog() {
		Dialog.showListDialogs(MedicalNameList, "选择病历", context, new Dialog.DialogSelectClickBack() {

			@Override
			public void select(String selectMsg, int position) {
				medicalNameTv.setText(selectMsg);
				// Position maps straight into MedicalList because the names were added in the same
				// order.
				medicalId = MedicalList.get(position).medicaRecordId;
			}
		});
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

				JsonUtil.getJsonValueByKey(result, "total", "0");
				String mediaList = JsonUtil.getJsonValueByKey(result,
						"medicalRecordList", "");
				// No view is refreshed; the list is only read when the field is tapped, so a tap
				// before the response arrives finds it null and shows the create-record prompt.
				MedicalList = JsonUtil.toObjectList(mediaList,
						MedicalEntity.class);
			}

		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * 新建日记本
	 */
	private void addDiaryGroup() {
		String diaryName = diaryGroupNameEdit.getText().toString().trim();
		// The name is checked first, then the linked record, so a blank name is reported even when
		// no record is chosen.
		if (diaryName.equals("")) {
			ToastUtil.showToast(context, "请先未你的日记本，取个名字吧");
			return;
		} else if (medicalId == null) {
			ToastUtil.showToast(context, "请选择关联病历");
			return;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("diaryBean.issueUserId",
				UserLoginState.getUserInfo().userId);
		map.put("diaryBean.groupName", diaryName);
		map.put("diaryBean.medicalRecordId", medicalId);
		map.put("diaryBean.systype", "android");
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.ADD_DIARY_GROUP, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				ToastUtil.showToast(context, "创建成功");
				// Result code 12 is returned without data, after the success toast.
				setResult(12);
				finish();
			}

		});
		apiCaller.call(requestEntity, this);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 12){
			getMedicalList();
		}
	}

}
