/*
 * Builds request addresses and page query strings, and keeps three user values (addressId, mobile,
 * communityId) in one private SharedPreferences file. saveDefault fills those keys from a URL's
 * query and clearDefault removes them. generateQueryString reads them back to append to a page
 * query. The remaining helpers format a distance and a shop status for display.
 */
package com.ixteren.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class Utils {
	public final static String PREFS_NAME="com.shualianka.prefs";  
	
	/**
	 * Plain concatenation, so path must start with a slash, as every path in Common does.
	 */
	public static String getUrl(String path) {
		return String.format("%s%s", Common.BASE, path);
	}
	
	/**
	 * Fixed flags come first, then each stored value in the order addressId, mobile, communityId;
	 * with only addressId 5 and communityId 22 stored, the result ends in
	 * disableCache=true&addressId=5&communityId=22.
	 */
	public static String generateQueryString(Context context) {
		StringBuilder sb=new StringBuilder();
		sb.append("fullscreen=true&page=new-app-page&disableCache=true");
		String addressId= loadValue(context, "addressId");
		if (addressId!=null) {
			sb.append(String.format("&addressId=%s", addressId));
		}
		
		String mobile=loadValue(context, "mobile");
		if (mobile!=null) {
			sb.append(String.format("&mobile=%s", mobile));
		}
		
		String communityId=loadValue(context, "communityId");
		if (communityId!=null) {
			sb.append(String.format("&communityId=%s", communityId));
		}
		
		return sb.toString();
	}
	
	public static void saveValue(Context context, String key, String value) {
		// Null or empty keys and values are ignored, so this cannot erase a key; commit writes
		// synchronously.
		if (key==null || key.length()==0 || value==null || value.length()==0) {
			return;
		}
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String loadValue(Context context, String key) {
		if (key==null || key.length()==0) {
			return null;
		}
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}
	
	public static void saveDefault(Context context, String url) {
		Uri uri=Uri.parse(url);
		
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		
		// Each key is set when the URL carries a non-empty value and removed otherwise, so after
		// the single commit the store mirrors exactly that URL's three parameters.
		String communityId=uri.getQueryParameter("communityId");  
        if (communityId!=null && communityId.length()!=0) {
        	editor.putString("communityId", communityId);
        } else {
        	editor.remove("communityId");
        }
        
        String mobile=uri.getQueryParameter("mobile");
        if (mobile!=null && mobile.length()!=0) {
        	editor.putString("mobile", mobile);
        } else {
        	editor.remove("mobile");
        }
        
        String addressId=uri.getQueryParameter("addressId");  
        if (addressId!=null && addressId.length()!=0) {
        	editor.putString("addressId", addressId);
        } else {
        	editor.remove("addressId");
        }
        
        editor.commit();
	}
	
	public static void clearDefault(Context context) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=settings.edit();
		
		editor.remove("communityId");
		editor.remove("mobile");
		editor.remove("addressId");
		
        editor.commit();
	}
	
	public static String formatDistance(String dis) {
		// Input is meters as text; null throws NullPointerException and non-numeric text
		// NumberFormatException. Only values above 1000 switch to kilometers: "2500" gives 2.5km,
		// "1000" gives 1000m, "850.4" gives 850m.
		double distance=Double.valueOf(dis);
		if (distance/1000 > 1) {
			return String.format("%.1fkm", distance/1000);
		} else {
			return String.format("%.0fm", distance);
		}
	}
	
	public static String formatShopStatus(String status) {
		String text="营业中";
		// Only a case-insensitive OPEN keeps the first label; null or any other status gives the
		// second.
		if (status==null || !status.equalsIgnoreCase("OPEN")) {
			text="已打烊";
		}
		return text;
	}
}
