/*
 * A background Android service that turns UI requests into blocking HTTP GETs and broadcasts each
 * JSON reply back under the request's action with extra "msg". It also holds the in-memory
 * call-log, notice and contact lists in static fields. onStartCommand copies the start extras into
 * a parameter table and runs handleAction on a new thread. handleAction calls doGet, which adds
 * brandid/v/pv through buildParams, and applies side effects when result is "0". Call logs and
 * notices are mirrored to SQLite and announced by broadcasts after each change. Contacts are read
 * on a worker thread, given pinyin and keypad-digit keys, sorted and swapped in on the main
 * thread. The service instance owns the push TCP connection, a receiver for registration and
 * default-config replies, and a repeating wake-up alarm.
 */
package com.quadalor.base;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.melrilio.oem.KcSearchSql;
import com.melrilio.oem.data.KcCallLogManagement;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import com.melrilio.oem.DfineAction;
import com.quadalor.msg.KcLocalPush;
import com.quadalor.msg.KcTcpConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 核心服务: 把界面发来的请求(extra "action" = com.kc.logic.*)发到服务器,
 * 应答以 Intent(action) + extra "msg"(JSON 文本) 广播回去; 另外保存通话记录、通知等内存数据
 */
public class KcCoreService extends Service {
	private static final String TAG = "KcCoreService";
	/**
	 * Stripped from the action to get the server path, e.g. "com.kc.logic.register" becomes the
	 * request path "mobile/register".
	 */
	private static final String LOGIC = "com.kc.logic.";

	/**
	 * Sorted contacts, one per contact id; loadContacts replaces the reference on the main thread
	 * instead of mutating it, so a reader holding the old list keeps a consistent snapshot.
	 */
	public static List<KcContactItem> CONTACTLIST = new ArrayList<KcContactItem>();
	/**
	 * Index-aligned with CONTACTLIST: the first normalized number of each contact, possibly empty.
	 */
	public static List<String> allContactsPhone = new ArrayList<String>();
	/**
	 * Index-aligned with CONTACTLIST: the contact id of each entry.
	 */
	public static ArrayList<String> allContactsId = new ArrayList<String>();
	public static List<String> smscontactphone = new ArrayList<String>();
	/**
	 * Call-log groups, one per number, in first-seen order; built by groupCallLog from the table
	 * or from new calls.
	 */
	public static List<KcCallLogListItem> callLogs = new ArrayList<KcCallLogListItem>();
	public static List<KcCallLogListItem> callLogViewList = new ArrayList<KcCallLogListItem>();
	/**
	 * Notices with the newest at index 0; loadNotices and loadStoredNotices change it on the main
	 * looper, while addNoticeMsg, updateNotice and delNotice change it on the caller's thread.
	 */
	public static List<KcNoticeItem> noticeViewList = new ArrayList<KcNoticeItem>();
	/**
	 * Written by searchBalance; true when the reply's result is anything but "-99".
	 */
	public static boolean isRequestSuccess = false;

	/**
	 * Lets a client in the same process that binds to the service call its instance methods
	 * directly.
	 */
	public class MyBinder extends Binder {
		public KcCoreService getService() {
			return KcCoreService.this;
		}
	}

