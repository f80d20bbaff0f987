/*
 * Lets the logged-in user edit nickname, sex, birthday, region and signature, then posts the whole
 * profile to the update endpoint. initView builds the views and calls initValue, which copies the
 * cached user info from UserLoginState into the widgets and into the sex, provinceId, cityId and
 * areaId fields. Those fields, not the widgets, carry sex and region to updateUserInfo. Region
 * comes back from AddressSelectActivity through onActivityResult under request code 11. On success
 * the cached user info is overwritten and saved and the screen closes; on failure initValue puts
 * the cached values back.
 */
package com.jallalix.mine;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.config.ContentUtils;
import com.config.URLUtils;
import com.db.oper.City;
import com.db.oper.CityOper;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.norvoFen.DateTimePickDialogUtil;
import com.jallalix.login.UserLoginState;
import com.fentevel.jallalix.R;
import com.util.Utils;
import com.obmeza.SkinableActivity;
import com.util.Dialog;
import com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基本资料 变更
 */
public class EditeUserInfoActivity extends SkinableActivity implements View.OnClickListener {
	
	private EditText nameEdit;
	private TextView sexTv, birthDayTv, addressTv;
	private EditText signEdit;
	private View selectSexLayout;
	private CityOper cityOper;//省市区 操作表
    private DateTimePickDialogUtil dateTimePickDialogUtil;
    
    private List<String> sexData;
    private Animation animationIn,animationOut;
    
	/**
	 * Values sent to the server. The list dialog sets sex to "1" for male and "2" for female, and
	 * the three ids are region keys looked up through cityOper. All four start from the cached
	 * user info and change only through the sex list dialog or the address result.
	 */
	private String sex,provinceId,cityId,areaId;

