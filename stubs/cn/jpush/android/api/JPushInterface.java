package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push SDK (not served by any registry): the calls the app makes, doing nothing.
 */
public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void resumePush(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
