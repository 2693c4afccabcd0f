/*
 * Opens one SQLite database file and creates a table from SQL supplied by the caller. When the
 * stored schema version is lower, it drops the caller's table and kccallrecord, then runs the
 * creation SQL again.
 */
package com.melrilio.oem.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadalor.base.CustomLog;

public class KcDatabaseHelper extends SQLiteOpenHelper {
	// 版本改变的时候，getWritableDatabase(),&& getReadableDatabase()
	// 所调用的Create()或Update()将会起作用
	private static final String DATABASE_NAME = "kc2011b.db";// 数据库名字
	/**
	 * Raising this number makes the next open call onUpgrade, which drops tables and their data.
	 */
	private static final int DATABASE_VERSION = 9;
	private static String TAG = "KcDatabaseHelper";

	private String msql = null;
	private String mtable = null;

	/**
	 * @param context
	 *            上下文--用于获得数据库元信息
	 */
	public KcDatabaseHelper(Context context, String sql, String table) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		msql = sql;
		mtable = table;
		CustomLog.i(TAG, "KcDatabaseHelper construct....");
	}

	// 创建数据表
	// 可适用于升级用
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			CustomLog.i(TAG, "creat msql=" + msql);
			// A failed statement is only printed, so the open still succeeds without the table.
			db.execSQL(msql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CustomLog.i(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
		if (newVersion > oldVersion) {
			try {
				CustomLog.i(TAG, "onUpgrade....mtable=" + mtable);
				// If this table is absent, the exception skips the kccallrecord drop below.
				db.execSQL("DROP TABLE " + mtable);
				CustomLog.i(TAG, "onUpgrade....mtable=kccallrecord");
				db.execSQL("DROP TABLE kccallrecord");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 重新创建表
		onCreate(db);
	}
}
