/*
 * Serializable record of one shop: identity, community, address, sales figures, shipping
 * thresholds, openFrom, openTo and closed flag as strings, plus a numeric item count and score.
 */
package com.ixteren.front.entity;

import java.io.Serializable;

public class Shop implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String image; // 店铺logo
	public String status;
	public String communityId;
	public String communityName;
	public String address;
	public String sales; // 营业额销售
	public String goods; // 销售出去的商品
	public long itemCount;
	public String shipCharge;
	public String distance;
	public String shipStart;
	public String shipFree;
	public String openFrom;
	public String openTo;
	public String closed;
	public double score;
}
