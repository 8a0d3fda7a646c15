/*
 * Wraps a shop-list response: a status, an error code and the list of Shop entries, which Gson
 * fills from a JSON string.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopEntity implements Serializable
{
	public static final long serialVersionUID = 240024038459276255L;
	public String status;
	public String errorCode;
	public ArrayList<Shop> items;

	// now parse json to entity object
	public static ShopEntity constructFromJson(String json)
	{
		// Stays null when Gson rejects the JSON, so callers must check for null.
		ShopEntity entity = null;
		Gson gson = new Gson();
		try
		{
			entity = gson.fromJson(json, ShopEntity.class);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
