/*
 * Wraps a community-list response: a status, an error code and the list of Community entries,
 * filled in one step by Gson from a JSON string.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class CommunityEntity implements Serializable
{
	public static final long serialVersionUID = 240024038459276255L;

	public String status;
	public String errorCode;
	public ArrayList<Community> items;

	// now parse json to entity object
	public static CommunityEntity constructFromJson(String json)
	{
		// Stays null when Gson rejects the JSON, so callers must check for null.
		CommunityEntity entity = null;
		Gson gson = new Gson();
		try
		{
			entity = gson.fromJson(json, CommunityEntity.class);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
