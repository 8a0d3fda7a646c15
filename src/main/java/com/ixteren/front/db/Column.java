/*
 * Holds the column names of the shopping-cart table used by DBAdapter, plus a storage path. Each
 * constant's value is the SQL column name. The Java field select maps to the column "selectP", so
 * queries must use the constant, not the field name.
 */
package com.ixteren.front.db;

import android.os.Environment;
import android.provider.BaseColumns;

import java.io.File;

/**
 * 存储购物车信息
 */
public class Column implements BaseColumns {
	public static final String id = "id";
	public static final String name = "name";
	public static final String price = "price";
	public static final String marketPrice = "marketPrice";
	public static final String freePrice = "freePrice";
	public static final String shopName = "shopName";
	public static final String shopId = "shopId";
	public static final String stock = "stock";
	public static final String specification = "specification";
	public static final String message = "message";
	public static final String categoryId = "categoryId";
	public static final String number = "number";
	public static final String images = "images";
	public static final String title = "title";
	public static final String select = "selectP";
	public static final String communityId = "communityId";
	public static final String seckill = "seckill";
	public static final String shipFee = "shipFee";
	public static final String minShip = "minShip";
	public static final String shipStart = "shipStart";
	/**
	 * Computed once, when the class is first initialized, as the external storage root joined with
	 * a "shop" folder.
	 */
	public static final String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "shop";

}