	@Override
	protected void changeSkin() {

	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_edit_info);
	}

	@Override
	public void initView() {
		// Order matters: the list dialog callback maps position 0 (男) to sex "1" and any other
		// position to "2".
		sexData = new ArrayList<String>();
		sexData.add("男");
		sexData.add("女");
		
		cityOper = new CityOper(context, ContentUtils.databasepath);
		((TextView)findViewById(R.id.title_name)).setText("资料编辑");
		dateTimePickDialogUtil = new DateTimePickDialogUtil();
		nameEdit = (EditText) findViewById(R.id.mine_edit_info_name);
		birthDayTv = (TextView) findViewById(R.id.mine_edit_info_birthday);
		sexTv = (TextView) findViewById(R.id.mine_edit_info_sex);
		addressTv = (TextView) findViewById(R.id.mine_edit_info_address);
		signEdit = (EditText) findViewById(R.id.mine_edit_info_sign);
		selectSexLayout = findViewById(R.id.mine_edit_info_sexSelectLayout);
		selectSexLayout.setVisibility(View.GONE);
		animationIn = AnimationUtils.loadAnimation(context, jallalix.lib.R.anim.push_down_in);
		animationOut = AnimationUtils.loadAnimation(context, jallalix.lib.R.anim.push_down_out);
		initValue();
	}
	
	private void initValue(){
		nameEdit.setText(UserLoginState.getUserInfo().nickName);
		birthDayTv.setText(UserLoginState.getUserInfo().birthday);
		// Each id is looked up on its own, and a null result just drops that part. The address is
		// the found full names joined with no separator, so a found province and city with no area
		// gives provinceName+cityName, and "" when none is found.
		City province = cityOper.findById(UserLoginState.getUserInfo().provinceId);
		City city = cityOper.findById(UserLoginState.getUserInfo().cityId);
		City area = cityOper.findById(UserLoginState.getUserInfo().areaId);
		String address = "";
		if (province != null) {
			address += province.getFullname();
		}
		if (city!=null) {
			address += city.getFullname();
		}
		if (area!=null) {
			address += area.getFullname();
		}
		addressTv.setText(address);
		signEdit.setText(UserLoginState.getUserInfo().signature);
		// Any value other than "1", including null, is shown as 女, while the sex field keeps the
		// raw cached value.
		if ("1".equals(UserLoginState.getUserInfo().sex)) {
			sexTv.setText("男");
		} else {
			sexTv.setText("女");
		}
		sex = UserLoginState.getUserInfo().sex;
		provinceId = UserLoginState.getUserInfo().provinceId;
		cityId = UserLoginState.getUserInfo().cityId;
		areaId = UserLoginState.getUserInfo().areaId;
	}

	@Override
	public void setListener() {
		findViewById(R.id.mine_edit_info_cleanName).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_addressLayout).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_birthdayLayout).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_sexLayout).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_sex_man).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_sex_woman).setOnClickListener(this);
		findViewById(R.id.mine_edit_info_sex_cancel).setOnClickListener(this);
		findViewById(R.id.submit_btn).setOnClickListener(this);
		// The overlay is registered too, so taps on it reach onClick's default branch and do
		// nothing.
		selectSexLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_edit_info_cleanName:
			nameEdit.setText("");
			break;
		// The current birthday text, trimmed, is handed to the dialog together with its title. The
		// callback only rewrites the text, which updateUserInfo later sends as is.
		case R.id.mine_edit_info_birthdayLayout:
			// 生成一个DatePickerDialog对象，并显示
			dateTimePickDialogUtil.dateTimePicKDialog(context, new DateTimePickDialogUtil.DateSet() {
				
				@Override
				public void dateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence the +1, and nothing is zero-padded, so year
					// 1990, month 0 and day 5 become "1990-1-5".
					birthDayTv.setText(new StringBuilder().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth));
				}
			}, "选择出生日期", birthDayTv.getText().toString().trim());
			break;
		case R.id.mine_edit_info_sexLayout:
			Dialog.showListDialogs(sexData, context, new Dialog.DialogSelectClickBack() {
				
				@Override
				public void select(String selectMsg, int position) {
					if (position == 0) {
						sexTv.setText("男");
						sex = "1";
					} else {
						sex = "2";
						sexTv.setText("女");
					}
				}
			});
			break;
		case R.id.mine_edit_info_addressLayout:
			Intent intent = new Intent(context, AddressSelectActivity.class);
			// Request code 11 must match the check in onActivityResult, or the chosen region is
			// ignored.
			startActivityForResult(intent, 11);
			break;
		case R.id.submit_btn:
			updateUserInfo();
			break;
		case R.id.mine_edit_info_sex_man:
			selectSexLayout.setVisibility(View.GONE);
			selectSexLayout.startAnimation(animationOut);
			sexTv.setText("男");
			break;
		case R.id.mine_edit_info_sex_woman:
			selectSexLayout.setVisibility(View.GONE);
			selectSexLayout.startAnimation(animationOut);
			sexTv.setText("女");
			break;
		case R.id.mine_edit_info_sex_cancel:
			selectSexLayout.setVisibility(View.GONE);
			selectSexLayout.startAnimation(animationOut);
			break;
		default:
			break;
		}
	}
	
	private void updateUserInfo(){
		// Every field is sent on each submit, not only the edited ones. Sex and region come from
		// the fields, the texts are read untrimmed right now, and userId comes from the cached
		// info.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userBean.nickName", nameEdit.getText().toString());
		params.put("userBean.provinceId", provinceId);
		params.put("userBean.cityId", cityId);
		params.put("userBean.userId", UserLoginState.getUserInfo().userId);
		params.put("userBean.areaId", areaId);
		params.put("userBean.sex", sex);
		params.put("userBean.birthday", birthDayTv.getText().toString());
		params.put("userBean.signature", signEdit.getText().toString());
		params.put("systype", "android");
		RequestEntity entity = new RequestEntity(URLUtils.UPDATE_USER, params);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){

			@Override
			public void onRequestPrepared() {
			}
			
			@Override
			public void onResponseSuccess(String result) {
				// The default handling runs first. The cache is then set to exactly the values
				// that were sent, so it matches the server.
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "修改成功");
				UserLoginState.getUserInfo().nickName = nameEdit.getText().toString();
				UserLoginState.getUserInfo().sex = sex;
				UserLoginState.getUserInfo().birthday = birthDayTv.getText().toString();
				UserLoginState.getUserInfo().provinceId = provinceId;
				UserLoginState.getUserInfo().cityId = cityId;
				UserLoginState.getUserInfo().areaId = areaId;
				UserLoginState.getUserInfo().signature = signEdit.getText().toString();
				// The saved "user_info" follows, so the next start shows the new profile.
				UserLoginState.saveLoginInfo(Utils.toJson(UserLoginState.getUserInfo()));
				finish();
			}
			
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Widgets and fields are reset to the cached values, which discards the unsaved
				// edits; the activity stays open.
				initValue();
			}
		});
		apiCaller.call(entity, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any returned Intent under code 11 is applied, and a
		// missing extra sets that id to null. When data is null, nothing changes.
		if (requestCode == 11 && data!=null) {
			addressTv.setText(data.getStringExtra("address"));
			provinceId = data.getStringExtra("provinceId");
			cityId = data.getStringExtra("cityId");
			areaId = data.getStringExtra("areaId");
		}
	}
}
