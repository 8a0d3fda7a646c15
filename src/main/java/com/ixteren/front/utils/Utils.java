package com.ixteren.front.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class Utils {
	/**
	 * Every method here reads and writes this one preferences file. Renaming it orphans values
	 * already stored.
	 */
	public static final String PREFS_NAME = "com.shualianka.prefs";

	public static String getUrl(String path) {
		// This is plain concatenation; no slash is inserted between hostname and path.
		return String.format("%s%s", Constants.hostname, path);
	}
	
	public static String generateQueryString(Context context) {
		StringBuilder builder = new StringBuilder();
		builder.append("fullscreen=true&page=new-app-page&disableCache=true");
		
		// Stored values are appended without URL encoding. A key that was never saved is left out.
		String addressId = loadValue(context, "addressId");
		if (addressId != null) {
			builder.append(String.format("&addressId=%s", addressId));
		}
		String mobile = loadValue(context, "mobile");
		if (mobile != null) {
			builder.append(String.format("&mobile=%s", mobile));
		}
		String communityId = loadValue(context, "communityId");
		if (communityId != null) {
			builder.append(String.format("&communityId=%s", communityId));
		}
		
		return builder.toString();
	}
	
	/**
	 * Save key/value in shared preference.
	 *
	 * @param context the activity context
	 * @param key key
	 * @param value value
	 */
	public static void saveValue(Context context, String key, String value) {
		if (key == null || key.length() == 0) {
			return;
		}
		// A null or empty value is ignored, so this cannot clear a key and the old value stays.
		if (value == null || value.length() == 0) {
			return;
		}
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// commit() writes synchronously, and its boolean result is ignored.
		editor.commit();
	}

	/**
	 * Load key from shared preference.
	 *
	 * @param context the activity context
	 * @param key key
	 * @return value, null if not exists
	 */
	public static String loadValue(Context context, String key) {
		String value = null;
		
		if (key == null || key.length() == 0) {
			return value;
		}
	
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		value = settings.getString(key, null);
		return value;
	}
	
	/**
	 * Extract querystrings and save them to shared preference.
	 * 
	 * @param context
	 * @param url The url in string format.
	 */
	public static void saveDefault(Context context, String url) {
		Uri uri = Uri.parse(url);
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String communityId = uri.getQueryParameter("communityId");
		// A missing or empty parameter removes the stored key, so a value from an earlier URL does
		// not survive. All three changes land in one commit.
		if (communityId == null || communityId.length() == 0) {
		    editor.remove("communityId");
		} else {
			editor.putString("communityId", communityId);
		}
		
		String mobile = uri.getQueryParameter("mobile");
		if (mobile == null || mobile.length() == 0) {
		    editor.remove("mobile");
		} else {
			editor.putString("mobile", mobile);
		}
		
		String addressId = uri.getQueryParameter("addressId");
		if (addressId == null || addressId.length() == 0) {
		    editor.remove("addressId");
		} else {
			editor.putString("addressId", addressId);
		}
		
		editor.commit();
	}
	
	/**
	 * Clear default parameters.
	 * 
	 * @param context
	 */
	public static void clearDefault(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.remove("communityId");
		editor.remove("mobile");
		editor.remove("addressId");
		
		editor.commit();
	}
	
	/**
	 * Formats distance to human readable string.
	 * convert unit to either m or km.
	 * 
	 * @param distance the distance calculated, number in string format (distance measure by m).
	 * @return
	 */
	public static String formatDistance(String distance) {
		String result = "";
		double d = Double.valueOf(distance);
		
		// The test is strictly greater: 1000 gives "1000m", 1500 gives "1.5km", and 999.6 rounds
		// to "1000m". Both formats use the default locale's decimal sign. A null or non-numeric
		// string throws.
		if (d / 1000 > 1) {
			result = String.format("%.1fkm", d / 1000);
		} else {
			result = String.format("%.0fm", d);
		}
		
		return result;
	}
	
	public static String formatShopStatus(String status) {
		String result = "\u9480\u30e4\u7b1f\u6d93?";
		
		// Only "OPEN", in any case, keeps the first string; null or anything else gets the second.
		if (status == null || !status.equalsIgnoreCase("OPEN")) {
			result = "\u5bb8\u53c9\u58a6\u9411?";
		}
		
		return result;
	}
}
