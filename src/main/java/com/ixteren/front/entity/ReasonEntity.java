/*
 * Holds a list of selectable reasons, each with a select flag, a cnLabel text and a code, together
 * with status and error code. Gson fills it from JSON.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class ReasonEntity implements Serializable {
	
	public static final long serialVersionUID = 240024038459276255L;

	public String errorCode;
	public String status;
	public ArrayList<Reason> items;

	public class Reason {
		public String select;
		public String cnLabel;
		public String code;
	}

	// now parse json to entity object
	public static ReasonEntity constructFromJson(String json) {
		// Returned as null when parsing fails.
		ReasonEntity entity = null;
		Gson gson = new Gson();
		try {
			entity = gson.fromJson(json, ReasonEntity.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
