/*
 * Shows or hides a view with a 200 ms alpha fade. The fade starts and the visibility switches to
 * VISIBLE or GONE at the same moment.
 */
package com.ixteren.front.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 动画工具
 */
public class AnimUtil {

	/**
	 * 淡入显示或淡出隐藏
	 */
	public static void disapperAnim(Context context, View view, boolean show) {
		Animation animation = show ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
		animation.setDuration(200);
		view.startAnimation(animation);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
