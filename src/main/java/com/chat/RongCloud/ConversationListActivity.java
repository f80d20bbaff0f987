package com.chat.RongCloud;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.config.URLUtils;
import com.talvovan.http.ApiCaller;
import com.talvovan.http.DefaultHttpCallback;
import com.talvovan.http.HttpHelper;
import com.talvovan.http.RequestEntity;
import com.fentevel.jallalix.R;
import com.util.JsonUtil;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class ConversationListActivity extends BaseActivity {

	@Override
	public void setView() {
		setContentView(R.layout.rong_conversationlist);
		RongIM.getInstance().setMessageAttachedUserInfo(true);
		// enterFragment must run after setContentView, because it looks up the title view and the
		// list fragment in this layout.
		enterFragment();
	}

	@Override
	public void initView() {
		// The true argument asks RongIM to cache the users this provider returns, so an id is not
		// fetched again on every display.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
			
			@Override
			public UserInfo getUserInfo(String userId) {
				UserInfo info = null;
				Map<String, Object> params = new HashMap<String, Object>();
				// Every occurrence of a fixed literal is removed from the RongIM id to form the id
				// sent in the request.
				params.put("userId", userId.replace("sunsgo", ""));
				RequestEntity requestEntity = new RequestEntity(URLUtils.QUERY_PERSON_INFO, params);
				String jsondata = "";
				try {
					jsondata = HttpHelper.post(requestEntity.getUrl(),
							params, 0, requestEntity);
					// Only the userInfoMap member of the response is kept; if the post throws,
					// jsondata stays empty.
					jsondata = JsonUtil.getJsonValueByKey(jsondata, "userInfoMap", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				com.jallalix.mine.entity.UserInfo userInfo = JsonUtil.toObject(jsondata, com.jallalix.mine.entity.UserInfo.class);
				if (userInfo != null)
				{
					try {
						info = new UserInfo(userId, userInfo.nickName, Uri.parse(userInfo.userImage));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return info;
			}
		}, true);
		
	}

	@Override
	public void setListener() {
		 RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
	            @Override
	            public boolean onConversationClick(Context context, View view, final UIConversation uiConversation) {
	                // Returning false in both callbacks leaves the event unconsumed, so RongIM
	                // performs its default click and long-press actions.
	                return false;
	            }

	            @Override
	            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
	                return false;
	            }
	        });
	}


	/**
	 * 加载会话列表 ConversationListFragment
	 */
	private void enterFragment() {
		
		((TextView) findViewById(R.id.title_name)).setText("聊天列表");
		// The fragment is declared in rong_conversationlist, so it exists once setContentView has
		// run; the cast fails if that id names another type.
		ConversationListFragment fragment = (ConversationListFragment) getSupportFragmentManager().findFragmentById(R.id.conversationlist);

		 // The URI's authority is the app package name. Each query parameter tells the list
		 // whether to fold that conversation type into one entry; here only group conversations
		 // are folded.
		 Uri targetUri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
	                .appendPath("conversationlist")
	                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话是否聚合显示
	                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")//群组
	                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//讨论组
	                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//系统
	                .build();

		 fragment.setUri(targetUri);
	}
	
	/**
	 * Sends the same person-info request asynchronously through ApiCaller and returns the local
	 * info value at once, before the callback runs.
	 */
	private UserInfo getTargetUserInfo(String userId)
	{
		UserInfo info = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		RequestEntity requestEntity = new RequestEntity(URLUtils.QUERY_PERSON_INFO,
				params);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String jsonData) {
				super.onResponseSuccess(jsonData);
				JsonUtil.getJsonValueByKey(jsonData,"userInfoMap", "");
				Uri uri = Uri.parse("");
				new UserInfo(userId, "kkkkk", uri);
			}
		});
		apiCaller.call(requestEntity, context);
		return info;
	}

}
