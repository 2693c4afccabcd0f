/*
 * Provides the contact-number lookup as an abstract type. InitialGetContact returns an
 * implementation that queries the phone-number table for rows with the given contact id. Any
 * exception is printed and whatever was read so far is returned, and the cursor is closed in
 * finally.
 */
package com.quadalor.base;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

/**
 * 从系统联系人中取数据
 */
public abstract class GetContactStringAbstract {
	public static GetContactStringAbstract InitialGetContact() {
		return new GetContactStringAbstract() {
			public String[] getContacNumberByContactId(Context context, String contactId) {
				ArrayList<String> nums = new ArrayList<String>();
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
					while (cursor != null && cursor.moveToNext()) {
						nums.add(cursor.getString(0));
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// No matching rows, or a failed query, gives an empty array rather than null.
				return nums.toArray(new String[nums.size()]);
			}
		};
	}

	/** 联系人的所有号码, 没有时为空数组 */
	public abstract String[] getContacNumberByContactId(Context context, String contactId);
}
