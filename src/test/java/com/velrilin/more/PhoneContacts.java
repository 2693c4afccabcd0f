/*
 * Replaces the contacts provider with an in-memory SQLite store under ContactsContract.AUTHORITY,
 * so code that reads contacts sees data the tests control. Tests call install, then add and clear.
 * add writes one raw row plus a name row and a phone row that share its id, and query joins them
 * back into one row per phone. delete and update change nothing, and getType returns null.
 */
package com.velrilin.more;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import org.robolectric.Robolectric;

/** The phone's contacts provider: raw contacts with name and phone rows. */
public class PhoneContacts extends ContentProvider {
	static PhoneContacts install() {
		return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/**
	 * This field is created in onCreate, which setupContentProvider runs. add and clear therefore
	 * need install to have been called first.
	 */
	SQLiteDatabase db;

	void add(String name, String phone) {
		// SQLite rejects an insert with no columns, so inserting empty ContentValues needs
		// account_type as the null-column hack. The returned row id links the two data rows.
		long raw = db.insert("raw", "account_type", new ContentValues());
		db.execSQL("insert into data (raw_contact_id, mimetype, data1) values (?, ?, ?), (?, ?, ?)", new Object[] { raw,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, raw,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone });
	}

	void clear() {
		db.execSQL("delete from raw");
		db.execSQL("delete from data");
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table raw (_id integer primary key autoincrement, account_type text, account_name text)");
		db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer, mimetype text,"
				+ " data1 text, data2 text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Any path under /contacts returns only the raw ids, so the row count equals the number of
		// add calls. Every other path returns the joined phone rows.
		if (uri.getPath().startsWith("/contacts")) {
			return db.rawQuery("select _id from raw", null);
		}
		// A self-join of data: p is a phone row and n is the name row with the same
		// raw_contact_id. They are aliased to contact_id, display_name and data1, and ordering by
		// p._id keeps insertion order. The projection, selection and sort arguments are ignored.
		return db.rawQuery("select p.raw_contact_id as contact_id, n.data1 as display_name, p.data1 as data1 from data p join data n"
				+ " on n.raw_contact_id = p.raw_contact_id and n.mimetype = ? where p.mimetype = ? order by p._id",
				new String[] { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Paths starting with /raw insert into raw and all others into data. The new row id is
		// appended to the given uri.
		return ContentUris.withAppendedId(uri, db.insert(uri.getPath().startsWith("/raw") ? "raw" : "data", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
