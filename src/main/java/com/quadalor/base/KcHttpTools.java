package com.quadalor.base;

import android.content.Context;

import org.json.JSONObject;

/**
 * HTTP 请求工具 (SKELETON: filled in by issue 3)
 */
public class KcHttpTools {
	private static KcHttpTools instance;
	private String uri_prefix = "";

	private KcHttpTools(Context context) {
	}

	public static synchronized KcHttpTools getInstance(Context context) {
		if (instance == null) {
			instance = new KcHttpTools(context);
		}
		return instance;
	}

	public void setUri_prefix(String uri_prefix) {
		this.uri_prefix = uri_prefix;
	}

	public String getUri_prefix() {
		return uri_prefix;
	}

	public JSONObject doGetMethod(String url, boolean isWifi) {
		return null;
	}

	public static int getContactsCount(Context context) {
		return 0;
	}
}
