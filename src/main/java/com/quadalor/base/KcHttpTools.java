/*
 * Sends blocking HTTP GET requests and turns a 200 reply body into a JSONObject. When the request
 * fails or the reply is not 200, it falls back to a default result read from KcUserConfig. One
 * instance is kept per application context, and that instance carries a changeable URI prefix that
 * starts from DfineAction.uri_prefix. getContactsCount is a separate static helper that counts
 * rows in the contacts provider.
 */
package com.quadalor.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.melrilio.oem.DfineAction;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具: 同步 GET, 返回服务器的 JSON 应答
 */
public class KcHttpTools {
	private static final String TAG = "KcHttpTools";
	/**
	 * Applied to both the connect and the read timeout in milliseconds, so a stalled server can
	 * block the caller for up to 20 s in each phase.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static KcHttpTools instance;
	private final Context mContext;
	private String uri_prefix = DfineAction.uri_prefix;

	private KcHttpTools(Context context) {
		mContext = appContext(context);
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** 每个应用(Application)一个实例 */
	public static synchronized KcHttpTools getInstance(Context context) {
		// Rebuilds the singleton when the caller's application context differs from the stored
		// one, as under a runner that creates a new Application per test; a rebuild resets
		// uri_prefix to DfineAction.uri_prefix.
		if (instance == null || instance.mContext != appContext(context)) {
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

	/**
	 * 阻塞的 GET 请求; 失败时返回默认结果 DfineDefaultResult (result -99)
	 */
	public JSONObject doGetMethod(String url, boolean isWifi) {
		CustomLog.i(TAG, "GET " + url);
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("GET");
			// Only a 200 reply is read; any other code falls through to the log line and then to
			// the default result.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				String text = out.toString("UTF-8");
				CustomLog.i(TAG, "ret " + text);
				// A body that is not a JSON object makes this constructor throw, which the catch
				// turns into the default result.
				return new JSONObject(text);
			}
			CustomLog.i(TAG, "http code " + conn.getResponseCode());
		} catch (Exception e) {
			CustomLog.e(TAG, "doGetMethod " + url, e);
		} finally {
			// Runs after the return above as well, so the connection is released on every path.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return defaultResult(mContext);
	}

	/** 请求不到数据时的默认结果 */
	static JSONObject defaultResult(Context context) {
		try {
			// Three fallbacks in turn: the stored DfineDefaultResult text, then the built-in
			// DfineAction.defaultResult if the stored text does not parse, then an empty object if
			// that also fails.
			return new JSONObject(KcUserConfig.getDataString(context, "DfineDefaultResult", DfineAction.defaultResult));
		} catch (Exception e) {
			try {
				return new JSONObject(DfineAction.defaultResult);
			} catch (Exception e1) {
				return new JSONObject();
			}
		}
	}

	/** 通讯录中的联系人数 */
	public static int getContactsCount(Context context) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
					new String[] { ContactsContract.Contacts._ID }, null, null, null);
			// Only the _ID column is asked for because only the row count is used; a null cursor
			// counts as 0, and so does any exception from the query.
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			CustomLog.e(TAG, "getContactsCount", e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
