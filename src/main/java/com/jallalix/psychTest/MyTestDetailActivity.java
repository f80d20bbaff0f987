/*
 * Shows the outcome of one psychological test, a row of avatars built from the response's
 * sameUserList, and buttons to retake the test, share or leave. initView picks one of two entry
 * modes: with a serialized "test" extra the header is filled at once and the result is fetched by
 * test id and the "score" extra. Without it, the "testLogId" extra is used to fetch a stored
 * result, and the header is filled only when that response arrives. Both paths end in
 * setCloseFriendView, which relies on size and params computed earlier in setView.
 */
package com.jallalix.psychTest;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.MineDetailActivity;
import com.share.ShareActivity2;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 说明： 测试详情
 */

public class MyTestDetailActivity extends SkinableActivity implements View.OnClickListener {
	private ImageView imgIco;
	private TextView  testTitleTv,signTv,testCountTv,testResultTv;
	private LinearLayout closeFriendLinearLayout;
	private LinearLayout.LayoutParams params;
	private int size;
	private String testId,testLogId;
	private TestEntity testEntity;
	@Override
	protected void changeSkin() {
	}
	@Override
	public void setView() {
		setContentView(R.layout.psychtest_my_test_detail);
		int padding=(int) (10*Utils.getDensity(context));
		// Fits six avatar cells across the screen width, with eight padding units held back; e.g.
		// width 1080 px at density 2 gives padding 20 and size (1080 - 160) / 6 = 153 px.
		size=(Utils.getDisplayWidth(context)-padding*8)/6;
		params=new LinearLayout.LayoutParams(size, size);
		// Only a left margin is set, so each cell is spaced from the one before it; this one
		// params object is shared by every avatar view.
		params.setMargins(padding, 0, 0, 0);
		
		
	}

