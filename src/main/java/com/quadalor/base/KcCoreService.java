package com.quadalor.base;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.tools.KcDatabaseHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 核心服务 (SKELETON: filled in by issue 3)
 */
public class KcCoreService extends Service {
	public static List<KcContactItem> CONTACTLIST = new ArrayList<KcContactItem>();
	public static List<String> allContactsPhone = new ArrayList<String>();
	public static ArrayList<String> allContactsId = new ArrayList<String>();
	public static List<String> smscontactphone = new ArrayList<String>();
	public static List<KcCallLogListItem> callLogs = new ArrayList<KcCallLogListItem>();
	public static List<KcCallLogListItem> callLogViewList = new ArrayList<KcCallLogListItem>();
	public static List<KcNoticeItem> noticeViewList = new ArrayList<KcNoticeItem>();
	public static boolean isRequestSuccess = false;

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

	public static void StartAutoRegister(Context context) {
	}

	public static void recordinstall(Context context) {
	}

	public static void loadCofigInfo(String fid, String bid, String action, Context context) {
	}

	public static void sendRequest(String fid, String bid, Hashtable<String, String> params, String action,
			Context context) {
	}

	public static void searchBalance(Context context) {
	}

	public static String generateSID(Context context) {
		return "";
	}

	public static boolean isWifi(Context context) {
		return false;
	}

	public static String rtNoNullString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isPhoneNumber(String number) {
		return false;
	}

	public static boolean checkPhone(String number) {
		return false;
	}

	public static String readFromFile(Context context, String fileName) {
		return "";
	}

	public static String getLocalMacAddress(Context context) {
		return "";
	}

	public static boolean isAppOnForeground(Context context) {
		return false;
	}

	public static boolean isServiceRunning(Context context, String name) {
		return false;
	}

	public static void addCallLog(Context context, KcCallLogItem item) {
	}

	public static void delCallLog(Context context, String number) {
	}

	public static void delAllCallLog(Context context) {
	}

	// ---- 通知消息存储 (更多/系统消息): 保存在数据库中, 重启后由 com.kc.logic.loadnotice 读回 ----
	private static final String NOTICE_TABLE = "kcnotice";
	private static final String NOTICE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS kcnotice (notice_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " messageid TEXT, messagebody TEXT, messagetype TEXT, messagetitle TEXT, messagelink TEXT,"
			+ " messagebuttontext TEXT, messagelinktype TEXT)";

	private static SQLiteDatabase openNoticeDb(Context context) {
		SQLiteDatabase db = new KcDatabaseHelper(context, NOTICE_CREATE_SQL, NOTICE_TABLE).getWritableDatabase();
		db.execSQL(NOTICE_CREATE_SQL);
		return db;
	}

	public static void addNoticeMsg(Context context, KcNoticeItem item) {
		ContentValues values = new ContentValues();
		values.put("messageid", item.messageid);
		values.put("messagebody", item.messagebody);
		values.put("messagetype", item.messagetype);
		values.put("messagetitle", item.messagetitle);
		values.put("messagelink", item.messagelink);
		values.put("messagebuttontext", item.messagebuttontext);
		values.put("messagelinktype", item.messagelinktype);
		SQLiteDatabase db = openNoticeDb(context);
		item.notice_id = (int) db.insert(NOTICE_TABLE, null, values);
		db.close();
		noticeViewList.add(0, item);
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	public static void updateNotice(Context context, int noticeId) {
		ContentValues values = new ContentValues();
		values.put("messagetype", "1");
		SQLiteDatabase db = openNoticeDb(context);
		db.update(NOTICE_TABLE, values, "notice_id=?", new String[] { String.valueOf(noticeId) });
		db.close();
		for (KcNoticeItem item : noticeViewList) {
			if (item.notice_id == noticeId) {
				item.messagetype = "1";
			}
		}
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	public static void delNotice(Context context, String messageId) {
		SQLiteDatabase db = openNoticeDb(context);
		db.delete(NOTICE_TABLE, "messageid=?", new String[] { messageId });
		db.close();
		for (int i = noticeViewList.size() - 1; i >= 0; i--) {
			if (noticeViewList.get(i).messageid.equals(messageId)) {
				noticeViewList.remove(i);
			}
		}
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}

	/** com.kc.logic.loadnotice: 从数据库读回通知, 最新的在前 */
	static void loadNotice(Context context) {
		List<KcNoticeItem> notices = new ArrayList<KcNoticeItem>();
		SQLiteDatabase db = openNoticeDb(context);
		Cursor cursor = db.query(NOTICE_TABLE, null, null, null, null, null, "notice_id DESC");
		while (cursor.moveToNext()) {
			KcNoticeItem item = new KcNoticeItem();
			item.notice_id = cursor.getInt(cursor.getColumnIndex("notice_id"));
			item.messageid = cursor.getString(cursor.getColumnIndex("messageid"));
			item.messagebody = cursor.getString(cursor.getColumnIndex("messagebody"));
			item.messagetype = cursor.getString(cursor.getColumnIndex("messagetype"));
			item.messagetitle = cursor.getString(cursor.getColumnIndex("messagetitle"));
			item.messagelink = cursor.getString(cursor.getColumnIndex("messagelink"));
			item.messagebuttontext = cursor.getString(cursor.getColumnIndex("messagebuttontext"));
			item.messagelinktype = cursor.getString(cursor.getColumnIndex("messagelinktype"));
			notices.add(item);
		}
		cursor.close();
		db.close();
		noticeViewList.clear();
		noticeViewList.addAll(notices);
		context.sendBroadcast(new Intent(DfineAction.ACTION_UPDATENOTICENUM));
	}
}
