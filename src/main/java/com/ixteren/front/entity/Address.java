/*
 * Serializable record of one address entry: receiver, mobile, city, community and owning user, all
 * held as strings.
 */
package com.ixteren.front.entity;

import java.io.Serializable;

public class Address implements Serializable
{
	public static final long serialVersionUID = 240024038459276255L;

	public String id;
	public String name;
	public String mobile;
	public String receiver;
	public String city;
	public String community;
	public String address;
	public String favorite;
	public String userId;
	public String communityName = "";
}
