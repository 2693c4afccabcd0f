package com.quadalor.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.database.ContentObserver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.melrilio.oem.KcSearchSql;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import com.melrilio.oem.data.KcCallLogManagement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	/* ---------- 联系人: 从手机通讯录加载 CONTACTLIST、allContactsPhone、allContactsId ---------- */
	private static ContentObserver contactsObserver;
	private static Context contactsContext;

	/**
	 * 在后台线程读取通讯录, 在主线程替换三个列表并发送广播 contactphoneandiddataupdate;
	 * 首次调用时注册监听, 通讯录变化时重新加载
	 */
	public static void loadContacts(Context context) {
		final Context ctx = context.getApplicationContext();
		if (contactsContext != ctx) {
			contactsContext = ctx;
			contactsObserver = new ContentObserver(null) {
				@Override
				public void onChange(boolean selfChange) {
					loadContacts(ctx);
				}
			};
			ctx.getContentResolver().registerContentObserver(ContactsContract.AUTHORITY_URI, true, contactsObserver);
		}
		new Thread(new Runnable() {
			public void run() {
				final List<KcContactItem> list = queryContacts(ctx);
				final List<String> phones = new ArrayList<String>();
				final ArrayList<String> ids = new ArrayList<String>();
				for (KcContactItem item : list) {
					phones.add(item.mContactPhoneNumber);
					ids.add(item.mContactId);
				}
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
		Map<String, KcContactItem> map = new LinkedHashMap<String, KcContactItem>();
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String id = cursor.getString(0);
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
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder py = new StringBuilder();
		StringBuilder first = new StringBuilder();
		boolean inWord = false;
		for (char c : item.mContactName.toCharArray()) {
			String[] pys = null;
			try {
				pys = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (pys != null && pys.length > 0) {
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
		char letter = item.mContactFirstUpper.length() > 0 ? item.mContactFirstUpper.charAt(0) : '#';
		item.mContactFirstLetter = (letter >= 'A' && letter <= 'Z') ? String.valueOf(letter) : "#";
	}

	/** 字母换成拨号键上的数字 (KcSearchSql.array), 数字不变 */
	private static String toKeypadDigits(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : str.toLowerCase().toCharArray()) {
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
}
