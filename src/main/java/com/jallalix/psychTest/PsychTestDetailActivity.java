/*
 * Runs one multiple-choice test. It first shows the test's intro card, built from the TestEntity
 * passed in the "test" intent extra, and fetches the test's questions from the server. The user
 * then steps through the questions one at a time. questionIndex is the shared cursor read by
 * refreshQuestion, the option adapter and the previous/next buttons, and each question stores its
 * own chosen option in its select field. Answering the last question adds up the chosen scores and
 * opens the result screen with the total. Questions arrive asynchronously, so the adapter is
 * attached only once a non-empty list has loaded.
 */
package com.jallalix.psychTest;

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
import com.fentevel.jallalix.R;
import com.obmeza.SkinableActivity;
import com.util.JsonUtil;
import com.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PsychTestDetailActivity extends SkinableActivity implements View.OnClickListener{
	/**
	 * Zero-based position of the question on screen, shared by the navigation buttons, the adapter
	 * and refreshQuestion.
	 */
	private int questionIndex;
	private int selectIndex = -1;
	/**
	 * Question count as reported by the server and shown after the slash in the counter; it is
	 * parsed separately from the list, so it can differ from questionList.size().
	 */
	private int total;
	/**
	 * Null until the request succeeds; each entry's select field holds the answer picked for that
	 * question.
	 */
	private List<TestQuestion> questionList;
	private View topicLayout;
	private View subjectLayout;
	private View bottomBar;
	private ListView listView;
	private TextView questionCountTv;
	private TextView questionTv;
	private TextView questionTitle;
	private ImageView questionImg;
	private MyAdapter myAdapter;
	/**
	 * Test handed in by the caller; it is also forwarded to the result screen.
	 */
	private TestEntity testEntity;
	@Override
	protected void changeSkin() {
		
	}
	
	@Override
	public void setView() {
		setContentView(R.layout.psychtest_detail);
	}

	@Override
	public void initView() {
		TextView titleNameTv = (TextView) findViewById(R.id.title_name);
		titleNameTv.setText("测试");
		testEntity = (TestEntity) getIntent().getSerializableExtra("test");
		topicLayout = findViewById(R.id.psychtest_detail_topic_layout);
		subjectLayout = findViewById(R.id.psychtest_detail_subject_layout);
		bottomBar = findViewById(R.id.test_detail_bottomBar);
		questionImg = (ImageView) findViewById(R.id.psychtest_detail_imgId);
		questionTv = (TextView) findViewById(R.id.psychtest_detail_question);
		questionCountTv = (TextView) findViewById(R.id.psychtest_detail_question_count);
		questionTitle = (TextView) findViewById(R.id.psychtest_detail_titleId);
		
		TextView titleTv = (TextView) findViewById(R.id.psychtest_item_titleId);
		TextView desTv = (TextView) findViewById(R.id.psychtest_item_desId);
		TextView signTv = (TextView) findViewById(R.id.psychtest_detail_signId);
		TextView testCountTv = (TextView) findViewById(R.id.psychtest_detail_testCountId);
		TextView signTv2 = (TextView) findViewById(R.id.psychtest_detail_sign2Id);
		TextView testCountTv2 = (TextView) findViewById(R.id.psychtest_detail_testCount2Id);
		ImageView imgView = (ImageView) findViewById(R.id.psychtest_item_imgId); 
		listView = (ListView) findViewById(R.id.psychtest_detail_listview);
		// Card image width is the screen width less 20 dp; for example, 1080 px at density 3 gives
		// 1080 - 60 = 1020 px.
		int imgWidth = (int)(Utils.getDisplayWidth(context) - 20 * Utils.getDensity(context));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Starts on the intro card; the question panel and the previous/next bar stay hidden until
		// the start button is tapped.
		topicLayout.setVisibility(View.VISIBLE);
		subjectLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		
		if (testEntity != null) {
			mImageFetcher.loadImage(testEntity.testImage, imgView, params, imgWidth);
			titleTv.setText(testEntity.testName);
			desTv.setText(testEntity.testDesc);
			testCountTv.setText(testEntity.testCount);
			signTv.setText(testEntity.symptom);
			// Count and symptom appear twice, once on the intro card and again on the question
			// panel.
			testCountTv2.setText(testEntity.testCount);
			signTv2.setText(testEntity.symptom);
			mImageFetcher.loadImage(testEntity.testImage, questionImg, 80, 70);
			questionTitle.setText(testEntity.testName);
		}
		// Created now but attached only after questions arrive, because every adapter method
		// indexes questionList.
		myAdapter = new MyAdapter();
		// Starts the request and returns before any data is loaded.
		getTestQuestionList();
	}

	@Override
	public void setListener() {
		findViewById(R.id.psychtest_startTest_btnId).setOnClickListener(this);
		findViewById(R.id.psychtest_previous).setOnClickListener(this);
		findViewById(R.id.psychtest_next).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only swaps panels; if questions have not arrived yet, the panel shows whatever the
		// layout holds.
		case R.id.psychtest_startTest_btnId:
			topicLayout.setVisibility(View.GONE);
			subjectLayout.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
			break;
		case R.id.psychtest_previous:{
			// Previous stops at the first question and next stops at the last, which keeps
			// questionIndex inside the list.
			if (questionIndex > 0) {
				questionIndex --;
				refreshQuestion();
			}
			break;
		}
		case R.id.psychtest_next:{
			// The null check covers taps made before the list has loaded.
			if (questionList != null && questionIndex < questionList.size() - 1) {
				questionIndex ++;
				refreshQuestion();
			}
			break;
		}
		default:
			break;
		}		
	}
	
	/**
	 * Redraws the topic, the "n/total" counter and the option rows for questionIndex; for example,
	 * index 2 with total 10 shows "3/10". It needs a loaded, non-empty list.
	 */
	private void refreshQuestion(){
		questionTv.setText(questionList.get(questionIndex).topic);
		questionCountTv.setText(new StringBuilder(String.valueOf(questionIndex + 1)).append("/").append(total).toString());
		myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Lists only the options of the current question, and the rows are rebuilt from
	 * questionList.get(questionIndex) on each notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int size = 0;
			if (questionList == null && questionList.isEmpty()) {
				return 0;
			}
			// Options are counted in order from A to E, and counting stops at the first empty one.
			// If A and B are filled and C is "", the count is 2 even when D is set.
			if (!questionList.get(questionIndex).optionA.equals("")) {
				size ++;
			}else {
				return size;
			}
			if (!questionList.get(questionIndex).optionB.equals("")) {
				size ++;
			}else {
				return size;
			}
			if (!questionList.get(questionIndex).optionC.equals("")) {
				size ++;
			}else {
				return size;
			}
			if (!questionList.get(questionIndex).optionD.equals("")) {
				size ++;
			}else {
				return size;
			}
			if (!questionList.get(questionIndex).optionE.equals("")) {
				size ++;
			}
			return size;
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
			// Inflates a new row on every call without reusing convertView; row positions 0 to 4
			// map to options A to E.
			View view = LayoutInflater.from(context).inflate(R.layout.psychtest_detail_item, null);
			final TextView selectBtn = (TextView) view.findViewById(R.id.psychtest_select_btn);
			TextView selectText = (TextView) view.findViewById(R.id.psychtest_select_text);
			switch (position) {
			case 0:{
				selectText.setText(questionList.get(questionIndex).optionA);
				break;
			}
			case 1:{
				selectText.setText(questionList.get(questionIndex).optionB);
				break;
			}
			case 2:{
				selectText.setText(questionList.get(questionIndex).optionC);
				break;
			}
			case 3:{
				selectText.setText(questionList.get(questionIndex).optionD);
				break;
			}
			case 4:{
				selectText.setText(questionList.get(questionIndex).optionE);
				break;
			}
			default:
				break;
			}
			
			// The marker is selected only on the row matching this question's stored answer.
			if (questionList.get(questionIndex).select == position) {
				selectBtn.setSelected(true);
			}else{
				selectBtn.setSelected(false);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before the last question, tapping a different option stores it and moves to
					// the next question, while tapping the option already chosen does nothing. On
					// the last question, any tap stores the choice and computes the result.
					if (questionList.get(questionIndex).select != position && questionIndex < questionList.size() - 1) {
						questionList.get(questionIndex).select = position;
						questionIndex ++;
						refreshQuestion();
					}else if (questionIndex == questionList.size() - 1) {
						questionList.get(questionIndex).select = position;
						calculateTestResult();
					}
				}
			});
			return view;
		}
	}
	
	private void getTestQuestionList(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The request is keyed by the test id under "psychTestBean.testId".
		map.put("psychTestBean.testId", testEntity.testId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.QUESTION_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onRequestPrepared() {
				
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "questionList", "");
				// A missing total is read as 0.
				total = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "total", "0"));
				questionList = JsonUtil.toObjectList(res, TestQuestion.class);
				// With a null or empty list no adapter is attached, so the question panel stays
				// empty.
				if (questionList == null || questionList.isEmpty()) {
					return;
				}
				// Resets the cursor so a newly loaded list starts at its first question.
				questionIndex = 0;
				listView.setAdapter(myAdapter);
				refreshQuestion();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * Adds up the score string of each question's chosen option, parsed as an int; questions still
	 * at select -1 fall to default and add nothing. For example, choosing B with scoreB "3" and
	 * then A with scoreA "5" gives 8.
	 */
	private void calculateTestResult(){
		int resultScore = 0;
		for (TestQuestion testQuestion : questionList) {
			switch (testQuestion.select) {
			case 0:{
				resultScore += Integer.parseInt(testQuestion.scoreA);
				break;
			}
			case 1:{
				resultScore += Integer.parseInt(testQuestion.scoreB);
				break;
			}
			case 2:{
				resultScore += Integer.parseInt(testQuestion.scoreC);
				break;
			}
			case 3:{
				resultScore += Integer.parseInt(testQuestion.scoreD);
				break;
			}
			case 4:{
				resultScore += Integer.parseInt(testQuestion.scoreE);
				break;
			}
			default:
				break;
			}
		}
		Intent intent = new Intent(context, MyTestDetailActivity.class);
		intent.putExtra("score", resultScore);
		intent.putExtra("test", testEntity);
		startActivity(intent);
		// Closing this screen keeps back navigation from returning to a test that is already
		// finished.
		finish();
	}
}
