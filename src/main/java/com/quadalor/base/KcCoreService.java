package com.quadalor.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import com.melrilio.oem.data.KcCallLogManagement;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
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

	// ---- 通话记录: 存于 kccallrecord 表 (data.KcCallLogManagement), 每次变化后广播 com.velrilin.show.calllog ----

	/** 打开通话记录表, 用完后 CloseDatabase */
	private static KcCallLogManagement openCallLogStore(Context context) {
		KcCallLogManagement store = new KcCallLogManagement();
		store.mContext = context.getApplicationContext();
		store.OpenDatabase();
		store.OpenOrCreatTable();
		return store;
	}

	/** 把一条记录并入同号码的分组, 没有时新建分组 */
	private static void groupCallLog(KcCallLogItem item) {
		for (KcCallLogListItem group : callLogs) {
			if (group.getFirst().callNumber.equals(item.callNumber)) {
				group.addChild(item);
				return;
			}
		}
		callLogs.add(new KcCallLogListItem(item));
	}

	/** com.kc.logic.loadcalllog: 读出表中全部通话记录 */
	public static void loadCallLog(Context context) {
		KcCallLogManagement store = openCallLogStore(context);
		callLogs.clear();
		Cursor cursor = store.RecordQueryAll();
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
		context.sendBroadcast(new Intent("com.velrilin.show.calllog"));
	}

	public static void addCallLog(Context context, KcCallLogItem item) {
		KcCallLogManagement store = openCallLogStore(context);
		store.RecordInsert(item);
		store.CloseDatabase();
		groupCallLog(item);
		context.sendBroadcast(new Intent("com.velrilin.show.calllog"));
	}

	/** 删除该号码的全部通话记录 */
	public static void delCallLog(Context context, String number) {
		KcCallLogManagement store = openCallLogStore(context);
		store.RecordDeleteNumber(number);
		store.CloseDatabase();
		for (Iterator<KcCallLogListItem> it = callLogs.iterator(); it.hasNext();) {
			if (it.next().getFirst().callNumber.equals(number)) {
				it.remove();
			}
		}
		context.sendBroadcast(new Intent("com.velrilin.show.calllog"));
	}

	public static void delAllCallLog(Context context) {
		KcCallLogManagement store = openCallLogStore(context);
		store.RecordDelettTable();
		store.OpenOrCreatTable();
		store.CloseDatabase();
		callLogs.clear();
		context.sendBroadcast(new Intent("com.velrilin.show.calllog"));
	}

	// ---- 通话记录 end ----

	public static void addNoticeMsg(Context context, KcNoticeItem item) {
	}

	public static void updateNotice(Context context, int noticeId) {
	}

	public static void delNotice(Context context, String messageId) {
	}
}
