/*
 * Reads and writes shopping-cart rows in the single ShoppingCar table through DBUtils, mapping
 * Product fields to Column names. Adding a product inserts a row with quantity "1" when its id is
 * new. Otherwise it updates that row, either by adding one to the quantity or by setting its
 * selected flag. Removing one item decrements the quantity and deletes the row once it reaches
 * one. The query methods share one column list and differ only in the filter they pass: a shop id,
 * a product id, or "true".
 */
package com.ixteren.front.db;

import android.content.ContentValues;
import android.content.Context;

import com.ixteren.front.R;
import com.ixteren.front.entity.Product;
import com.ixteren.front.utils.SharedPreferencesUtils;

import java.util.ArrayList;

/**
 * 数据库适配层（单独一张表）
 */
public class DBAdapter {
    public static String ShoppingCar = "ShoppingCar";

    /**
     * 删除所有选中的商品
     * */
    public static boolean delect(Context mContext) {
        // Passes no id, and "true" as the last argument; this is the same text addShopProduct
        // stores in the selection column.
        return DBUtils.delete(mContext, ShoppingCar,null,"true");
    }
    /**
     * 删除所有商品
     * */
    public static boolean delectAll(Context mContext) {
        // Both filter arguments are null here, unlike the selected-only variant above.
        return DBUtils.delete(mContext, ShoppingCar,null,null);
    }
    
    /**
     * 删除指定店铺的商品
     * */
    public static boolean delectByShopId(Context mContext,String shopId) {
        return DBUtils.deleteByShopId(mContext, ShoppingCar,shopId);
    }
    /**
     * 商品数量减一，只剩一件时直接删除
     * */
    public static boolean delect(Context mContext,String mId) {
    	// Quantities are stored as text and parsed to int, so a non-numeric value throws
    	// NumberFormatException. A stored "3" becomes "2" and the row is updated, while "1" or a
    	// missing row falls through to a delete by id.
    	Product product = getProduct(mContext, mId);
        boolean b=false; 
        if (product!=null&&Integer.parseInt(product.number)>1){
        	ContentValues value=new ContentValues();
        	String mNumber=String.valueOf(Integer.parseInt(product.number)-1);
    		value.put(Column.number, mNumber);
    		b=DBUtils.update(mContext, ShoppingCar,value, "id=?", new String[]{mId});
    	}else{
        	b=DBUtils.delete(mContext, ShoppingCar,mId,null);
        }
        return b;
    }
    /** 添加商品
     * **/
    public static boolean addShopProduct(Context mContext,Product pro,String isSelect,SharedPreferencesUtils mPrefUtils){
    	// The product id is concatenated into the selection text. A count of zero means the
    	// product is not yet in the cart.
    	int pcount=DBUtils.getCount(mContext, ShoppingCar, "id="+pro.id);
    	ContentValues value=new ContentValues();
    	value.put(Column.id, pro.id);
    	value.put(Column.name, pro.name);
    	value.put(Column.price,pro.price);
    	value.put(Column.marketPrice,pro.marketPrice);
    	// The freePrice column takes the product's shopNotice value.
    	value.put(Column.freePrice,pro.shopNotice);
    	// Shop columns are written only when the product carries a shop.
    	if(pro.shop!=null){
    		value.put(Column.shopId,pro.shop.id);
    		value.put(Column.shopName,pro.shop.name);
    		value.put(Column.shipStart,pro.shop.shipStart);
    	}
    	value.put(Column.stock,pro.stock);
    	value.put(Column.specification,pro.specification);
    	value.put(Column.message,pro.message);
    	value.put(Column.categoryId,pro.categoryId);
    	// Every write starts from quantity "1" and selected "true"; the update branch below
    	// overwrites these as needed.
    	value.put(Column.number,"1");
    	value.put(Column.images,pro.images);
    	value.put(Column.title,pro.title);
    	value.put(Column.select,"true");
    	String pref_community_id = mPrefUtils.getData(R.string.pref_community_id, "");
    	if(pref_community_id!=null){
    		value.put(Column.communityId,pref_community_id);
    	}
    	value.put(Column.select,"true");
    	// A product with at least one seckill entry is flagged "true", otherwise "false".
    	if(pro.seckills!=null&&pro.seckills.size()>0){
    		value.put(Column.seckill,"true");
    	}else{
    		value.put(Column.seckill,"false");
    	}
    	if(pro.shop!=null){
    		value.put(Column.minShip,pro.shop.shipCharge);
    		value.put(Column.shipFee,pro.shop.shipFree);
    	}
    	
    	boolean insert =false;
    	if (pcount==0) {
			insert=DBUtils.insert(mContext, ShoppingCar, value);
		}else {
			// For an existing row, the stored quantity is the base, and every other column is
			// rewritten from pro.
			Product product = getProduct(mContext, pro.id);
			//更新数量
			if ( product!= null) {
				//非选中操作
				if(isSelect==null){
					/**
					 * 附加一个商品数量
					 */
					String  mNumber=String.valueOf(Integer.parseInt(product.number)+1);
					// With isSelect null this is a plain add: a stored "2" becomes "3", copied
					// into both pro.number and the row.
					pro.number=mNumber;
					value.put(Column.number, pro.number);
				}else{
					// With isSelect given, the quantity is kept and only the selection flag
					// changes.
					pro.number = product.number;
					value.put(Column.select,isSelect);
					value.put(Column.number, pro.number);
				}
				// If a row was counted but getProduct finds none, nothing is written and false is
				// returned.
				insert=DBUtils.update(mContext, ShoppingCar,value, "id=?", new String[]{pro.id});
			}
		}
		return insert;
    	
    }
    
