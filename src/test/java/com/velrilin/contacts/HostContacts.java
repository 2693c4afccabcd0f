/*
 * Test-only contacts provider that keeps phone rows in an in-memory SQLite table. install
 * registers it under the contacts authority; add then writes rows through the application's
 * content resolver, which routes them to this provider's insert. query, insert and delete ignore
 * the Uri, so every contacts Uri reads and writes the same table. Inserts and deletes notify
 * observers of the contacts authority so screens watching contacts refresh.
 */
package com.velrilin.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/** The host's contacts provider for the tests: one table of phone rows (contact_id, display_name, data1). */
public class HostContacts extends ContentProvider {
	/**
	 * In-memory database created in onCreate; its rows last only as long as this provider
	 * instance.
	 */
	private SQLiteDatabase db;

	/**
	 * Must run before add, since add relies on the resolver finding this provider for the contacts
	 * authority.
	 */
	static void install(String... idNameNumber) {
		Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		add(idNameNumber);
	}

	/**
	 * Takes flat triples of id, name and number, so "1","A","5" inserts one row; a length that is
	 * not a multiple of three throws on the missing element.
	 */
	static void add(String... idNameNumber) {
		ContentValues row = new ContentValues();
		// One ContentValues is reused: each pass overwrites all three keys before inserting, so no
		// value carries over between rows.
		for (int i = 0; i < idNameNumber.length; i += 3) {
			row.put("contact_id", idNameNumber[i]);
			row.put("display_name", idNameNumber[i + 1]);
			row.put("data1", idNameNumber[i + 2]);
			org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
					.insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
		}
	}

	@Override
	public boolean onCreate() {
		// A null path gives a database held in memory.
		db = SQLiteDatabase.create(null);
		db.execSQL("create table phones (contact_id text, display_name text, data1 text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		return db.query("phones", projection, selection, args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		db.insert("phones", null, values);
		// Notifying the authority Uri reaches observers registered on any contacts Uri beneath it.
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		// Returns the Uri it was given, not a per-row Uri.
		return uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		int count = db.delete("phones", selection, args);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return count;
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