	@Override
	public void initView() {
		// A present "test" extra selects the fresh-result mode below; its absence selects the
		// history mode that relies on the "testLogId" extra.
		testEntity=(TestEntity) getIntent().getSerializableExtra("test");
		((TextView)findViewById(R.id.title_name)).setText("测试结果");
		closeFriendLinearLayout=(LinearLayout) findViewById(R.id.my_test_detail_closeFriend);
		testResultTv=(TextView) findViewById(R.id.psychtest_mytest_detail_result);
		imgIco=(ImageView) findViewById(R.id.psychtest_detail_imgId);
		testTitleTv=(TextView) findViewById(R.id.psychtest_detail_titleId);
		signTv=(TextView) findViewById(R.id.psychtest_detail_signId);
		testCountTv=(TextView) findViewById(R.id.psychtest_detail_testCountId);
		if(testEntity!=null){
			// The header fields come from the passed entity here; in history mode the same fields
			// are filled in getMyTestResult's callback instead.
			mImageFetcher.loadImage(testEntity.testImage, imgIco,80,70);
			testTitleTv.setText(testEntity.testName);
			signTv.setText(testEntity.symptom);
			testCountTv.setText(testEntity.testCount);
			getTestResult();
		}else{
			testId=getIntent().getStringExtra("testId");
			testLogId=getIntent().getStringExtra("testLogId");
			getMyTestResult();
		}
	}
	private void setCloseFriendView(LinearLayout ll,List<sameTestUser> users){
		// Converts the pixel cell size back to density units for the image loader; with size 153
		// and density 2 this gives 76.
		int width=(int) (size/Utils.getDensity(context));
		for(int i=0;i<users.size();i++){
			// Inflates one cell per user in list order; existing children of the layout are kept,
			// so each call appends.
			View view= LayoutInflater.from(context).inflate(R.layout.my_test_detail_closefriend_item, null);
			ImageView imgView=(ImageView) view.findViewById(R.id.closefriend_imgView);
			view.setLayoutParams(params);
			mImageFetcher.loadImage(users.get(i).userImage, imgView, width,width);
			ll.addView(view);
			// Copied into a final local so each click listener keeps its own user's id.
			final String userId=users.get(i).userId;
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens that user's profile, passing the id under the "id" key.
					Intent intent=new Intent(context, MineDetailActivity.class);
					intent.putExtra("id", userId);
					startActivity(intent);
				}
			});
		}
	}
	@Override
	public void setListener() {
		findViewById(R.id.my_test_detail_retest).setOnClickListener(this);
		findViewById(R.id.psychtest_share_Btn).setOnClickListener(this);
		findViewById(R.id.psychtest_backBtn).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.my_test_detail_retest:
			// In history mode testEntity is null until the response has been parsed; until then
			// the tap does nothing.
			if(testEntity==null)break;
			// Starts the test again with the same entity and closes this screen so it is not left
			// behind the new run.
			intent=new Intent(context, PsychTestDetailActivity.class);
			intent.putExtra("test", testEntity);
			startActivity(intent);
			finish();
			break;
		case R.id.psychtest_backBtn:
			finish();
			break;
		case R.id.psychtest_share_Btn:
            intent = new Intent(this, ShareActivity2.class);
            // Shares the about-page URL from resources together with a fixed message.
            intent.putExtra("url", getResources()
                                                .getString(R.string.about_url));
            intent.putExtra("message", "心友（SoulFs）--- 心灵健康的朋友");
            startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void getTestResult(){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("psychTestBean.testId", testEntity.testId);
		// The score comes from the launching intent; if it is absent, 0 is sent.
		map.put("psychTestBean.testScore", ((getIntent().getIntExtra("score", 0))));
		map.put("psychTestBean.userId", UserLoginState.getUserInfo().userId);
		RequestEntity requestEntity=new RequestEntity(URLUtils.TEST_RESULT, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The response carries the result object under "testResult" and the matching users
				// under "sameUserList"; an absent key yields an empty string before parsing.
				String testResultRes=JsonUtil.getJsonValueByKey(result, "testResult", "");
				String sameUserListRes=JsonUtil.getJsonValueByKey(result, "sameUserList", "");
				List<sameTestUser> sameTestUsers=JsonUtil.toObjectList(sameUserListRes, sameTestUser.class);
				// Only resultDesc is used from this parsed entity, because it is a local; the
				// testEntity field keeps the passed-in data.
				TestEntity testResult=JsonUtil.toObject(testResultRes, TestEntity.class);
				if(testResult!=null){
					testResultTv.setText(testResult.resultDesc);
				}
				if(sameTestUsers!=null){
					setCloseFriendView(closeFriendLinearLayout, sameTestUsers);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}
	/**
	 * 说明：获取我的测试
	 */
	private void getMyTestResult(){
		Map<String, Object> map=new HashMap<String, Object>();
		// Only the log id is sent; the test details for the header are taken from the response.
		map.put("psychTestBean.testLogId", testLogId);
		RequestEntity requestEntity=new RequestEntity(URLUtils.MY_TEST_DETAIL, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String testResultRes=JsonUtil.getJsonValueByKey(result, "testResult", "");
				String sameUserListRes=JsonUtil.getJsonValueByKey(result, "sameUserList", "");
				List<sameTestUser> sameTestUsers=JsonUtil.toObjectList(sameUserListRes, sameTestUser.class);
				// Assigning the field here is what makes the retest button work in this mode.
				testEntity=JsonUtil.toObject(testResultRes, TestEntity.class);
				if(testEntity!=null){
					testResultTv.setText(testEntity.resultDesc);
					mImageFetcher.loadImage(testEntity.testImage, imgIco,80,70);
					testTitleTv.setText(testEntity.testName);
					signTv.setText(testEntity.symptom);
					testCountTv.setText(testEntity.testCount);
				}
				if(sameTestUsers!=null){
					setCloseFriendView(closeFriendLinearLayout, sameTestUsers);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}
}
