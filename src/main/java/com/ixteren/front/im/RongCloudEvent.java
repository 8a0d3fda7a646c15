/*
 * Registers a new APIMessage as RongIM's user information provider, passing true for its cache
 * flag.
 */
package com.ixteren.front.im;

import android.content.Context;

import com.ixteren.front.utils.APIMessage;

import io.rong.imkit.RongIM;

/**
 * 融云事件：应用启动时注册用户信息提供者，登录后由 API 换成取服务端资料的提供者
 */
public class RongCloudEvent {

	public static void init(Context context) {
		RongIM.setUserInfoProvider(new APIMessage(), true);
	}
}
