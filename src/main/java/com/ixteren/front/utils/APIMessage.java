/*
 * Registers as a RongIM user info provider that answers every lookup with null.
 */
package com.ixteren.front.utils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class APIMessage implements RongIM.UserInfoProvider {
	@Override
	public UserInfo getUserInfo(String userId) {
		return null;
	}
}
