package com.velrilin.service;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ContactsBackupTest extends ServiceTestBase {
	/** 本机通讯录: 每行 {姓名, 号码} */
	public static class Contacts extends ContentProvider {
		static final List<String[]> rows = new ArrayList<String[]>();
		private String name;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				c.addRow(projection.length == 3 ? new Object[] { r[0], r[0], r[1] } : new Object[] { r[0] });
			}
			return c;
		}

		@Override
		public Uri insert(Uri uri, ContentValues v) {
			if (Phone.CONTENT_ITEM_TYPE.equals(v.getAsString(ContactsContract.Data.MIMETYPE))) {
				rows.add(new String[] { name, v.getAsString(Phone.NUMBER) });
			} else if (v.containsKey(ContactsContract.Data.MIMETYPE)) {
				name = v.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
			}
			return ContentUris.withAppendedId(uri, rows.size() + 1);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void backupUploadsThePhoneBookAndRenewWritesItBack() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Contacts.rows.clear();
		Contacts.rows.add(new String[] { "张三", "13811112222" });
		Contacts.rows.add(new String[] { "李四", "13933334444" });
		String kcid = loginAs("13800138000", "pwd123");
		String pwd = KcMd5.md5("pwd123");
		assertEquals(2, KcHttpTools.getContactsCount(app));
		assertEquals("0", call("com.kc.logic.backup_conacts", "type", "mjson", "kcid", kcid, "md5psw", pwd,
				"cps_number", "2", "timestamp", "1", "sign", "x").getString("result"));
		assertEquals(2, KcUserConfig.getDataInt(app, "ContactServerNum"));

		Contacts.rows.remove(1);
		assertEquals("0", call("com.kc.logic.renew_contacts", "kcid", kcid, "pwd", pwd, "type", "3")
				.getString("result"));
		assertEquals(2, Contacts.rows.size());
		assertEquals("李四", Contacts.rows.get(1)[0]);
		assertEquals("-1", call("com.kc.logic.renew_contacts", "kcid", kcid, "pwd", "bad").getString("result"));
	}
}
