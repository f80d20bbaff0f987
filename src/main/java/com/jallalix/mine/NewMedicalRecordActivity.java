/*
 * Lets the user create a medical record, or edit or delete an existing one, choosing the mode from
 * the "id" intent extra, where "0" means create. When editing, initView fills the form from a
 * serialized MedicalEntity. The symptom is picked in MyFocusSickActivity and comes back through
 * onActivityResult into sickId and the name view. Submitting validates the form and posts its
 * fields to the add endpoint for both create and edit, always sending the record id; deleting
 * posts only the id. Each successful call sets result code 12 and finishes the screen.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class NewMedicalRecordActivity extends SkinableActivity implements View.OnClickListener
{
	@Override
	protected void changeSkin()
	{
		
	}
	
	@Override
	public void setView()
	{
		setContentView(R.layout.mine_new_medical_record);
		
	}

	private TextView sickNameTv;
	private EditText doctorTv;
	private EditText hospitalTv;
	private EditText sickAgeTv;
	private EditText sickDesEdit;
	/**
	 * Record id from the intent; "0" marks a new record and is still sent as-is to the server on
	 * submit.
	 */
	private String id;
	/**
	 * Id of the chosen symptom; null until one is picked or loaded from an existing record, and
	 * submission is refused while it is null.
	 */
	private String sickId;
	@Override
	public void initView()
	{
		id=getIntent().getStringExtra("id");
		TextView titleTv=(TextView) findViewById(R.id.title_name);
		Button submitBtn=(Button) findViewById(R.id.new_medical_record_sumitBtn);
		sickNameTv=(TextView) findViewById(R.id.new_diary_select_sick);
		sickAgeTv=(EditText) findViewById(R.id.new_diary_select_sickAge);
		sickDesEdit=(EditText) findViewById(R.id.new_diary_select_sick_des);
		doctorTv=(EditText) findViewById(R.id.new_diary_select_doctor);
		hospitalTv=(EditText) findViewById(R.id.new_diary_select_hospital);
		// Any id other than "0" switches to edit mode, which shows the delete icon in the title
		// bar and pre-fills the fields.
		if (!id.equals("0")) 
		{
			titleTv.setText("编辑病历");
			submitBtn.setText("保存修改");
			ImageView rightImg=(ImageView) findViewById(R.id.right_image);
			rightImg.setVisibility(View.VISIBLE);
			rightImg.setImageResource(R.drawable.diaty_delete);
			rightImg.setOnClickListener(this);
			MedicalEntity medicalEntity=(MedicalEntity) getIntent().getSerializableExtra("medical");
			if (medicalEntity!=null)
			{
				
				sickNameTv.setText(medicalEntity.symptomName);
				sickAgeTv.setText(medicalEntity.diseaseAge);
				sickDesEdit.setText(medicalEntity.symptomDesc);
				doctorTv.setText(medicalEntity.attendDoctor);
				hospitalTv.setText(medicalEntity.attendHospital);
				// Keeping the loaded symptom id lets an edit be saved without picking the symptom
				// again.
				sickId=medicalEntity.symptomId;
				
			}
			
		}else {
			titleTv.setText("创建病历");
			submitBtn.setText("创建");
		}
		
		
	}

	@Override
	public void setListener()
	{
		findViewById(R.id.new_diary_select_sick).setOnClickListener(this);
		findViewById(R.id.new_medical_record_sumitBtn).setOnClickListener(this);
		findViewById(R.id.new_diary_select_cleanAge).setOnClickListener(this);
		findViewById(R.id.new_diary_select_cleanHospital).setOnClickListener(this);
		findViewById(R.id.new_diary_select_cleanDoctore).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.right_image:
			// Deletion runs only after the user confirms; cancel does nothing.
			Dialog.showTopicDialogs("确定删除此病例？", context, new Dialog.DialogClickBack() {
				
				@Override
				public void define() {
					delMedicalRecord(id);
				}
				
				@Override
				public void cancel() {
					
				}
			});
			break;
		case R.id.new_diary_select_sick:
			Intent intent=new Intent(this, MyFocusSickActivity.class);
			// Request code 11 is not checked on return; onActivityResult accepts any result
			// carrying code 12.
			startActivityForResult(intent, 11);
			break;
		case R.id.new_diary_select_cleanAge:
			sickAgeTv.setText("");
			break;
		case R.id.new_diary_select_cleanHospital:
			hospitalTv.setText("");
			break;
		case R.id.new_diary_select_cleanDoctore:
			doctorTv.setText("");
			break;
		case R.id.new_medical_record_sumitBtn:
			addNewMedicalRecord(id);
			break;
		default:
			break;
		}
		
	}
	private void addNewMedicalRecord(final String medicaRecordId)
	{
		String sickAge=sickAgeTv.getText().toString().trim();
		// The symptom is checked first, then the disease age, so only one toast shows per tap, and
		// no request is sent until both are present.
		if (sickId==null) 
		{
			ToastUtil.showToast(context, "请选择病症");
			
		}else if (sickAge.equals("")) 
		{
			ToastUtil.showToast(context, "请选择病龄");
		}else 
		{
			// The age may carry a year suffix, so for example "3年" becomes "3" and only the number
			// is sent.
			sickAge=sickAge.replace("年", "");
			Map<String, Object> map=new HashMap<String, Object>();
			// Every key carries the medicaRecordBean. prefix; the symptom name is sent untrimmed,
			// unlike the typed fields.
			map.put("medicaRecordBean.userId", UserLoginState.getUserInfo().userId);
			map.put("medicaRecordBean.medicaRecordId", medicaRecordId);
			map.put("medicaRecordBean.symptomId", sickId);
			map.put("medicaRecordBean.diseaseAge", sickAge);
			map.put("medicaRecordBean.attendHospital", hospitalTv.getText().toString().trim());
			map.put("medicaRecordBean.attendDoctor", doctorTv.getText().toString().trim());
			map.put("medicaRecordBean.symptomDesc", sickDesEdit.getText().toString().trim());
			map.put("medicaRecordBean.symptomName", sickNameTv.getText().toString());
			map.put("medicaRecordBean.systype", "android");
			RequestEntity entity=new RequestEntity(URLUtils.ADD_MEDICAL_RECORD, map);
			ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this) {
				
				@Override
				public void onResponseSuccess(String result)
				{
					super.onResponseSuccess(result);
					// The id captured when the request was built picks the message: "0" reports an
					// addition, anything else a change.
					if (medicaRecordId.equals("0")) 
					{
						ToastUtil.showToast(context, "病历添加成功");
						
					}else {
						ToastUtil.showToast(context, "病历修改成功");
					}
					
					// delMedicalRecord also uses result code 12, so the caller gets the same code
					// for any successful change.
					setResult(12);
					finish();
				}
			});
			apiCaller.call(entity, this);
		}
		
	}
	private void delMedicalRecord(String medicaRecordId)
	{
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("medicaRecordBean.medicaRecordId", medicaRecordId);
		RequestEntity entity=new RequestEntity(URLUtils.DEL_MEDICAL_RECORD, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result)
			{
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "病历删除成功");
				setResult(12);
				finish();
			}
		});
		apiCaller.call(entity, this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The symptom picker is expected to return code 12 with its choice in the "id" and "name"
		// extras.
		if (resultCode==12) 
		{
			sickId=data.getStringExtra("id");
			sickNameTv.setText(data.getStringExtra("name"));
			
		}
	}

}
