/*
 * Parses one nearby-shop element from JSON, keeping the nested shop object's fields plus the outer
 * distance, and exposes them through getters. When the shop object has no serviceStatus, fromJson
 * derives one from openFrom and openTo against the device clock, using minutes and isOpenNow.
 */
package com.ixteren.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * 周边商铺, 对应 findShopNearToDistant.do 返回数组的一个元素:
 * {"shop":{...},"distance":3633.07}
 */
public class Shop {

	private String id;
	private String name;
	private String image;
	private long communityId;
	private String serviceStatus;
	private long goods;
	private long sales;
	private String openFrom;
	private String openTo;
	private String distance;

	public static Shop fromJson(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject s = obj.optJSONObject("shop");
			// A missing or non-object shop key yields null, as does malformed JSON through the
			// catch below.
			if (s == null) {
				return null;
			}
			Shop shop = new Shop();
			shop.id = s.optString("id", null);
			shop.name = s.optString("name", "");
			shop.image = s.optString("image", null);
			shop.communityId = s.optLong("communityId", 0);
			// goods falls back to itemCount, then to 0.
			shop.goods = s.optLong("goods", s.optLong("itemCount", 0));
			shop.sales = s.optLong("sales", 0);
			shop.openFrom = s.optString("openFrom", "");
			shop.openTo = s.optString("openTo", "");
			// Distance stays text, e.g. 3633.07 is kept as the string "3633.07".
			shop.distance = obj.optString("distance", "0");
			// 接口没有营业状态字段时, 按营业时间 openFrom-openTo 判断 OPEN/CLOSED
			shop.serviceStatus = s.optString("serviceStatus", null);
			if (shop.serviceStatus == null) {
				shop.serviceStatus = isOpenNow(shop.openFrom, shop.openTo) ? "OPEN" : "CLOSED";
			}
			return shop;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	// "HH:mm" 转成当天分钟数, 格式不对返回 -1
	private static int minutes(String time) {
		try {
			// For example "08:30" gives 510; a null or a value without a colon throws and gives
			// -1.
			String[] hm = time.trim().split(":");
			return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	private static boolean isOpenNow(String from, String to) {
		int start = minutes(from);
		int end = minutes(to);
		// Unreadable hours mark the shop closed.
		if (start < 0 || end < 0) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		// The end minute is exclusive: with 09:00-21:00, 21:00 (1260) counts as closed, and equal
		// start and end is never open.
		if (start <= end) {
			return now >= start && now < end;
		}
		// 跨夜营业, 如 20:00-02:00
		return now >= start || now < end;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public long getCommunityId() {
		return communityId;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public long getGoods() {
		return goods;
	}

	public long getSales() {
		return sales;
	}

	public String getOpenFrom() {
		return openFrom;
	}

	public String getOpenTo() {
		return openTo;
	}

	public String getDistance() {
		return distance;
	}
}
