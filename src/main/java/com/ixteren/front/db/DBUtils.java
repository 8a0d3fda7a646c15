/*
 * Keeps one static SQLiteDatabase handle in db and runs queries, inserts, deletes and updates on
 * the shopping-cart table through it. The file location comes from path and dbname, which
 * initConfig sets. Each database method first reopens the handle if it is null or closed. The
 * counting and select methods close the cursor and the database in finally and reset db to null,
 * so the next call reopens it. insert, delete, deleteByShopId and update leave it open. Every
 * database method is synchronized on the class, so calls on the shared handle run one at a time.
 */
package com.ixteren.front.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixteren.front.entity.Product;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBUtils {
	/**
	 * Set to true by initConfig; nothing in this class reads it.
	 */
	public static boolean isConfig = false;
	public static String path;
	public static String dbname;
	
	/**
	 * Must run before the first open: with path still null, new File(path) throws, the exception
	 * is swallowed and db is returned unchanged.
	 */
	public static void initConfig(String path,String dbname){
		DBUtils.path=path;
		DBUtils.dbname=dbname;
		isConfig=true;
	}
	
	/**
	 * Shared by every method; set to null again after each count or select.
	 */
	public static SQLiteDatabase db = null;
	
	/**
	 * Creates the directory chain if it is missing, then opens or creates dbname inside it. If
	 * path names an existing plain file, nothing is opened and the previous db is returned. Errors
	 * are printed and swallowed, so callers must handle a null result. ctx is not used.
	 */
	public synchronized static SQLiteDatabase openOrCreateDatabase(Context ctx){
		try {
			Log.d("ShoppingCar", "path:"+path+dbname);
			File file = new File(path);
			if(file != null){
				if(!file.exists()){
					file.mkdirs();
				}
				if(file.isDirectory()){
					File dbFile= new File (file, dbname);
					if(dbFile != null){
						db = SQLiteDatabase.openOrCreateDatabase(dbFile , null);
					}
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return db;
	}

	/**
	 * where is pasted straight into the SQL. For example, table ShoppingCar with where
	 * selectP='true' gives "SELECT count(*) count FROM ShoppingCar where  selectP='true'". Returns
	 * 0 when the database cannot be opened or the query fails.
	 */
	public static synchronized int getCount(Context ctx,String table,String where){
		System.out.println("select");
		int size = 0;
		Cursor c = null;
		try {
			// Reopen when there is no handle or an earlier call closed it.
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				String sql = "SELECT count(*) count FROM " + table;
				if(where != null && where.length() > 0){
					sql = "SELECT count(*) count FROM " + table + " where  " + where;
				}
				c = db.rawQuery(sql, null);
				c.moveToNext();
				// count(*) always yields exactly one row, read as text and parsed to an int.
				size = Integer.parseInt(c.getString(0));
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return size;
		}finally{
			if(c!=null&&!c.isClosed())
				c.close();
			if(db!=null&&db.isOpen())
				db.close();
			db=null;
		}
	}
	
	/**
	 * Same as the filtered overload, but it always counts the whole table.
	 */
	public synchronized static int getCount(Context ctx,String table){
		int size = 0;
		Cursor c = null;
		try {
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				String sql = "SELECT count(*) count FROM " + table;
				c = db.rawQuery(sql, null);
				c.moveToNext();
				size = Integer.parseInt(c.getString(0));
			}
			return size;
		} catch (Exception e) {
			e.printStackTrace();
			return size;
		}finally{
			if(c!=null&&!c.isClosed())
				c.close();
			if(db!=null&&db.isOpen())
				db.close();
			db=null;
		}
	}

	/**
	 * The row id from db.insert is ignored, so true only means the database opened and nothing
	 * threw. A row that SQLite rejects with -1 still reports true.
	 */
	public synchronized static boolean insert(Context ctx,String table, ContentValues contentValues) {
		try {
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				db.insert(table, null, contentValues);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	// "true" as the last argument limits the grouped query to selected rows
	public synchronized static ArrayList<Product> selectAllProductByID(Context ctx,String table,String[] columns,String shopId,String id,String selectedOnly){
		Cursor c = null;
		try {
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				// Grouping by shopId returns one row per shop. This is the fallback used when both
				// shopId and id are null.
				String sql = "select distinct * from ShoppingCar group by shopId";
				if(selectedOnly!=null&&selectedOnly.equals("true")){
					sql = "select distinct * from ShoppingCar where selectP='true' group by shopId ";
				}
				// shopId takes priority over id. The table and columns arguments are used only in
				// these two branches; the raw SQL always reads ShoppingCar.
				if(shopId != null){
					c = db.query(table, columns, "shopId=?",new String[]{shopId}, null,null,null);
				}else if(id != null){
					c = db.query(table, columns, "id=?",new String[]{id}, null,null,null);
				} else {
					c=db.rawQuery(sql, null);
				}
				List<Product> ps = new ArrayList<Product>();
				while (c.moveToNext()) {
					Product p = new Product();
					// If a projection in columns omits one of these names, getColumnIndex gives -1
					// and getString throws, so the method returns null. Note the renames:
					// freePrice goes to shopNotice, shipFee to shipFree and minShip to shipCharge.
					p.id = c.getString(c.getColumnIndex("id"));
					p.name = c.getString(c.getColumnIndex("name"));
					p.marketPrice = c.getString(c.getColumnIndex("marketPrice"));
					p.price = c.getString(c.getColumnIndex("price"));
					p.shopNotice = c.getString(c.getColumnIndex("freePrice"));
					p.shopId = c.getString(c.getColumnIndex("shopId"));
					p.shopName = c.getString(c.getColumnIndex("shopName"));
					p.number = c.getString(c.getColumnIndex("number"));
					p.stock = c.getString(c.getColumnIndex("stock"));
					p.specification = c.getString(c.getColumnIndex("specification"));
					p.categoryId = c.getString(c.getColumnIndex("categoryId"));
					p.message = c.getString(c.getColumnIndex("message"));
					p.title = c.getString(c.getColumnIndex("title"));
					p.images = c.getString(c.getColumnIndex("images"));
					p.select = c.getString(c.getColumnIndex("selectP"));
					p.shipFree = c.getString(c.getColumnIndex("shipFee"));
					p.shipCharge = c.getString(c.getColumnIndex("minShip"));
					p.seckill = c.getString(c.getColumnIndex("seckill"));
					p.shipStart = c.getString(c.getColumnIndex("shipStart"));
					p.communityId = c.getString(c.getColumnIndex("communityId"));
					ps.add(p);
				}
				// finally still runs after this return, closing the cursor and the database.
				return (ArrayList<Product>) ps;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(c!=null&&!c.isClosed())
				c.close();
			if(db!=null&&db.isOpen())
				db.close();
			db=null;
		}
		// Reached only when no database could be opened.
		return null;
	}
	
	public synchronized static ArrayList<Product> selectAllSelectProduct(Context ctx,String table){
		Cursor c = null;
		try {
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				
				// Returns every selected row without grouping. The table argument is ignored.
				String sql="select  * from ShoppingCar where selectP='true'";

				c=db.rawQuery(sql, null);
				
				List<Product> ps = new ArrayList<Product>();
				while (c.moveToNext()) {
					Product p = new Product();
					p.id = c.getString(c.getColumnIndex("id"));
					p.name = c.getString(c.getColumnIndex("name"));
					p.marketPrice = c.getString(c.getColumnIndex("marketPrice"));
					p.price = c.getString(c.getColumnIndex("price"));
					p.shopNotice = c.getString(c.getColumnIndex("freePrice"));
					p.shopId = c.getString(c.getColumnIndex("shopId"));
					p.shopName = c.getString(c.getColumnIndex("shopName"));
					p.number = c.getString(c.getColumnIndex("number"));
					p.stock = c.getString(c.getColumnIndex("stock"));
					p.specification = c.getString(c.getColumnIndex("specification"));
					p.categoryId = c.getString(c.getColumnIndex("categoryId"));
					p.message = c.getString(c.getColumnIndex("message"));
					p.title = c.getString(c.getColumnIndex("title"));
					p.images = c.getString(c.getColumnIndex("images"));
					p.select = c.getString(c.getColumnIndex("selectP"));
					p.shipFree = c.getString(c.getColumnIndex("shipFee"));
					p.shipCharge = c.getString(c.getColumnIndex("minShip"));
					p.seckill = c.getString(c.getColumnIndex("seckill"));
					p.shipStart = c.getString(c.getColumnIndex("shipStart"));
					p.communityId = c.getString(c.getColumnIndex("communityId"));
					ps.add(p);
				}
				return (ArrayList<Product>) ps;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(c!=null&&!c.isClosed())
				c.close();
			if(db!=null&&db.isOpen())
				db.close();
			db=null;
		}
		return null;
	}
	
	/**
	 * Priority is id, then the selectP value, then no filter. With both null, every row in the
	 * table is deleted. The database is left open afterwards.
	 */
	public synchronized static boolean delete(Context ctx,String table, String id,String select) {
		try {
			Log.d(ctx.getClass().getName(), "table before2:");
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				Log.d(ctx.getClass().getName(), "table doing2:");
				if(id != null){
					db.delete(table, "id=?", new String[] {id});
				}else if(select!=null){
					db.delete(table, "selectP=?", new String[] {select});
				}else{
					db.delete(table, null, null);
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A null shopId deletes nothing, yet the method still returns true.
	 */
	public synchronized static boolean deleteByShopId(Context ctx,String table, String shopId) {
		try {
			Log.d(ctx.getClass().getName(), "table before2:");
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				Log.d(ctx.getClass().getName(), "table doing2:");
				if(shopId != null){
					db.delete(table, "shopId=?", new String[] {shopId});
				}
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * A null whereClause updates every row. The affected-row count is discarded, so true does not
	 * mean that any row matched.
	 */
	public synchronized static boolean update(Context ctx,String table, ContentValues contentValues, String whereClause, String[] whereArgs){
		try {
			if(db == null || db != null && !db.isOpen()){
				db = openOrCreateDatabase(ctx);
			}
			if(db != null){
				db.update(table, contentValues, whereClause, whereArgs);
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
}
