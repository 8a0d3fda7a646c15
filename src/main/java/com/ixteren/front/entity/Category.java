/*
 * One category with its image, its product list and its seckill entries.
 */
package com.ixteren.front.entity;

import java.util.ArrayList;

public class Category
{
	public String id;
	public String image;
	public String name;
	public ArrayList<Product> items;
	public ArrayList<Seckill> seckills;
}
