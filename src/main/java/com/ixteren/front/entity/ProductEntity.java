/*
 * Holds a paged product response: total count, page size, status, message, error code, the product
 * list and seckill entries. constructFromJson decodes it from JSON with Gson.
 */
package com.ixteren.front.entity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductEntity implements Serializable
{
	private static final long serialVersionUID = 240024038459276255L;

	/**
	 * total is an int but pageSize is a string, so compare them only after parsing pageSize.
	 */
	public int total;
	public String status;
	public String message;
	public String pageSize;
	public String errorCode;
	public ArrayList<Product> items;
	@SuppressWarnings("rawtypes")
	public ArrayList<Seckill> seckills;

	// now parse json to entity object
	public static ProductEntity constructFromJson(String json)
	{
		ProductEntity entity = null;
		Gson gson = new Gson();
		try
		{
			entity = gson.fromJson(json, ProductEntity.class);
		}
		catch (JsonParseException e)
		{
			e.printStackTrace();
		}
		return entity;
	}
}
