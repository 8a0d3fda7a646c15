/*
 * Static check of the device's API level; not meant to be instantiated.
 */
package com.ixteren.front.utils;

import android.os.Build;

public class SdkUtils {

	private SdkUtils() {
	}

	// API 11 (3.0) 及以上
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
