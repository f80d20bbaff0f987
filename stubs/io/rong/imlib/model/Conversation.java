/*
 * Stand-in for RongCloud IM's conversation model (io.rong.imlib.model.Conversation), not the
 * vendor's: the conversation types whose names the app puts in the conversation list URI, and the
 * record of one conversation the stand-in was asked to start (type, target id, title).
 */
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, SYSTEM;

		/** The name used in rong:// URIs: the type in lower case. */
		public String getName() {
			return name().toLowerCase(Locale.US);
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private final String conversationTitle;

	public Conversation(ConversationType conversationType, String targetId, String conversationTitle) {
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.conversationTitle = conversationTitle;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}
}
