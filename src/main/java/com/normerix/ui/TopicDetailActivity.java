/*
 * Shows one knowledge article. initView binds the title, time and content views and then calls
 * getDetail. getDetail sends the "knowledgeId" intent extra to the detail endpoint and, on
 * success, copies the "title", "createtime" and "content" fields into those views. The views must
 * be bound before the request, because the callback writes to them.
 */
package com.normerix.ui;

import android.widget.TextView;

import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：知识详情，按"knowledgeId"取文章
 */
public class TopicDetailActivity extends SkinableActivity {
	private TextView titleTv, timeTv, contentTv;

	@Override
	protected void changeSkin() {
	}

	@Override
	public void setView() {
		setContentView(R.layout.queen_topic_detail);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("知识详情");
		titleTv = (TextView) findViewById(R.id.queen_topic_detail_title);
		timeTv = (TextView) findViewById(R.id.queen_topic_detail_little_title);
		contentTv = (TextView) findViewById(R.id.queen_topic_detail_content);
		getDetail();
	}

	@Override
	public void setListener() {
	}

	private void getDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		// If the extra is absent, the map carries a null value for "knowledgeId".
		map.put("knowledgeId", getIntent().getStringExtra("knowledgeId"));
		RequestEntity requestEntity = new RequestEntity(URLUtils.KNOWLEDGE_DETAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// A missing key shows as empty text rather than leaving the old text in place.
				titleTv.setText(JsonUtil.getJsonValueByKey(result, "title", ""));
				timeTv.setText(JsonUtil.getJsonValueByKey(result, "createtime", ""));
				contentTv.setText(JsonUtil.getJsonValueByKey(result, "content", ""));
			}
		});
		apiCaller.call(requestEntity, this);
	}
}
