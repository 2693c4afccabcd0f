package com.quadalor.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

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

	public static void addNoticeMsg(Context context, KcNoticeItem item) {
	}

	public static void updateNotice(Context context, int noticeId) {
	}

	public static void delNotice(Context context, String messageId) {
	}
}
