/*
 * Feedback form. On submit, addSuggest trims the text and rejects empty input. Otherwise it posts
 * the text to URLUtils.ADD_CONSULTATION through ApiCaller, together with the logged-in user's id
 * and mobile, an empty image field and systype "android". On success a toast is shown and the
 * activity finishes; every other response is left to DefaultHttpCallback.
 */
package com.jallalix.mine.setting;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class ContactUsActivity extends SkinableActivity implements OnClickListener {
	
	private EditText contentEdit;

	/**
	 * Left empty: this screen recolors no views when the skin changes.
	 */
	@Override
	protected void changeSkin() {
		
	}

	@Override
	public void setView() {
		setContentView(R.layout.mine_setting_contact_us);
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initView() {
		ImageView goHome=(ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView titleName=(TextView)findViewById(R.id.title_name);
		titleName.setText("意见反馈");
		contentEdit=(EditText)findViewById(R.id.contact_us_editTextId);
		// A click on the submit view reaches onClick, which calls addSuggest.
		View view=findViewById(R.id.contact_us_sumit);
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact_us_sumit:
			addSuggest();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 反馈意见
	 */
	private void addSuggest() {
		// Trimming first means whitespace-only input such as "   " becomes "" and is rejected with
		// a toast before any request is built.
		String content=contentEdit.getText().toString().trim();
		if("".equals(content)){
			ToastUtil.showToast(this.context, "反馈的内容不能为空");
			return;
		}		
		Map<String, Object> map=new HashMap<String, Object>();
		// The id and mobile come from the stored login profile; the image is always sent as an
		// empty string and systype is fixed to android.
		map.put("consultationBean.userid",UserLoginState.getUserInfo().userId);
		map.put("consultationBean.mobile",UserLoginState.getUserInfo().mobile);
		map.put("consultationBean.content",content);
		map.put("consultationBean.image","");
		map.put("consultationBean.systype","android");
		RequestEntity requestEntity=new RequestEntity(URLUtils.ADD_CONSULTATION,map);
		// Only success is overridden: super.onResponseSuccess runs first, then the toast, then
		// finish, so the form closes only after a successful submit.
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(ContactUsActivity.this.context, "提交成功");
				ContactUsActivity.this.finish();
			}
		});
		apiCaller.call(requestEntity, this);
	}
}
