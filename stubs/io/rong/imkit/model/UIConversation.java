/*
 * Stand-in for RongCloud IM's conversation list row (io.rong.imkit.model.UIConversation), not the
 * vendor's: one recorded conversation with the name and portrait the list shows for it. The app
 * only receives it in its ConversationListBehaviorListener.
 */
package io.rong.imkit.model;

import android.graphics.Bitmap;

import io.rong.imlib.model.Conversation;

public class UIConversation {

	public final Conversation conversation;
	/** Shown name: the user info's name, else the title the chat was started with. */
	public String name;
	/** Loaded portrait, or null. */
	public Bitmap portrait;

	public UIConversation(Conversation conversation) {
		this.conversation = conversation;
		this.name = conversation.getConversationTitle();
	}
}
