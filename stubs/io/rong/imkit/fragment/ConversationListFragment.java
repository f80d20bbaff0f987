/*
 * Stand-in for RongCloud IM's conversation list (io.rong.imkit.fragment.ConversationListFragment),
 * written from the app's use, not the vendor's: it lists the conversations RongIM recorded, newest
 * first, with the name and portrait from the app's UserInfoProvider (asked off the main thread)
 * and the RongIM cache; a tap goes to the app's ConversationListBehaviorListener and, when that
 * returns false, opens the conversation. The URI the app sets is not used.
 */
package io.rong.imkit.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevel.jallalix.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {

	private final List<UIConversation> items = new ArrayList<UIConversation>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BaseAdapter adapter;
	private final Runnable reload = new Runnable() {
		@Override
		public void run() {
			load();
		}
	};

	/**
	 * Empty in this stub, so the URI changes nothing; RongCloud's fragment reads from this URI
	 * which conversation types it lists.
	 */
	public void setUri(Uri uri) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rc_fr_conversationlist, container, false);
		ListView list = (ListView) view.findViewById(R.id.rc_list);
		list.setEmptyView(view.findViewById(R.id.rc_txt));
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_conversation, parent, false);
				}
				// A row here shows only the name and portrait; a RongCloud row also shows the
				// latest message, its time and the unread count.
				UIConversation item = items.get(position);
				((TextView) convertView.findViewById(R.id.rc_conversation_title)).setText(item.name);
				ImageView portrait = (ImageView) convertView.findViewById(R.id.rc_portrait);
				if (item.portrait != null) {
					portrait.setImageBitmap(item.portrait);
				} else {
					portrait.setImageResource(R.drawable.rc_ic_def_coversation_portrait);
				}
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UIConversation item = items.get(position);
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				if (listener == null || !listener.onConversationClick(getActivity(), view, item)) {
					Conversation c = item.conversation;
					RongIM.getInstance().startConversation(getActivity(), c.getConversationType(), c.getTargetId(), item.name);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
				// With no listener, or when the listener returns false, a long press does nothing
				// here; RongCloud's fragment then opens its own menu for the conversation, such as
				// deleting it.
				return listener != null && listener.onConversationLongClick(getActivity(), view, items.get(position));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		RongIM.getInstance().addUserInfoListener(reload);
		load();
	}

	@Override
	public void onPause() {
		super.onPause();
		RongIM.getInstance().removeUserInfoListener(reload);
	}

	/** Shows the recorded conversations, then fills in names and portraits on a worker thread. */
	private void load() {
		items.clear();
		for (Conversation c : RongIM.getInstance().getConversations()) {
			items.add(new UIConversation(c));
		}
		adapter.notifyDataSetChanged();
		final List<UIConversation> shown = new ArrayList<UIConversation>(items);
		new Thread() {
			@Override
			public void run() {
				for (final UIConversation item : shown) {
					final UserInfo info = RongIM.getInstance().getUserInfo(item.conversation.getTargetId());
					if (info == null) {
						continue;
					}
					final Bitmap portrait = loadPortrait(info.getPortraitUri());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (info.getName() != null) {
								item.name = info.getName();
							}
							item.portrait = portrait;
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}.start();
	}

	/** An http(s) portrait as a Bitmap, else null. */
	private static Bitmap loadPortrait(Uri portraitUri) {
		if (portraitUri == null || !("http".equals(portraitUri.getScheme()) || "https".equals(portraitUri.getScheme()))) {
			return null;
		}
		try {
			InputStream in = new URL(portraitUri.toString()).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
