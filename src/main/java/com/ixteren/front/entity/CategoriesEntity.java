/*
 * Holds a category response: status, message and error code, plus the category list and a list of
 * Product entries used as banners. constructFromJson decodes it with Gson.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoriesEntity implements Serializable
{
	private static final long serialVersionUID = 240024038459276255L;
	public String status;
	public String message;
	public String errorCode;
	public ArrayList<Category> categories;
	public ArrayList<Product> banners;

	// now parse json to entity object
	public static CategoriesEntity constructFromJson(String json)
	{
		CategoriesEntity entity = null;
		Gson gson = new Gson();
		try
		{
			entity = gson.fromJson(json, CategoriesEntity.class);
		}
		catch (JsonParseException e)
		{
			// A parse error is only printed, and the method then returns null.
			e.printStackTrace();
		}
		return entity;
	}
}
