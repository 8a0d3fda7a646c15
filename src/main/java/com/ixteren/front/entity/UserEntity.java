/*
 * Holds a user response: status, message and error code, the nested User profile, an id, a token
 * and consignee_id. constructFromJson decodes it with Gson and yields null on a parse error.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

public class UserEntity implements Serializable {

	private static final long serialVersionUID = 240024038459276255L;

	public String status;
	public String message;
	public String errorCode;
	
	public User user;
	public String id;
	public String token;
	
	// 收货地址id
	public String consignee_id;

	/**
	 * Every profile field arrives as a string, including grades.
	 */
	public class User {
		public String email;
		public String id;
		public String phone;
		public String username;
		public String card_no;
		public String grades;
	}

	
	public class ReturnObj {
		public String returnCode;
		public String returnMsg;
	}

	// now parse json to entity object
	public static UserEntity constructFromJson(String json) {
		UserEntity entity = null;
		Gson gson = new Gson();
		try {
			entity = gson.fromJson(json, UserEntity.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
		}
		return entity;
	}
}
