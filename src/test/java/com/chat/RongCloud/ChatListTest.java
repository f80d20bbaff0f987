/*
 * One Robolectric test. It logs in a user, starts a chat from another user's profile, and renames
 * that user in the backend store. It then opens the chat list from the Mine tab and checks that
 * the row title shows the new name. user() builds and stores a minimal account; title() renders a
 * row to read its title.
 */
package com.chat.RongCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;
import com.fentevel.jallalix.TestBackend;
import com.google.gson.Gson;
import com.jallalix.base.MainActivity2;
import com.jallalix.login.UserLoginState;
import com.jallalix.mine.MineDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.Store;

/** The chat list opened from the Mine tab shows the people chatted with, named by the app's UserInfoProvider. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	@Rule
	public TestBackend backend = new TestBackend();

	private Store.User user(String id, String nickName) {
		Store.User u = new Store.User();
		u.userId = id;
		// Mobile numbers are made unique by appending the id.
		u.mobile = "1380000000" + id;
		u.nickName = nickName;
		u.sex = "1";
		u.userImage = u.signature = u.loginBindId = "";
		u.loginType = "0";
		backend.server.store().users.add(u);
		return u;
	}

	private static String title(ListView list, int i) {
		// The row view is built afresh on each call, so the title reflects the latest data.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rc_conversation_title)).getText().toString();
	}

	@Test
	public void chatListShowsThePersonChattedWithByName() {
		UserLoginState.cleanUserInfo();
		// The saved login JSON is the user object itself, serialized with Gson.
		UserLoginState.saveLoginInfo(new Gson().toJson(user("1", "小明")));
		Store.User other = user("2", "小红");

		// a chat started from 小红's profile
		MineDetailActivity profile = Robolectric.buildActivity(MineDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MineDetailActivity.class).putExtra("id", "2")).setup().get();
		TextView name = profile.findViewById(R.id.mine_detail_head_name);
		// Waits for the profile to load from the backend before tapping chat.
		assertTrue(TestBackend.await(() -> "小红".equals(name.getText().toString())));
		profile.findViewById(R.id.mine_detail_chat).performClick();
		// she renames herself afterwards: the list asks the server, not the chat's title
		other.nickName = "小红花";

		// 我的 → 消息 opens the list through its rong:// address
		MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
		main.findViewById(R.id.home_rdbt4).performClick();
		// Lets the tab switch's work run before the message row is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.home_mine_message).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(ConversationListActivity.class.getName(), target.activityInfo.name);

		ConversationListActivity chats = Robolectric.buildActivity(ConversationListActivity.class, intent).setup().get();
		assertEquals("聊天列表", ((TextView) chats.findViewById(R.id.title_name)).getText().toString());
		ListView list = chats.findViewById(R.id.rc_list);
		// A single conversation whose title is the renamed nickname shows that the name comes from
		// the server.
		assertTrue(TestBackend.await(() -> list.getAdapter().getCount() == 1 && "小红花".equals(title(list, 0))));
	}
}
