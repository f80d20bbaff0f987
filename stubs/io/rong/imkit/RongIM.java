/*
 * Stand-in for RongCloud IM's kit entry point (io.rong.imkit.RongIM), written from the app's calls,
 * not the vendor's: no chat service is reached. init makes the instance; connect answers through
 * the app's callback with the user id the token names (the backend stand-in issues tokens of the
 * form "<user id>:<secret>"); startPrivateChat records a private conversation and opens the
 * conversation URI; startConversationList opens the app's conversation list URI; the list
 * fragment shows the recorded conversations with names from the app's UserInfoProvider, kept in a
 * cache that refreshUserInfoCache updates. The providers and listeners the app sets are kept.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	/** Resolves a user id to the name and portrait shown for it; called off the main thread. */
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** Clicks on the conversation list; returning false keeps the list's own handling. */
	public interface ConversationListBehaviorListener {
		boolean onConversationClick(Context context, View view, UIConversation uiConversation);

		boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);
	}

	/** Asked for a position when the user sends one from a chat. */
	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		/** Where the chosen position goes back to the chat. */
		interface LocationCallback {
			void onSuccess(double latitude, double longitude, String address);

			void onFailure(String message);
		}
	}

	private static RongIM instance;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private static ConversationListBehaviorListener conversationListBehaviorListener;
	private static LocationProvider locationProvider;

	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final List<Runnable> userInfoListeners = new ArrayList<Runnable>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void init(Context context) {
		instance = new RongIM();
	}

	/** Null until init. */
	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * Answers synchronously on the caller's thread; RongCloud answers only after reaching its
	 * server.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		int colon = token == null ? -1 : token.indexOf(':');
		if (colon <= 0) {
			callback.onTokenIncorrect();
		} else {
			callback.onSuccess(token.substring(0, colon));
		}
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
		conversationListBehaviorListener = listener;
	}

	public static ConversationListBehaviorListener getConversationListBehaviorListener() {
		return conversationListBehaviorListener;
	}

	/** Kept for the chat screen, which is the real SDK's and not rebuilt: it would ask it for a position. */
	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static LocationProvider getLocationProvider() {
		return locationProvider;
	}

	/**
	 * Ignored here; in RongCloud it makes sent messages carry the sender's user info.
	 */
	public void setMessageAttachedUserInfo(boolean attached) {
	}

	public void startConversationList(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://"
				+ context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist").build()));
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		synchronized (conversations) {
			for (int i = 0; i < conversations.size(); i++) {
				if (conversations.get(i).getTargetId().equals(targetId)) {
					conversations.remove(i);
					break;
				}
			}
			conversations.add(0, new Conversation(Conversation.ConversationType.PRIVATE, targetId, title));
		}
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	/**
	 * Opens rong://<package>/conversation/<type>?targetId=..&title=.. when an activity of the app
	 * handles it; the chat screen itself is the real SDK's and is not rebuilt here.
	 */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://"
				+ context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
				.appendPath(type.getName()).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build());
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	/** The recorded conversations, newest first. */
	public List<Conversation> getConversations() {
		synchronized (conversations) {
			return new ArrayList<Conversation>(conversations);
		}
	}

	/** The cached user info, else the provider's answer (cached when the app asked for it); may block. */
	public UserInfo getUserInfo(String userId) {
		synchronized (userInfoCache) {
			if (userInfoCache.containsKey(userId)) {
				return userInfoCache.get(userId);
			}
		}
		UserInfo info = userInfoProvider == null ? null : userInfoProvider.getUserInfo(userId);
		if (info != null && cacheUserInfo) {
			synchronized (userInfoCache) {
				userInfoCache.put(userId, info);
			}
		}
		return info;
	}

	public void refreshUserInfoCache(UserInfo info) {
		synchronized (userInfoCache) {
			userInfoCache.put(info.getUserId(), info);
		}
		for (Runnable listener : new ArrayList<Runnable>(userInfoListeners)) {
			mainHandler.post(listener);
		}
	}

	/** Run on the main thread after each refreshUserInfoCache. */
	public void addUserInfoListener(Runnable listener) {
		userInfoListeners.add(listener);
	}

	public void removeUserInfoListener(Runnable listener) {
		userInfoListeners.remove(listener);
	}
}
