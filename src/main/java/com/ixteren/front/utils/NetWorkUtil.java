/*
 * Reports the active connection as a short label. It returns none when nothing is connected and
 * wifi for a Wi-Fi connection. Otherwise it returns a generation guessed from the mobile subtype.
 */
package com.ixteren.front.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态
 */
public class NetWorkUtil {
	/**
	 * Holds no state; the context is not kept, and the static method needs no instance.
	 */
	public NetWorkUtil(Context context) {
	}

	/**
	 * 当前网络类型：wifi、2G、3G、4G、mobile 或 none
	 */
	public static String getCurrentNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// Only the listed subtypes are mapped. Others, such as EVDO_A, HSUPA or an unknown
		// subtype, fall through to "mobile", as does any non-Wi-Fi connection that reports no
		// subtype.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4G";
		default:
			return "mobile";
		}
	}
}