	private final MyBinder mBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// On a sticky restart the system passes a null intent, so both extras and action stay
		// null.
		Bundle extras = intent == null ? null : intent.getExtras();
		final String action = extras == null ? null : extras.getString("action");
		// 只有开机广播接收器的无 extras 启动才算开机 (START_STICKY 重启时 intent 为 null, 唤醒闹钟带 keepalive)
		checkPushChannel(intent != null && extras == null);
		if (action == null) {
			// 无 action: 只启动或保持推送长连接
			return START_STICKY;
		}
		// Extras other than "action" become string parameters through toString and null values are
		// dropped, e.g. an int extra 5 is sent as "5".
		final Hashtable<String, String> params = new Hashtable<String, String>();
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (!"action".equals(key) && value != null) {
				params.put(key, value.toString());
			}
		}
		final Context context = this;
		// The request blocks on the network, so it runs off the main thread; each request gets its
		// own thread, and replies to concurrent requests can arrive in any order.
		new Thread(new Runnable() {
			public void run() {
				handleAction(context, action, params);
			}
		}).start();
		return START_STICKY;
	}

	/**
	 * 在工作线程中处理一个 com.kc.logic.* 请求并广播应答
	 */
	private static void handleAction(Context context, String action, Hashtable<String, String> params) {
		// Actions without the prefix are used unchanged as the path name.
		String name = action.startsWith(LOGIC) ? action.substring(LOGIC.length()) : action;
		JSONObject json;
		try {
			// Call logs are read locally, so no server request is made and no reply is broadcast
			// under this action; loadCallLog broadcasts ACTION_SHOW_CALLLOG instead.
			if ("loadcalllog".equals(name)) {
				// 通话记录在本地
				loadCallLog(context);
				return;
			}
			if ("backup_conacts".equals(name)) {
				// The whole phone book is sent in one parameter, one entry per number, built by
				// readContacts.
				params.put("contacts", readContacts(context).toString());
			} else if ("countaction".equals(name)) {
				// The pending statistics array is sent and cleared at the matching branch below
				// only after the server confirms, so a failed upload keeps it for the next
				// attempt.
				params.put("data", Resource.allJsonArrayObject.toString());
				params.put("uid", KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
			} else if ("loadnotice".equals(name)) {
				// Called from this worker thread it posts itself to the main looper; loadNotices
				// later posts to the same looper, so stored notices are loaded before server
				// notices are deduplicated against them.
				loadStoredNotices(context);
				params.put("uid", KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
			}
			json = doGet(context, "mobile/" + name, params);
			if (isSuccess(json)) {
				if ("register".equals(name)) {
					saveAccount(context, json);
				} else if ("backup_conacts".equals(name)) {
					// A missing "num" throws here and the reply is replaced by the default result
					// in the catch.
					KcUserConfig.setData(context, "ContactServerNum", json.getInt("num"));
					KcUserConfig.setData(context, "ContactBakTime", today());
				} else if ("renew_contacts".equals(name)) {
					writeContacts(context, json.getJSONArray("contacts"));
					// The count is the size of the downloaded list, including entries skipped
					// because the number already existed.
					KcUserConfig.setData(context, "ContactServerNum", json.getJSONArray("contacts").length());
				} else if ("countaction".equals(name)) {
					Resource.allJsonArrayObject = new JSONArray();
				} else if ("loadnotice".equals(name)) {
					loadNotices(context, json.getJSONArray("notices"));
				} else if ("upgrade".equals(name)) {
					Resource.update_info = json.optString("update_info");
					Resource.RupdateUrl = json.optString("url");
				}
			}
		} catch (Exception e) {
			CustomLog.e(TAG, "handleAction " + action, e);
			json = KcHttpTools.defaultResult(context);
		}
		context.sendBroadcast(new Intent(action).putExtra("msg", json.toString()));
	}

	/** 按 key=value& 拼接参数, 并补上公共参数 brandid, v, pv */
	private static String buildParams(Context context, Hashtable<String, String> params) {
		// Copied so the caller's table is not changed; values already present win, otherwise
		// stored config is used and then the DfineAction constant.
		Hashtable<String, String> all = new Hashtable<String, String>(params);
		if (!all.containsKey("brandid")) {
			all.put("brandid", KcUserConfig.getDataString(context, "DfineBrandid", DfineAction.brandid));
		}
		if (!all.containsKey("v")) {
			all.put("v", KcUserConfig.getDataString(context, "DfineV", DfineAction.v));
		}
		if (!all.containsKey("pv")) {
			all.put("pv", KcUserConfig.getDataString(context, "DfinePv", DfineAction.pv));
		}
		// Hashtable iteration order is unspecified, so parameter order in the query string is not
		// fixed; only values are URL-encoded, e.g. uid "a b" becomes "uid=a+b".
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : all.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			CustomLog.e(TAG, "buildParams", e);
		}
		return sb.toString();
	}

	/** 阻塞的 GET uri_prefix/path?params */
	private static JSONObject doGet(Context context, String path, Hashtable<String, String> params) {
		KcHttpTools http = KcHttpTools.getInstance(context);
		// Blocks the calling thread; the Wi-Fi flag is passed through to doGetMethod.
		return http.doGetMethod(http.getUri_prefix() + "/" + path + "?" + buildParams(context, params), isWifi(context));
	}

	private static boolean isSuccess(JSONObject json) {
		// optString turns a numeric 0 into "0", so both forms count as success; a missing result
		// gives "" and counts as failure.
		return "0".equals(json.optString("result"));
	}

	private static String today() {
		// Local date as year, month and day with Chinese unit characters and a trailing space.
		return new SimpleDateFormat("yyyy年MM月dd日 ").format(new Date());
	}

	/** 注册成功: 保存服务器分配的账号和密码 */
	private static void saveAccount(Context context, JSONObject json) throws Exception {
		// 界面看到账号已保存时就读 loginmsg, 所以先设置它
		Resource.loginmsg = json.optString("reason");
		// The number is optional in the reply and only overwritten when non-empty.
		if (json.optString("mobile").length() > 0) {
			KcUserConfig.setData(context, "PREFS_PHONE_NUMBER", json.getString("mobile"));
		}
		// getString throws when kcid or pwd is missing; loginmsg and the number may then already
		// have been saved.
		KcUserConfig.setData(context, "PREFS_ID_OF_KC", json.getString("kcid"));
		KcUserConfig.setData(context, "PREFS_PASSWORD_OF_KC", json.getString("pwd"));
		// Writes the encrypted account file before the broadcast below so the push login uses the
		// new account.
		saveAccountFile(context);
		// 服务收到后用新账号重新登录推送
		context.sendBroadcast(new Intent("com.kc.succeed_register"));
	}

	/**
	 * 模块接口请求(异步): uri_prefix/bid/fid?params, 应答广播到 action
	 */
	public static void sendRequest(final String fid, final String bid, Hashtable<String, String> params,
			final String action, final Context context) {
		// Copied before the thread starts so later changes by the caller do not affect the
		// request.
		final Hashtable<String, String> p = new Hashtable<String, String>(params);
		new Thread(new Runnable() {
			public void run() {
				JSONObject json = doGet(context, bid + "/" + fid, p);
				// Replies to com.kc.logic.* actions are handled by their listeners and are not
				// stored as configuration.
				if (isSuccess(json) && !action.startsWith(LOGIC)) {
					saveConfig(context, fid, json);
				}
				// Broadcast whether or not the request succeeded.
				context.sendBroadcast(new Intent(action).putExtra("msg", json.toString()));
			}
		}).start();
	}

	/**
	 * 配置类应答没有界面监听, 按界面读取的键保存: 字段名即配置键
	 */
	private static void saveConfig(Context context, String fid, JSONObject json) {
		try {
			// Each field except result and reason is stored under its own name; booleans keep
			// their type, while numbers and nested objects are stored as text.
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = json.get(key);
				if ("result".equals(key) || "reason".equals(key)) {
					continue;
				} else if ("pay_info".equals(key)) {
					com.melrilio.oem.KcUtil.savePayInfo(context, value.toString());
				} else if ("favourable_info".equals(key)) {
					com.melrilio.oem.KcUtil.saveFavourableInfo(context, value.toString());
				} else if (value instanceof Boolean) {
					KcUserConfig.setData(context, key, ((Boolean) value).booleanValue());
				} else {
					KcUserConfig.setData(context, key, value.toString());
				}
			}
			if ("default_config".equals(fid)) {
				// Time of the last default_config download in seconds since the epoch.
				KcUserConfig.setData(context, "jkey_getdefaulttime", System.currentTimeMillis() / 1000);
			}
			if (json.has("RegAwardSwitch")) {
				// 拨号页据此重新显示注册有奖
				context.sendBroadcast(new Intent(DfineAction.ACTION_REGSENDMONEY));
			}
		} catch (Exception e) {
			CustomLog.e(TAG, "saveConfig " + fid, e);
		}
	}

	/** 下载配置信息(商品、短信模版、服务配置、签到配置) */
	public static void loadCofigInfo(String fid, String bid, String action, Context context) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		// sign is the MD5 of stored brandid + sn + key; these reads have no DfineAction fallback,
		// unlike buildParams.
		String sn = generateSID(context);
		bizparams.put("sn", sn);
		bizparams.put("sign", KcMd5.md5(KcUserConfig.getDataString(context, "DfineBrandid") + sn
				+ KcUserConfig.getDataString(context, "DfineKey")));
		bizparams.put("uid", KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
		sendRequest(fid, bid, bizparams, action, context);
	}

	/**
	 * 自动注册(异步): 没有账号时向服务器申请一个, 保存账号密码并设置 Resource.loginmsg
	 */
	public static void StartAutoRegister(final Context context) {
		new Thread(new Runnable() {
			public void run() {
				// Checked inside the thread, so a second caller may pass before the first has
				// saved an account.
				if (KcUserConfig.checkHasAccount(context)) {
					return;
				}
				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("phone", "");
				params.put("autoreg", KcUserConfig.getDataString(context, "DfineAUTOREGMARK", DfineAction.AUTO_REG_MARK));
				params.put("maci", getLocalMacAddress(context));
				params.put("invitedway", KcUserConfig.getDataString(context, "invitedway"));
				params.put("invitedflag", KcUserConfig.getDataString(context, "invitedflag"));
				params.put("invite", KcUserConfig.getDataString(context, "invited",
						KcUserConfig.getDataString(context, "DfineInvite")));
				// The sign covers the key alone, not the other parameters.
				params.put("sign", KcMd5.md5(KcUserConfig.getDataString(context, "DfineKey")));
				JSONObject json = doGet(context, "mobile/register", params);
				try {
					// A failed registration is only logged; no reply is broadcast.
					if (isSuccess(json)) {
						saveAccount(context, json);
					}
				} catch (Exception e) {
					CustomLog.e(TAG, "StartAutoRegister", e);
				}
			}
		}).start();
	}

	/** 安装统计(阻塞), 成功后不再上报 */
	public static void recordinstall(Context context) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("uid", KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
		params.put("maci", getLocalMacAddress(context));
		JSONObject json = doGet(context, "mobile/recordinstall", params);
		if (isSuccess(json)) {
			// The recordinstall flag is cleared only on success, so a failed report leaves it set.
			KcUserConfig.setData(context, "recordinstall", false);
		}
	}

	/** 查询余额(阻塞): 服务器有应答时 isRequestSuccess = true */
	public static void searchBalance(Context context) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		String kcid = KcUserConfig.getDataString(context, "PREFS_ID_OF_KC");
		params.put("kcid", kcid);
		// The password is sent as its MD5 hash; sign is MD5 of kcid + key.
		params.put("pwd", KcMd5.md5(KcUserConfig.getDataString(context, "PREFS_PASSWORD_OF_KC")));
		params.put("sign", KcMd5.md5(kcid + KcUserConfig.getDataString(context, "DfineKey")));
		JSONObject json = doGet(context, "mobile/search_balance", params);
		// Any reply except "-99" sets true, including error codes and a missing result.
		isRequestSuccess = !"-99".equals(json.optString("result"));
	}

	/** 请求流水号 */
	public static String generateSID(Context context) {
		// Milliseconds followed by a random 4-digit number from 1000 to 9999, e.g. 1234 and 5678
		// give "12345678"; two calls in the same millisecond can collide.
		return System.currentTimeMillis() + "" + (new Random().nextInt(9000) + 1000);
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// False when there is no active network or the connectivity service is unavailable.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String rtNoNullString(String str) {
		return str == null ? "" : str;
	}

	/** 是否手机号码(可带 +86/86 前缀) */
	public static boolean isPhoneNumber(String number) {
		if (number == null) {
			return false;
		}
		// Spaces and hyphens are removed first, so "+86 138-0013-8000" becomes "13800138000" and
		// matches.
		String n = number.replaceAll("[ -]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("86") && n.length() == 13) {
			n = n.substring(2);
		}
		// Exactly 11 digits: 1, then 3 to 9, then nine more.
		return n.matches("1[3-9]\\d{9}");
	}

	/** 是否可拨打的号码 */
	public static boolean checkPhone(String number) {
		// Only an optional leading + and 3 to 20 digits; separators such as spaces make the number
		// invalid.
		return number != null && number.matches("\\+?\\d{3,20}");
	}

	/** 读取私有文件内容, 没有时返回 "" */
	public static String readFromFile(Context context, String fileName) {
		try {
			InputStream in = context.openFileInput(fileName);
			// The buffer is sized from available() and filled by one read; an empty file gives -1,
			// clamped to 0.
			byte[] buf = new byte[in.available()];
			int n = in.read(buf);
			in.close();
			return new String(buf, 0, Math.max(n, 0), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Any failure, including a missing Wi-Fi service, gives "".
			return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo p : list) {
				// Matches the process named after the package, so other processes of the app are
				// not counted.
				if (p.processName.equals(context.getPackageName())
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	/** 本应用(name = 包名或服务类名)的 KcCoreService 是否在运行 */
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at up to 200 running services; a match needs this class name and the given package
		// or class name.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list != null) {
			for (ActivityManager.RunningServiceInfo s : list) {
				if (KcCoreService.class.getName().equals(s.service.getClassName())
						&& (name.equals(s.service.getPackageName()) || name.equals(s.service.getClassName()))) {
					return true;
				}
			}
		}
		return false;
	}

	/** 读出通讯录: 每个号码一项 [{name, phone}] */
	private static JSONArray readContacts(Context context) throws Exception {
		JSONArray arr = new JSONArray();
		// A contact with no numbers adds nothing; one with two numbers adds two entries with the
		// same name.
		for (KcContactItem item : queryContacts(context)) {
			for (String phone : item.phoneNumList) {
				arr.put(new JSONObject().put("name", item.mContactName).put("phone", phone));
			}
		}
		return arr;
	}

	/** 把下载的联系人写入通讯录(已有同号码的跳过) */
	private static void writeContacts(Context context, JSONArray contacts) throws Exception {
		// Local numbers come normalized by queryContacts and are compared exactly, so a downloaded
		// "138 0013 8000" does not match a stored 13800138000.
		List<String> exists = new ArrayList<String>();
		for (KcContactItem local : queryContacts(context)) {
			exists.addAll(local.phoneNumList);
		}
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject item = contacts.getJSONObject(i);
			if (exists.contains(item.getString("phone"))) {
				continue;
			}
			// One batch per contact, so a failure part way leaves earlier contacts written and the
			// exception reaches handleAction.
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Null account type and name create a raw contact not tied to any sync account.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
					.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
					.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
			// Back reference 0 takes the raw contact id produced by the first operation of this
			// batch.
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, item.getString("name"))
					.build());
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
					.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, item.getString("phone"))
					.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			// Added so a number repeated inside the downloaded list is written once.
			exists.add(item.getString("phone"));
		}
	}

	/** 服务器下发的通知加入通知列表(按 messageid 去重; 在主线程中, 界面在主线程读这个列表) */
	private static void loadNotices(final Context context, final JSONArray notices) throws Exception {
		// Off the main thread it reposts itself; exceptions in the posted run are only logged,
		// since the caller has already returned.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					try {
						loadNotices(context, notices);
					} catch (Exception e) {
						CustomLog.e(TAG, "loadNotices", e);
					}
				}
			});
			return;
		}
		for (int i = 0; i < notices.length(); i++) {
			JSONObject n = notices.getJSONObject(i);
			boolean found = false;
			for (KcNoticeItem old : noticeViewList) {
				// Compared with the current list, which includes notices added earlier in this
				// loop; a notice without messageid throws and stops the rest.
				found |= old.messageid.equals(n.getString("messageid"));
			}
			if (!found) {
				KcNoticeItem item = new KcNoticeItem();
				item.messageid = n.getString("messageid");
				item.messagetitle = n.optString("messagetitle");
				item.messagebody = n.optString("messagebody");
				item.messagelink = n.optString("messagelink");
				item.messagebuttontext = n.optString("messagebuttontext");
				item.messagelinktype = n.optString("messagelinktype");
				// Stores the row and prepends it, so each new notice gets its database id and the
				// unread count refreshes.
				addNoticeMsg(context, item);
			}
		}
	}

	// ---- 通话记录: 存于 kccallrecord 表 (data.KcCallLogManagement), 每次变化后广播 com.velrilin.show.calllog ----

	/** 打开通话记录表, 用完后 CloseDatabase */
	private static KcCallLogManagement openCallLogStore(Context context) {
		// Each call opens the database and ensures the table exists; the caller must call
		// CloseDatabase.
		KcCallLogManagement store = new KcCallLogManagement();
		store.mContext = context.getApplicationContext();
		store.OpenDatabase();
		store.OpenOrCreatTable();
		return store;
	}

	/** 把一条记录并入同号码的分组, 没有时新建分组 */
	private static void groupCallLog(KcCallLogItem item) {
		// Linear scan by the first item's number; an unmatched number starts a new group at the
		// end.
		for (KcCallLogListItem group : callLogs) {
			if (group.getFirst().callNumber.equals(item.callNumber)) {
				group.addChild(item);
				return;
			}
		}
		callLogs.add(new KcCallLogListItem(item));
	}

	/** com.kc.logic.loadcalllog: 读出表中全部通话记录 (在主线程中) */
	public static void loadCallLog(final Context context) {
		// Reposts to the main looper so callLogs is only rebuilt there.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					loadCallLog(context);
				}
			});
			return;
		}
		KcCallLogManagement store = openCallLogStore(context);
		// Cleared before reading, so groups reflect only the table, in query order.
		callLogs.clear();
		Cursor cursor = store.RecordQueryAll();
		// A null cursor leaves the list empty, and the broadcast still goes out.
		while (cursor != null && cursor.moveToNext()) {
			KcCallLogItem item = new KcCallLogItem();
			item.callName = cursor.getString(cursor.getColumnIndex(KcCallLogManagement.CALLNAME));
			item.callNumber = cursor.getString(cursor.getColumnIndex(KcCallLogManagement.CALLLNUMBER));
			item.ctype = cursor.getString(cursor.getColumnIndex(KcCallLogManagement.CALLTYPE));
			item.calltimestamp = cursor.getLong(cursor.getColumnIndex(KcCallLogManagement.CALLTIMESTAMP));
			item.calltimelength = cursor.getString(cursor.getColumnIndex(KcCallLogManagement.CALLTIMELLENGTH));
			item.directCall = cursor.getInt(cursor.getColumnIndex(KcCallLogManagement.PHONECALLHISTORY_DIRECTCALL));
			groupCallLog(item);
		}
		if (cursor != null) {
			cursor.close();
		}
		store.CloseDatabase();
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_CALLLOG));
	}

	public static void addCallLog(Context context, KcCallLogItem item) {
		KcCallLogManagement store = openCallLogStore(context);
		// The row is written before the in-memory grouping, so a reload would produce the same
		// group.
		store.RecordInsert(item);
		store.CloseDatabase();
		groupCallLog(item);
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_CALLLOG));
	}

	/** 删除该号码的全部通话记录 */
	public static void delCallLog(Context context, String number) {
		KcCallLogManagement store = openCallLogStore(context);
		// Removes the rows, then the matching group, so the table and list stay in step.
		store.RecordDeleteNumber(number);
		store.CloseDatabase();
		for (Iterator<KcCallLogListItem> it = callLogs.iterator(); it.hasNext();) {
			if (it.next().getFirst().callNumber.equals(number)) {
				it.remove();
			}
		}
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_CALLLOG));
	}

	public static void delAllCallLog(Context context) {
		KcCallLogManagement store = openCallLogStore(context);
		// The table is dropped and recreated at once so later inserts find it.
		store.RecordDelettTable();
		store.OpenOrCreatTable();
		store.CloseDatabase();
		callLogs.clear();
		context.sendBroadcast(new Intent(DfineAction.ACTION_SHOW_CALLLOG));
	}

	// ---- 通话记录 end ----

	// ---- 通知的本地存储: 重启后由 com.kc.logic.loadnotice 读回, notice_id 为数据库行号 ----
	private static final String NOTICE_TABLE = "kcnotice";
	/**
	 * notice_id is the row key used by updateNotice; messagetype "1" marks a notice read.
	 */
	private static final String NOTICE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS kcnotice (notice_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " messageid TEXT, messagebody TEXT, messagetype TEXT, messagetitle TEXT, messagelink TEXT,"
			+ " messagebuttontext TEXT, messagelinktype TEXT)";
	/**
	 * Must stay in the same order as the values array in storeNotice.
	 */
	private static final String[] NOTICE_FIELDS = { "messageid", "messagebody", "messagetype", "messagetitle",
			"messagelink", "messagebuttontext", "messagelinktype" };

	private static SQLiteDatabase openNoticeDb(Context context) {
		// Opened per operation and closed by the caller; the CREATE runs each time and is a no-op
		// once the table exists.
		SQLiteDatabase db = context.openOrCreateDatabase("kcnotice.db", Context.MODE_PRIVATE, null);
		db.execSQL(NOTICE_CREATE_SQL);
		return db;
	}

	private static int storeNotice(Context context, KcNoticeItem item) {
		String[] values = { item.messageid, item.messagebody, item.messagetype, item.messagetitle, item.messagelink,
				item.messagebuttontext, item.messagelinktype };
		ContentValues row = new ContentValues();
		for (int i = 0; i < NOTICE_FIELDS.length; i++) {
			row.put(NOTICE_FIELDS[i], values[i]);
		}
		SQLiteDatabase db = openNoticeDb(context);
		// insert returns the row id, or -1 on failure, which then becomes the item's notice_id.
		int id = (int) db.insert(NOTICE_TABLE, null, row);
		db.close();
		return id;
	}

	private static void updateStoredNotice(Context context, int noticeId) {
		ContentValues row = new ContentValues();
		row.put("messagetype", "1");
		SQLiteDatabase db = openNoticeDb(context);
		db.update(NOTICE_TABLE, row, "notice_id=?", new String[] { String.valueOf(noticeId) });
		db.close();
	}

	private static void deleteStoredNotice(Context context, String messageId) {
		SQLiteDatabase db = openNoticeDb(context);
		// Deletes every stored row with that messageid.
		db.delete(NOTICE_TABLE, "messageid=?", new String[] { messageId });
		db.close();
	}

	/** 进程启动后第一次加载: 读回保存的通知, 最新的在前 (在主线程中) */
	private static void loadStoredNotices(final Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					loadStoredNotices(context);
				}
			});
			return;
		}
		// Loads once per process while the list is empty; with no stored notices it reads the
		// empty table again on later calls.
		if (!noticeViewList.isEmpty()) {
			return;
		}
		SQLiteDatabase db = openNoticeDb(context);
		// Newest rows first, matching addNoticeMsg prepending new notices.
		Cursor c = db.query(NOTICE_TABLE, null, null, null, null, null, "notice_id DESC");
		while (c.moveToNext()) {
			KcNoticeItem item = new KcNoticeItem();
			item.notice_id = c.getInt(c.getColumnIndex("notice_id"));
			item.messageid = c.getString(c.getColumnIndex("messageid"));
			item.messagebody = c.getString(c.getColumnIndex("messagebody"));
			item.messagetype = c.getString(c.getColumnIndex("messagetype"));
			item.messagetitle = c.getString(c.getColumnIndex("messagetitle"));
			item.messagelink = c.getString(c.getColumnIndex("messagelink"));
			item.messagebuttontext = c.getString(c.getColumnIndex("messagebuttontext"));
			item.messagelinktype = c.getString(c.getColumnIndex("messagelinktype"));
			noticeViewList.add(item);
		}
		c.close();
		db.close();
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/** 新通知放在最前, 通知首页更新未读数 */
	public static void addNoticeMsg(Context context, KcNoticeItem item) {
		// Stored before inserting so notice_id holds the database row id.
		item.notice_id = storeNotice(context, item);
		noticeViewList.add(0, item);
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/** 标记已读 */
	public static void updateNotice(Context context, int noticeId) {
		// Updates the table and any in-memory item with that id, then refreshes the unread count.
		updateStoredNotice(context, noticeId);
		for (KcNoticeItem item : noticeViewList) {
			if (item.notice_id == noticeId) {
				item.messagetype = "1";
			}
		}
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	public static void delNotice(Context context, String messageId) {
		deleteStoredNotice(context, messageId);
		for (Iterator<KcNoticeItem> it = noticeViewList.iterator(); it.hasNext();) {
			if (it.next().messageid.equals(messageId)) {
				it.remove();
			}
		}
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/* ---------- 联系人: 从手机通讯录加载 CONTACTLIST、allContactsPhone、allContactsId ---------- */
	private static Context contactsContext;

	/**
	 * 在后台线程读取通讯录, 在主线程替换三个列表并发送广播 contactphoneandiddataupdate;
	 * 首次调用时注册监听, 通讯录变化时重新加载
	 */
	public static void loadContacts(Context context) {
		final Context ctx = context.getApplicationContext();
		if (contactsContext != ctx) {
			contactsContext = ctx;
			// A null handler delivers onChange on a binder thread; it only starts another load
			// thread.
			ContentObserver contactsObserver = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					loadContacts(ctx);
				}
			};
			// Descendant URIs are included, so any phone book change, including inserts from
			// writeContacts, triggers a reload.
			ctx.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactsObserver);
		}
		new Thread(new Runnable() {
			public void run() {
				final List<KcContactItem> list = queryContacts(ctx);
				final List<String> phones = new ArrayList<String>();
				final ArrayList<String> ids = new ArrayList<String>();
				for (KcContactItem item : list) {
					// The number taken from the contact's first cursor row, which may be empty.
					phones.add(item.mContactPhoneNumber);
					ids.add(item.mContactId);
				}
				// The three lists are swapped together on the main thread so UI readers see them
				// in step.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						CONTACTLIST = list;
						allContactsPhone = phones;
						allContactsId = ids;
						ctx.sendBroadcast(new Intent("contactphoneandiddataupdate"));
					}
				});
			}
		}).start();
	}

	/** 每个联系人一项, 按首字母排序 (# 在最后) */
	private static List<KcContactItem> queryContacts(Context ctx) {
		// Keyed by contact id to merge the one-row-per-number results while keeping cursor order
		// before sorting.
		Map<String, KcContactItem> map = new LinkedHashMap<String, KcContactItem>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
				// Spaces and hyphens are removed so numbers compare equal across formats.
				String number = rtNoNullString(cursor.getString(2)).replace(" ", "").replace("-", "");
				KcContactItem item = map.get(id);
				if (item == null) {
					item = new KcContactItem();
					item.mContactId = id;
					item.mContactName = rtNoNullString(cursor.getString(1));
					item.mContactPhoneNumber = number;
					setContactPinyin(item);
					map.put(id, item);
				}
				// Empty and repeated numbers are skipped; localNameList gets a blank entry to stay
				// index-aligned with phoneNumList.
				if (number.length() > 0 && !item.phoneNumList.contains(number)) {
					item.phoneNumList.add(number);
					item.localNameList.add("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		List<KcContactItem> list = new ArrayList<KcContactItem>(map.values());
		Collections.sort(list, new Comparator<KcContactItem>() {
			public int compare(KcContactItem a, KcContactItem b) {
				// '{' sorts after 'z', so "#" contacts follow every letter, e.g. "{123" sorts
				// after "zhang".
				String ka = ("#".equals(a.mContactFirstLetter) ? "{" : "") + a.mContactPY;
				String kb = ("#".equals(b.mContactFirstLetter) ? "{" : "") + b.mContactPY;
				return ka.compareTo(kb);
			}
		});
		return list;
	}

	/** 姓名的拼音、各字首字母及其拨号键数字 (KcSearchEngine 用), 和分组用的首字母 */
	private static void setContactPinyin(KcContactItem item) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// No tone marks, and ü written as v.
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder py = new StringBuilder();
		StringBuilder first = new StringBuilder();
		boolean inWord = false;
		for (char c : item.mContactName.toCharArray()) {
			String[] pys = null;
			try {
				// A conversion error leaves pys null, so the character is treated as not Chinese.
				pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (pys != null && pys.length > 0) {
				// The first reading of a character with several is used.
				py.append(pys[0]);
				first.append(pys[0].charAt(0));
				inWord = false;
			} else if (c < 128 && Character.isLetterOrDigit(c)) {
				py.append(Character.toLowerCase(c));
				if (!inWord) {
					first.append(Character.toLowerCase(c));
				}
				inWord = true;
			} else {
				inWord = false;
			}
		}
		item.mContactPY = py.toString();
		item.mContactFirstUpper = first.toString().toUpperCase();
		item.mContactPYToNumber = toKeypadDigits(item.mContactPY);
		item.mContactFirstUpperToNumber = toKeypadDigits(item.mContactFirstUpper);
		// An empty name or an initial outside A–Z puts the contact in the "#" group.
		char letter = item.mContactFirstUpper.length() > 0 ? item.mContactFirstUpper.charAt(0) : '#';
		item.mContactFirstLetter = (letter >= 'A' && letter <= 'Z') ? String.valueOf(letter) : "#";
	}

	/** 字母换成拨号键上的数字 (KcSearchSql.array), 数字不变 */
	private static String toKeypadDigits(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toLowerCase().toCharArray()) {
			// A character found in KcSearchSql.array[i] becomes the digit '2' + i; characters
			// found in no entry are kept.
			for (int i = 0; i < KcSearchSql.array.length; i++) {
				if (KcSearchSql.array[i].indexOf(c) >= 0) {
					c = (char) ('2' + i);
					break;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/* ---------- 推送长连接和本地提醒 ---------- */
	/** 推送长连接, 由服务持有 */
	private KcTcpConnection tcpConnection;

	/**
	 * 保存账号后的广播: 写账号文件, 用新账号重发推送登录包;
	 * default_config 的应答广播: 成功(推送地址已保存)时连接推送, 失败(-99 等)时不连, 以免连接失败又请求配置而反复循环
	 */
	private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.kc.succeed_register".equals(intent.getAction())) {
				saveAccountFile(context);
				// tcpConnection is non-null here because the receiver is registered after it is
				// created.
				tcpConnection.sendLoginDataPack();
			} else {
				try {
					// A missing or non-JSON msg extra throws and is only logged.
					if (isSuccess(new JSONObject(intent.getStringExtra("msg")))) {
						tcpConnection.connection();
					}
				} catch (Exception e) {
					CustomLog.e(TAG, "default_config", e);
				}
			}
		}
	};

	/**
	 * 每次启动服务时检查推送长连接: 发包久无应答则断开 (checkSendPackage), 未连接则连接.
	 * 首次启动时设置唤醒闹钟(每 MAX_WORKUPALARM_TIME 以 extra keepalive 启动一次服务);
	 * 开机启动(boot)时重设本地推送闹钟.
	 */
	private void checkPushChannel(boolean boot) {
		// Setup runs once per service instance; later starts only check and connect.
		if (tcpConnection == null) {
			tcpConnection = new KcTcpConnection();
			if (boot) {
				KcLocalPush.getInstance().turnOnDeviceRestartAlarm(this);
			}
			IntentFilter filter = new IntentFilter("com.kc.succeed_register");
			filter.addAction("com.eliao.action.appserver_default_config");
			// Unregistered in onDestroy under the same tcpConnection check.
			registerReceiver(pushReceiver, filter);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// First fires one interval from now; an equal PendingIntent replaces any earlier alarm
			// instead of adding a second one.
			alarm.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KcTcpConnection.MAX_WORKUPALARM_TIME,
					KcTcpConnection.MAX_WORKUPALARM_TIME, PendingIntent.getService(this, 0, new Intent(this, KcCoreService.class).putExtra("keepalive", true), 0));
		}
		// Runs on each start, including keepalive alarms and UI requests, so a stale link is
		// dropped before reconnecting.
		tcpConnection.checkSendPackage(this);
		tcpConnection.connection();
	}

	@Override
	public void onDestroy() {
		if (tcpConnection != null) {
			unregisterReceiver(pushReceiver);
			tcpConnection.shutdown("服务停止");
		}
		super.onDestroy();
	}

	/**
	 * 保存账号后写账号文件, 格式即 KcLocalPush.isStartLocalPush 所读: RC4("账号:kcid\n密码:pwd\n");
	 * 首次保存账号时启动 T2 本地推送定时器
	 */
	private static void saveAccountFile(Context context) {
		String kcid = KcUserConfig.getDataString(context, "PREFS_ID_OF_KC");
		String pwd = KcUserConfig.getDataString(context, "PREFS_PASSWORD_OF_KC");
		// Without both id and password no file is written.
		if (kcid.length() == 0 || pwd.length() == 0) {
			return;
		}
		// Evaluated before the write, so it describes the file as it stood before this save.
		boolean first = KcLocalPush.isStartLocalPush(context, "sky", "YOUR_API_KEY");
		try {
			OutputStream out = context.openFileOutput("sky", Context.MODE_PRIVATE);
			// The RC4 output string is written as UTF-8 bytes.
			out.write(KcRc4.encry_RC4_string("账号:" + kcid + "\n密码:" + pwd + "\n", "YOUR_API_KEY").getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			CustomLog.e(TAG, "saveAccountFile", e);
		}
		if (first) {
			KcLocalPush.getInstance().startT2Alarm(context);
		}
	}
}
