/*
 * Serializable record of one community, with name, status, address, distance and shops as strings,
 * plus numeric longitude and latitude.
 */
package com.ixteren.front.entity;

import java.io.Serializable;

public class Community implements Serializable
{
	public static final long serialVersionUID = 240024038459276255L;
	public String id;
	public String name;
	public String status;
	public String address;
	public String distance;
	public String shops;
	public double longitude;
	public double latitude;
}
