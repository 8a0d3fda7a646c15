/*
 * Holds the Android part of an upgrade response: version, download url, force-upgrade flag and
 * content texts. constructFromJson decodes it with Gson and returns null on a parse error.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

public class Upgrade implements Serializable {

	private static final long serialVersionUID = 240024038459276255L;
	
	public Android android;
	
	public class Android {
		public String version;
		public String url;
		public String forceUpgrade;
		public String content;
		public String upgrdeContent;
	}

	// now parse json to entity object
	public static Upgrade constructFromJson(String json) {
		Upgrade topUpgrade = null;
		Gson gson = new Gson();
		try {
			topUpgrade = gson.fromJson(json, Upgrade.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return topUpgrade;
	}
}