    /**
     * 
     * 获取所有的商品
     * */
    public static ArrayList<Product> getAllProduct(Context mContext) {
        String[] columns = new String[]{
                        Column.id,
                        Column.name,
                        Column.price,
                        Column.marketPrice,
                        Column.freePrice,
                        Column.shopId,
                        Column.shopName,
                        Column.stock,
                        Column.specification,
                        Column.message,
                        Column.categoryId,
                        Column.number,
                        Column.images,
                        Column.title,
                        Column.select,
                        Column.shipFee,
                        Column.minShip,
                        Column.seckill,
                        Column.shipStart,
                        Column.communityId};
        // Selects every cart row over the same 20 columns as the other queries, with all three
        // filters null.
        return DBUtils.selectAllProductByID(mContext, ShoppingCar, columns, null, null,null);
    }
    
    
    
    /**
     * 
     * 获取选择的商品
     * */
    public static ArrayList<Product> getAllSelectProduct(Context mContext) {
    	String[] columns = new String[]{
				Column.id,
				Column.name,
				Column.price,
				Column.marketPrice,
				Column.freePrice,
				Column.shopId,
				Column.shopName,
				Column.stock,
				Column.specification,
				Column.message,
				Column.categoryId,
				Column.number,
				Column.images,
				Column.title,
				Column.select,
				Column.shipFee,
				Column.minShip,
				Column.seckill,
				Column.shipStart,
				Column.communityId};
    	// Only the last filter is set, to "true", matching the selection value that addShopProduct
    	// writes.
    	return DBUtils.selectAllProductByID(mContext, ShoppingCar, columns, null, null,"true");
    }
    
    /**
     * 
     * 返回单品对象
     * */
    public static Product getProduct(Context mContext,String productID) {
    	String[] columns = new String[]{
				Column.id,
				Column.name,
				Column.price,
				Column.marketPrice,
				Column.freePrice,
				Column.shopId,
				Column.shopName,
				Column.stock,
				Column.specification,
				Column.message,
				Column.categoryId,
				Column.number,
				Column.images,
				Column.title,
				Column.select,
				Column.shipFee,
				Column.minShip,
				Column.seckill,
				Column.shipStart,
				Column.communityId};
    	// Filters by product id. Only the first matching row is returned, and no match gives null.
    	ArrayList<Product> products = DBUtils.selectAllProductByID(mContext, ShoppingCar, columns,   null,productID, null);
    	if (products!=null&&products.size()>0) {
    		return products.get(0);
    	}else {
			return null;
		}    	
    }
    /**
     * 
     * 查询所有的商品
     * */
    public static ArrayList<Product> getAllProduct(Context mContext,String shopid) {
    	String[] columns = new String[]{
				Column.id,
				Column.name,
				Column.price,
				Column.marketPrice,
				Column.freePrice,
				Column.shopId,
				Column.shopName,
				Column.stock,
				Column.specification,
				Column.message,
				Column.categoryId,
				Column.number,
				Column.images,
				Column.title,
				Column.select,
				Column.shipFee,
				Column.minShip,
				Column.seckill,
				Column.shipStart,
				Column.communityId};
    	// Filters by shop id alone.
    	return DBUtils.selectAllProductByID(mContext, ShoppingCar, columns,  shopid,null, null);
    }
}
