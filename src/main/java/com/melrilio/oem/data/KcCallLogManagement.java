/*
 * Provides static helpers over the shared call log list KcCoreService.callLogs and the contact
 * lookups that go with it. One helper copies the logs, sorted newest first, into
 * KcCoreService.callLogViewList. Another returns at most eight entries with the most calls. Two
 * lookups find numbers by contact name through KcCoreService.CONTACTLIST and mgetContact, and a
 * display name by number through the system PhoneLookup provider. Both sorts work on a copy, so
 * callLogs keeps its own order. The first sort reads child 0 of each entry, so every entry there
 * needs at least one child.
 */
package com.melrilio.oem.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.quadalor.base.CustomLog;
import com.quadalor.base.GetContactStringAbstract;
import com.quadalor.base.KcCallLogListItem;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KcCallLogManagement extends KcbaseContentActivity {

	private static final String TAG = "KcCallLogManagement";

	// I. 表名
	public static final String TABLE_NAME = "kccallrecord";

	// II. 列名
	public static final String CALLNAME = "callname";
	public static final String CALLLNUMBER = "callnumber";
	public static final String CALLTYPE = "calltype";
	public static final String CALLTIMESTAMP = "calltimestamp";
	public static final String CALLTIMELLENGTH = "calltimelength";
	public static final String CALLDISTINCTNUM = "calldistinctnum";

	public static final String PHONECALLHISTORY_LOCAL = "calllocal";
	public static final String PHONECALLHISTORY_DIRECTCALL = "directCall";

	public static int nSdkVersion = Integer.parseInt(Build.VERSION.SDK); // 判断sdk版本
	/* 获取联系人getmContact */
	public static GetContactStringAbstract mgetContact = GetContactStringAbstract
			.InitialGetContact();

	/*
	 * 将通话记录列表按通话时间排序后复制到显示列表
	 */

	public static void copyStaticCallLogsToViewList() {
		/* 通话记录列表 */

		List<KcCallLogListItem> tmpCallLogs = new ArrayList<KcCallLogListItem>();
		tmpCallLogs.addAll(KcCoreService.callLogs);
		// Returning 1 when object1 is older gives descending timestamp order. For example, entries
		// whose first children are at 100 and 200 end up as 200, then 100.
		Collections.sort(tmpCallLogs, new Comparator<KcCallLogListItem>() {
			public int compare(KcCallLogListItem object1,
					KcCallLogListItem object2) {
				/* 排序依据通话时间 */
				return object1.getChilds().get(0).calltimestamp < object2
						.getChilds().get(0).calltimestamp ? 1
						: object1.getChilds().get(0).calltimestamp > object2
								.getChilds().get(0).calltimestamp ? -1 : 0;
			}
		});
		// The list is cleared and refilled in place rather than replaced, so code holding a
		// reference to callLogViewList sees the new order.
		KcCoreService.callLogViewList.clear();
		KcCoreService.callLogViewList.addAll(tmpCallLogs);
	}
	/*
	 * 将通话记录按通话次数进行排序，取前8个
	 * 
	 * @param ctx:上下文
	 */

	public static List<KcCallLogListItem> getLastContact(Context ctx) {		
		List<KcCallLogListItem> lst = new ArrayList<KcCallLogListItem>();
		/* 通话记录副本 */
		List<KcCallLogListItem> tmpCallLogs = new ArrayList<KcCallLogListItem>();
		tmpCallLogs.addAll(KcCoreService.callLogs);
		CustomLog.i(TAG, "callLogs.size()=" + KcCoreService.callLogs.size());
		// Sorts in descending order of child count, which is the number of calls grouped in the
		// entry. Collections.sort is stable, so entries with equal counts keep their order from
		// callLogs.
		Collections.sort(tmpCallLogs, new Comparator<KcCallLogListItem>() {
			public int compare(KcCallLogListItem object1,
					KcCallLogListItem object2) {
				/* 根据通话次数排序 */
				return object1.getChilds().size() < object2.getChilds().size() ? 1
						: object1.getChilds().size() > object2.getChilds()
								.size() ? -1 : 0;
			}
		});
		CustomLog.i(TAG, "tmpCallLogs.size()=" + tmpCallLogs.size());
		if (tmpCallLogs.size() > 8) {
			// subList is a view over the local copy, so the result does not alias
			// KcCoreService.callLogs. With 12 entries the first 8 are returned, with 5 all 5 are
			// returned, and with none an empty list is returned.
			lst = tmpCallLogs.subList(0, 8);
		} else {
			lst = tmpCallLogs.subList(0, tmpCallLogs.size());
		}
		CustomLog.i(TAG, "lst()=" + lst.size());
		return lst;
	}
	/*
	 * 根据联系人姓名获取号码
	 * @param ctx:上下文， name：联系人姓名
	 */

	public static String[] getContacNumberByContactName(Context ctx, String name) {
		String contactId = "";
		// The first contact whose name matches exactly, case included, wins; later contacts with
		// the same name are ignored. If nothing matches, contactId stays the empty string when it
		// is passed on.
		for (KcContactItem item : KcCoreService.CONTACTLIST) {
			if (item.mContactName.equals(name)) {
				contactId = item.mContactId;
				break;
			}
		}
		return mgetContact.getContacNumberByContactId(ctx, contactId);
	}
	/*
	 * 根据电话号码获取联系人姓名，找不到时返回号码本身
	 * @param context:上下文， num：电话号码
	 */
	public static String getPeople(Context context, String num) {

		String people = num;
		try {
			// The number is URI-encoded before being appended, so characters such as + or # do not
			// break the lookup path.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(num));
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { "display_name" }, null, null, null);

			// Only the first match is used. With no match, no cursor, or an exception, the number
			// passed in is returned unchanged.
			if (cursor != null && cursor.moveToFirst()) {
				people = cursor.getString(cursor.getColumnIndex("display_name"));
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {

		}

		return people;

	}

	public void sortAddChildCallLog() {

	}

}
