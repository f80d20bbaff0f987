/*
 * Builds the find page: a title bar, an auto-sliding image banner and four entry rows. init
 * connects every row and the retry label to this fragment's onClick. That handler either opens
 * TopicActivity, shows a pending-feature toast, or reloads the banner. changeSkin recolours the
 * title views that init stores, so it depends on onCreateView having run first.
 */
package com.jallalix.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Test;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.RequestEntity;
import com.jallalix.login.IsLogin;
import com.jallalix.login.UserLoginState;
import com.normerix.ui.TopicActivity;
import com.fentevel.jallalix.R;
import com.obmeza.ObmezaRes;
import com.obmeza.SkinableFragment;
import com.util.ToastUtil;
import com.util.Utils;
import com.view.MyViewPagerAdvert2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 发现的首页
 */
public class FindMainFragment extends SkinableFragment implements View.OnClickListener{

	private MyViewPagerAdvert2 myViewPager;
	private TextView loadFailedView;

	/**
	 * Holds the last intent built in onClick, and the default branch starts whatever is stored
	 * here.
	 */
	private Intent intent;
	private View titleBar;
	private TextView titleName;

	
	@Override
	protected void changeSkin() {
		titleName.setTextColor(skinManager.getSkinRes(
				ObmezaRes.titleBar_text, context));
		titleBar.setBackgroundColor(skinManager.getSkinRes(
				ObmezaRes.titleBar, context));
	}
	
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_main, null);
		// Sets the inherited fetcher's loading placeholder before init starts the banner.
		mImageFetcher.setLoadingImage(R.drawable.head);
		init(view);
		return view;
	}

	private void init(View v) {
		setTitleStyle(v);
		v.findViewById(R.id.go_home).setVisibility(View.GONE);
		titleBar = v.findViewById(R.id.title_layoutId);
		titleName = (TextView) v.findViewById(R.id.title_name);
		titleName.setText("发现");
		myViewPager = (MyViewPagerAdvert2) v.findViewById(R.id.groupbuy_home_fragment_viewPagerId);
		loadFailedView = (TextView) v.findViewById(R.id.groupbuy_home_fragment_loadFailedId);
		loadFailedView.setOnClickListener(this);

		// The banner is filled before the row listeners are attached, and the retry label later
		// calls this same method again.
		initMyViewPager();
		
		v.findViewById(R.id.find_list_knowledgeBase).setOnClickListener(this);
		v.findViewById(R.id.find_list_hospital).setOnClickListener(this);
		v.findViewById(R.id.find_list_sickFriend).setOnClickListener(this);
		v.findViewById(R.id.find_list_robot).setOnClickListener(this);
	}

	private void initMyViewPager() {
		List<String> imgs=new ArrayList<String>();
		imgs.add(Test.getUrl());
		imgs.add(Test.getUrl());
		imgs.add(Test.getUrl());
		int width=(int) (Utils.getDisplayWidth(context)/Utils.getDensity(context));
		int height=(int) (width*0.6);
		// Three sample URLs from Test are passed along with the full display width in pixels.
		myViewPager.setAdvertContent2(imgs, Utils.getDisplayWidth(context));
		// The slideShow check keeps a retry from starting a second slideshow when the flag is
		// already set.
		if (!myViewPager.slideShow) {
			myViewPager.setDuration(400);
			myViewPager.starSlideshow();
		}
	}

	@Override
	public void onClick(View v) {
		// The knowledge-base case has no break, so after building a TopicActivity intent it runs
		// on into default, which starts it. The hospital, sick-friend and robot rows only show a
		// toast.
		switch (v.getId()) {
		case R.id.find_list_knowledgeBase:
			intent = new Intent(getActivity(), TopicActivity.class);
		
		default:
			startActivity(intent);
			break;
		case R.id.find_list_hospital:
			ToastUtil.showToast(context, "待开发");
			break;
		case R.id.find_list_sickFriend:
			ToastUtil.showToast(context, "待开发");
			break;
		case R.id.find_list_robot:
			ToastUtil.showToast(context, "待开发");
			break;
		// A tap on the load-failed label rebuilds the banner with the same sample images.
		case R.id.groupbuy_home_fragment_loadFailedId:
			initMyViewPager();
			break;
		}

	}
	/**
	 * Sends userBean.userId only when IsLogin reports a logged-in user. The success handler passes
	 * the result to DefaultHttpCallback and keeps nothing itself.
	 */
	private void getData() {
        if (IsLogin.isLogin(context)) {   //判断是否登录
			Map<String, Object> map = new HashMap<>();
			// 传递属性
			map.put("userBean.userId", UserLoginState.getUserInfo().userId);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_MYPAGER_PARAM, map);

			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					context) {

				@Override
				public void onRequestPrepared() {

				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);

				}			
			});

			apiCaller.call(requestEntity, context);
		}
	}
}
