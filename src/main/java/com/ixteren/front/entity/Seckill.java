/*
 * One seckill entry: an id plus from and to values, all strings.
 */
package com.ixteren.front.entity;

import java.io.Serializable;

public class Seckill implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String id;	// 秒杀商品ID
	public String from;
	public String to;
}
