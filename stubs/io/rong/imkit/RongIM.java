package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * Stand-in for RongCloud's IMKit (the IM SDK is not served by any registry; its chat service is not rebuilt).
 * connect() accepts any non-empty token; the list and chat screens are opened through the rong:// links the
 * app's manifest declares, as IMKit does.
 */
public class RongIM {
	private static RongIM instance;
	private static UserInfoProvider userInfoProvider;
	private final Context context;
	private final RongIMClient client = new RongIMClient();
	private UserInfo currentUserInfo;

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private RongIM(Context context) {
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		instance = new RongIM(context);
	}

	public static RongIM getInstance() {
		return instance;
	}

	/**
	 * Calls back at once: any non-empty token succeeds, and onSuccess gets the token, not IMKit's
	 * user id.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
		} else {
			callback.onSuccess(token);
		}
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public RongIMClient getRongIMClient() {
		return client;
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
		currentUserInfo = userInfo;
	}

	public void startConversationList(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://" + this.context.getPackageName() + "/conversationlist")));
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		if (userInfoProvider != null) {
			userInfoProvider.getUserInfo(targetUserId);
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + this.context.getPackageName()
				+ "/conversation/private").buildUpon().appendQueryParameter("targetId", targetUserId)
				.appendQueryParameter("title", title).build()));
	}

	public void logout() {
	}
}
