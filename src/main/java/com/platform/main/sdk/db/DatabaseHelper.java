/*
 * Stores payment orders in an app-private SQLite file named from the package name. The order id,
 * pay type, product id and price are Base64-encoded on write and decoded on read, while the row id
 * and Count stay plain integers. The constructor calls createData, which runs the same table
 * statement that onCreate uses. insertData calls queryDataByOrderId first, so a second insert with
 * an order id already present is skipped. deleteData, updateData and the lookup all match rows on
 * the encoded order id, and read failures are caught, leaving an empty list or null.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;

import newsdk.base.BTLog;

/**
 * SQLite帮助类
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/** Base64编解码标志 */
	private static final int BASE64_FLAG = Base64.DEFAULT;
	private static final String TAG = "DatabaseHelper";

	private static final int Version = 1; // 数据库版本号

	public DatabaseHelper(Context context) {
		// The file name is the package name plus a fixed suffix, so each app gets its own
		// database; onUpgrade only runs if Version is raised above the version stored in the file.
		super(context, context.getPackageName() + ".bt_order.db", null, Version);
		// Opening the writable database inside createData creates the file on first use, and in
		// that case onCreate has already run the same statement.
		createData();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBTabels.UserInfoTable);
	}

	private SQLiteDatabase getWriteDB() {
		return this.getWritableDatabase();
	}

	private SQLiteDatabase getReadDB() {
		return this.getReadableDatabase();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 此处没有升级时的操作
	}

	/**
	 * 创建数据表
	 */
	public void createData() {
		getWriteDB().execSQL(DBTabels.UserInfoTable);
		BTLog.i(TAG, "数据库:createData");
	}

	/**
	 * 向数据库插入一条记录
	 *
	 */
	public void insertData(OrderBean bean) {
		// An order id that is already stored ends the call here, so the existing row keeps its pay
		// type, product and price; updateData is the way to change them.
		OrderBean temp = queryDataByOrderId(bean.getOrderId());
		if (temp != null) {
			return;
		}
		// Base64.DEFAULT ends its output with a newline, so every lookup must encode with the same
		// flag for the stored text to compare equal. Example: order id "A1" is stored as "QTE="
		// followed by a newline.
		String en_OrderId = Base64.encodeToString(bean.getOrderId().getBytes(),
				BASE64_FLAG);
		String en_PayType = Base64.encodeToString(bean.getPayType().getBytes(),
				BASE64_FLAG);
		String en_ProductId = Base64.encodeToString(bean.getProductId()
				.getBytes(), BASE64_FLAG);
		String en_ProductPrice = Base64.encodeToString(bean.getProductPrice()
				.getBytes(), BASE64_FLAG);
		ContentValues values = new ContentValues();
		values.put("Count", bean.getCount());
		values.put("Orderid", en_OrderId);
		values.put("PayType", en_PayType);
		values.put("ProductId", en_ProductId);
		values.put("ProductPrice", en_ProductPrice);
		getWriteDB().insert("DJOrder", null, values);
		BTLog.i(TAG, "数据库:insertData");
	}

	/**
	 * 删除数据库中一条记录
	 *
	 */
	public void deleteData(String orderId) {
		// Encoded the same way as in insertData so the text matches the stored column; an unknown
		// id deletes nothing and raises no error.
		String en_OrderId = Base64.encodeToString(orderId.getBytes(),
				BASE64_FLAG);
		String whereClause = "Orderid=?";
		String[] whereArgs = { String.valueOf(en_OrderId) };
		getWriteDB().delete("DJOrder", whereClause, whereArgs);
		BTLog.i(TAG, "数据库:deleteData");
	}

	/**
	 * 更新数据库中的一条记录
	 *
	 */
	public void updateData(OrderBean bean) {
		// Every column, Orderid included, is rewritten on the row whose encoded order id matches;
		// if no row matches, nothing is written.
		String en_OrderId = Base64.encodeToString(bean.getOrderId().getBytes(),
				BASE64_FLAG);
		String en_PayType = Base64.encodeToString(bean.getPayType().getBytes(),
				BASE64_FLAG);
		String en_ProductId = Base64.encodeToString(bean.getProductId()
				.getBytes(), BASE64_FLAG);
		String en_ProductPrice = Base64.encodeToString(bean.getProductPrice()
				.getBytes(), BASE64_FLAG);
		String whereClause = "Orderid=?";
		String[] whereArgs = { String.valueOf(en_OrderId) };
		ContentValues values = new ContentValues();
		values.put("Count", bean.getCount());
		values.put("Orderid", en_OrderId);
		values.put("PayType", en_PayType);
		values.put("ProductId", en_ProductId);
		values.put("ProductPrice", en_ProductPrice);
		getWriteDB()
				.update("DJOrder", values, whereClause, whereArgs);
		BTLog.i(TAG, "数据库:updateData");
	}

	/**
	 * 查询数据库所有记录数据
	 *
	 */
	public ArrayList<OrderBean> queryAllData() {
		ArrayList<OrderBean> orderList = new ArrayList<OrderBean>();
		Cursor cursor = null;

		try {
			// Fields are read by column index, taking the table's order as id, Count, Orderid,
			// PayType, ProductId, ProductPrice, so changing the table's column order would shift
			// every field.
			cursor = getReadDB().query("DJOrder", null, null, null,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					// A stored value that is not valid Base64 makes decode throw, which ends the
					// loop, but the rows already added are still returned.
					String de_OrderId = new String(Base64.decode(
							cursor.getString(2), BASE64_FLAG));
					String de_PayType = new String(Base64.decode(
							cursor.getString(3), BASE64_FLAG));
					String de_ProductId = new String(Base64.decode(
							cursor.getString(4), BASE64_FLAG));
					String de_ProductPrice = new String(Base64.decode(
							cursor.getString(5), BASE64_FLAG));
					OrderBean bean = new OrderBean();
					bean.setId(cursor.getInt(0));
					bean.setCount(cursor.getInt(1));
					bean.setOrderId(de_OrderId);
					bean.setPayType(de_PayType);
					bean.setProductId(de_ProductId);
					bean.setProductPrice(de_ProductPrice);
					orderList.add(bean);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		BTLog.i(TAG, "数据库:queryAllData");
		return orderList;
	}

	/**
	 * 根据渠道订单号来查询单个记录
	 *
	 */
	public OrderBean queryDataByOrderId(String orderId) {
		Cursor cursor = null;
		String en_OrderId = Base64.encodeToString(orderId.getBytes(),
				BASE64_FLAG);
		OrderBean bean = null;

		try {
			// Unlike deleteData, the encoded id is written into the selection text between double
			// quotes instead of being passed as a bound argument.
			cursor = getReadDB().query("DJOrder", null,
					"Orderid=\"" + en_OrderId + "\"",
					null, null, null, null);
			if (cursor.moveToFirst()) {
				String de_OrderId = new String(Base64.decode(
						cursor.getString(2), BASE64_FLAG));
				String de_PayType = new String(Base64.decode(
						cursor.getString(3), BASE64_FLAG));
				String de_ProductId = new String(Base64.decode(
						cursor.getString(4), BASE64_FLAG));
				String de_ProductPrice = new String(Base64.decode(
						cursor.getString(5), BASE64_FLAG));
				bean = new OrderBean();
				bean.setId(cursor.getInt(0));
				bean.setCount(cursor.getInt(1));
				bean.setOrderId(de_OrderId);
				bean.setPayType(de_PayType);
				bean.setProductId(de_ProductId);
				bean.setProductPrice(de_ProductPrice);
				BTLog.i(TAG, "数据库:quertDataByOrderId");
			}
		} catch (Exception e) {

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}
		// Null means either no matching row or a failed read or decode.
		return bean;
	}

}
