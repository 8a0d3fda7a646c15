/*
 * Serializable record of one product as the server sends it, with identity, prices, stock,
 * shipping thresholds, shop link, images and flags all held as strings. It also carries a nested
 * Shop and lists of seckill entries and labels.
 */
package com.ixteren.front.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable
{
	private static final long serialVersionUID = 240024038459276255L;
	public String id;
	public String title;
	public String name;
	/**
	 * Price fields are strings, so sums and comparisons need parsing first.
	 */
	public String price;
	public String marketPrice;
	public String shopId;
	public String shopName;
	public String number; 			// 购买数量
	public String stock;			// 库存
	public String select; 			// 是否已选
	public String message;			// 买家留言
	public String shipStart;
	public String shipCharge;
	public String shipFree;
	public String communityId;
	public String url;
	public String categoryId;
	public String image;
	public String specification;	// 规格
	public String images;			// 图片
	public String shopNotice;		// 店铺公告信息
	public String seckill;			// 是否是秒杀商品
	public String showMarketPrice;	// 是否显示市面初始价格
	public Shop shop;

	@SuppressWarnings("rawtypes")
	public ArrayList<Seckill> seckills;
	public ArrayList<Label> labels;
}
