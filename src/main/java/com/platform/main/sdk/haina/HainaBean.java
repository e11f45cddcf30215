/*
 * Carries one stored tracking record, a HainaDB row. The fields follow the table's columns id,
 * timestamp, Url, AppID, Content and Sign, and toString prints all six.
 */
package com.platform.main.sdk.haina;

/**
 * 打点数据: one stored tracking record (a row of the HainaDB table).
 */
public class HainaBean {
	/**
	 * Key from the AUTOINCREMENT column; 0 until set.
	 */
	private int id;
	/**
	 * Kept as a string because the timestamp column is TEXT.
	 */
	private String timestamp;
	private String url;
	private String appid;
	private String content;
	private String sign;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		// Unlike OrderBean, unset string fields here are null and print as "null".
		return "HainaBean{id=" + id + ", timestamp=" + timestamp + ", url=" + url + ", appid=" + appid
				+ ", content=" + content + ", sign=" + sign + "}";
	}
}
