package io.rong.imlib;

import io.rong.imlib.model.Conversation;

/**
 * Stand-in for RongCloud's IM client (the IM SDK is not served by any registry). No messages arrive here,
 * so nothing is unread.
 */
public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/**
	 * Always 0 here; the SDK counts the unread messages it has stored.
	 */
	public int getUnreadCount(Conversation.ConversationType type, String targetId) {
		return 0;
	}
}
