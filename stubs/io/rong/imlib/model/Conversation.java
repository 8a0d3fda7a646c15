package io.rong.imlib.model;

/**
 * Stand-in for RongCloud's conversation model: the conversation types the app names.
 */
public class Conversation {
	public enum ConversationType {
		PRIVATE, GROUP, DISCUSSION, SYSTEM;

		public String getName() {
			return name().toLowerCase();
		}
	}
}
