package com.platform.main.sdk.db;

import android.content.Context;

import com.bt.http.HttpClient;
import com.bt.http.HttpParams;
import com.platform.main.sdk.bean.OrderBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import newsdk.base.BTLog;
import newsdk.base.BuglyReport;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

/**
 * Delayed orders: kept in DJOrder until the order server confirms them.
 * The server answers each post with JSON {"status":"ok","Orderid":<id>} to confirm it.
 */
public class DBOrderDao {
	private static final String TAG = "DBOrderDao";
	/** ActionType of the message that lists the confirmed orders. */
	private static final String ACTION_ISSUED = "15";

	private final DatabaseHelper helper;
	private String url = "";
	private final HttpParams fixedParams = new HttpParams();

	public DBOrderDao(Context context) {
		helper = new DatabaseHelper(context);
	}

	/** Stores an order (keys as the columns); an order id already stored is skipped. */
	public void saveDJOrder(JSONObject prms) {
		OrderBean bean = new OrderBean();
		bean.setCount(prms.optInt("Count"));
		bean.setOrderId(prms.optString("Orderid"));
		bean.setPayType(prms.optString("PayType"));
		bean.setProductId(prms.optString("ProductId"));
		bean.setProductPrice(prms.optString("ProductPrice"));
		helper.insertData(bean);
	}

	/** "url" is the order server; every other key is sent with each order. */
	public synchronized void setRequestDJOrderInfo(JSONObject prms) {
		url = prms.optString("url");
		fixedParams.clear();
		BuglyReport.putAll(fixedParams, prms);
		fixedParams.remove("url");
	}

	/** Posts each stored order, deletes those the server confirms, then tells the engine which. */
	public void issueDJOrders(final JSONObject prms) {
		final String server;
		final HttpParams fixed = new HttpParams();
		synchronized (this) {
			server = url;
			fixed.putAll(fixedParams);
		}
		if ("".equals(server)) {
			BTLog.w(TAG, "issueDJOrders: no order server set");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				JSONArray issued = new JSONArray();
				for (OrderBean bean : helper.queryAllData()) {
					HttpParams datas = new HttpParams();
					datas.putAll(fixed);
					BuglyReport.putAll(datas, prms);
					datas.put("Count", String.valueOf(bean.getCount()));
					datas.put("Orderid", bean.getOrderId());
					datas.put("PayType", bean.getPayType());
					datas.put("ProductId", bean.getProductId());
					datas.put("ProductPrice", bean.getProductPrice());
					try {
						JSONObject answer = new JSONObject(HttpClient.defaultClient().httpPost(server, datas));
						if ("ok".equals(answer.optString("status"))
								&& bean.getOrderId().equals(answer.optString("Orderid"))) {
							helper.deleteData(bean.getOrderId());
							issued.put(bean.getOrderId());
						}
					} catch (Exception e) {
						BTLog.w(TAG, "order " + bean.getOrderId() + " not issued: " + e);
					}
				}
				HashMap<String, Object> map = new HashMap<>();
				map.put("Orderids", issued);
				AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
						SDKHelper.callBack(ACTION_ISSUED, "0", "", map));
			}
		}).start();
	}
}
