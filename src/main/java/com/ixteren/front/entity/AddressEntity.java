/*
 * Wraps an address-list response, holding a status, an error code and the list of Address entries,
 * which Gson fills in one step from a JSON string.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressEntity implements Serializable
{
	public static final long serialVersionUID = 240024038459276255L;

	public String status;
	public String errorCode;
	public ArrayList<Address> items;

	// now parse json to entity object
	public static AddressEntity constructFromJson(String json)
	{
		// Stays null when Gson rejects the JSON, so callers must check for null.
		AddressEntity entity = null;
		Gson gson = new Gson();
		try
		{
			entity = gson.fromJson(json, AddressEntity.class);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
