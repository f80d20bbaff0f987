/*
 * Checks ShareActivity2's targets by clicking each button and reading what the static recording
 * lists of the WeChat, QQ and Weibo SDK classes captured, plus the intents the activity started.
 * The first test reaches the panel from a diary's share button and checks that every target gets
 * the same message and the about_url link. The second passes a picture path and no link, and
 * checks the WeChat picture and the timeline's fallback page.
 */
package com.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.google.gson.Gson;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.MineDiaryDetailActivity;
import com.share.weibo.SinaWeiboShare;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Store;

/** ShareActivity2: a diary shared to each target through the WeChat, QQ and Weibo stand-ins and SMS. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	@Rule
	public TestBackend backend = new TestBackend();

	/**
	 * The text every target is expected to get; the SMS body joins it to the link with one space.
	 */
	private static final String MESSAGE = "心友（SoulFs）--- 心灵健康的朋友";

	@Before
	public void clearStandIns() {
		// These lists are static and outlive a test, so they are emptied first; the reads at index
		// 0 and 1 rely on that.
		WXAPIFactory.sentReqs.clear();
		Tencent.qqShares.clear();
		Tencent.qzoneShares.clear();
		WeiboShareSDK.requests.clear();
	}

	@Test
	public void diaryToEachTarget() {
		Store.User author = new Store.User();
		author.userId = "1";
		author.nickName = "小明";
		author.userImage = author.sex = author.mobile = "";
		backend.server.store().users.add(author);
		Store.Diary diary = new Store.Diary();
		diary.diaryId = "3";
		diary.userId = "1";
		diary.diaryTitle = "第一天";
		diary.diaryContent = "今天不错";
		backend.server.store().diaries.add(diary);
		UserLoginState.cleanUserInfo();
		// The whole user object is serialized as the login info, so userId and nickName come from
		// it.
		UserLoginState.saveLoginInfo(new Gson().toJson(author));

		// the diary's share button opens the share panel
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MineDiaryDetailActivity.class).putExtra("id", "3");
		MineDiaryDetailActivity detail = Robolectric.buildActivity(MineDiaryDetailActivity.class, open).setup().get();
		detail.findViewById(R.id.queen_topic_detail_reply_share).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		String url = RuntimeEnvironment.getApplication().getString(R.string.about_url);
		// The share button passes the app's about_url as the link.
		assertEquals(url, intent.getStringExtra("url"));
		ActivityController<ShareActivity2> controller = Robolectric.buildActivity(ShareActivity2.class, intent).setup();
		ShareActivity2 activity = controller.get();

		activity.findViewById(R.id.share_weixinId).performClick();
		activity.findViewById(R.id.share_pyqId).performClick();
		// Two taps, two requests: the session and then the timeline scene, in click order, each
		// with a thumbnail.
		assertEquals(2, WXAPIFactory.sentReqs.size());
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(i);
			assertEquals(scenes[i], req.scene);
			assertEquals(MESSAGE, req.message.description);
			assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertNotNull(req.message.thumbData);
		}

		activity.findViewById(R.id.share_qqId).performClick();
		activity.findViewById(R.id.share_qzoneId).performClick();
		// The looper is idled before the QQ lists are read, so work posted by the clicks has run.
		ShadowLooper.idleMainLooper();
		for (Bundle b : new Bundle[] { Tencent.qqShares.get(0), Tencent.qzoneShares.get(0) }) {
			assertEquals(MESSAGE, b.getString("summary"));
			assertEquals(url, b.getString("targetUrl"));
		}

		// Weibo: signs in first, then sends the caller's text and link (not test data); the
		// stand-in's reply comes back through onNewIntent; one forwarded before any share is let be
		new SinaWeiboShare(activity).onNewIntent(new Intent());
		// Drops the starts made so far, so the next started activity read below is the Weibo
		// reply.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.share_weiboId).performClick();
		MusicObject shared = (MusicObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.requests.get(0)).multiMessage.mediaObject;
		assertEquals(MESSAGE, shared.description);
		assertEquals(url, shared.actionUrl);
		Intent reply = shadowOf(activity).getNextStartedActivity();
		// Handing the reply back through the controller delivers it to onNewIntent, which shows
		// the success toast.
		controller.newIntent(reply);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.share_smsId).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS is a SENDTO intent whose body is the message, a space and the link.
		assertEquals(MESSAGE + " " + url, sms.getStringExtra("sms_body"));

		activity.findViewById(R.id.share_closeBtnId).performClick();
		// Close finishes the panel.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pictureToWeixinIsTheGivenOne() {
		// MineFragment's invitation passes a picture (a path on the image server) and no link: WeChat gets that picture
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity2.class);
		// Only a message and an image path, with no url extra.
		intent.putExtra("message", "分享内容");
		intent.putExtra("imageUrl", "seed/test_1.png");
		ShareActivity2 activity = Robolectric.buildActivity(ShareActivity2.class, intent).setup().get();
		activity.findViewById(R.id.share_weixinId).performClick();
		// The WeChat request is sent only after the picture arrives, so it is awaited.
		assertTrue(TestBackend.await(() -> !WXAPIFactory.sentReqs.isEmpty()));
		Bitmap sent = ((WXImageObject) ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0)).message.mediaObject).bitmap;
		// The picture arrives as a 64 by 64 bitmap.
		assertEquals(64, sent.getWidth());
		assertEquals(64, sent.getHeight());
		// no link given: the timeline gets the app's page
		activity.findViewById(R.id.share_pyqId).performClick();
		// The second request is the timeline share, which falls back to the about_url page.
		String page = ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.sentReqs.get(1)).message.mediaObject).webpageUrl;
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_url), page);
	}
}
