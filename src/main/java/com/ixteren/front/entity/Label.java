/*
 * A label shown on an item: its text, an image and a location string.
 */
package com.ixteren.front.entity;

import java.io.Serializable;

public class Label implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String label;
	public String image;
	public String location;
}
