/*
 * Takes a Rong IM UserInfo and returns a UserInfo to the caller.
 */
package com.ixteren.front.callback;

import io.rong.imlib.model.UserInfo;

/**
 * 用户消息提醒
 */
public interface MessageCallback {
    UserInfo execUserMessage(UserInfo info);
}
