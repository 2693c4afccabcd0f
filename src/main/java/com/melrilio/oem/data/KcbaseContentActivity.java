/*
 * Provides an activity base that keeps a SQLite table of call records and can also query the
 * system call log. OpenDatabase must run before the record methods, because they all use
 * mSQLiteDatabase, which stays null if opening fails. Every record method except OpenOrCreatTable
 * catches any exception and only logs or prints it. Callers therefore get no failure signal, apart
 * from a null cursor from RecordQueryAll. Records map the fields of KcCallLogItem to columns, and
 * an insert that fails falls back to an update keyed on the call timestamp.
 */
package com.melrilio.oem.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;
import com.melrilio.oem.tools.KcDatabaseHelper;

public class KcbaseContentActivity extends Activity {
	public final String TAG = "KcbaseContentActivity";
	public Context mContext = this;
	public static final String TABLE_NAME = "kccallrecord";		

	public static final String CALLNAME = "callname";
	public static final String CALLLNUMBER = "callnumber";
	public static final String CALLTYPE = "calltype";
	public static final String CALLTIMESTAMP = "calltimestamp";
	public static final String CALLTIMELLENGTH = "calltimelength";
	public static final String CALLDISTINCTNUM = "calldistinctnum";
	public static final String PHONECALLHISTORY_LOCAL = "calllocal";
	public static final String PHONECALLHISTORY_DIRECTCALL = "directCall";
	/**
	 * The table has an autoincrement ID plus six columns. The declared type LONG gets numeric
	 * affinity in SQLite, so timestamps and lengths are stored as numbers. The statement uses "if
	 * not exists", so running it again is harmless.
	 */
	private static final String CREAT_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " ("
			+ "ID INTEGER PRIMARY KEY autoincrement" + " ," + CALLNAME + " TEXT" + " , " + CALLLNUMBER
			+ " TEXT" + " , " + CALLTYPE + " TEXT" + " , " + CALLTIMESTAMP + " LONG" + " , "
			+ CALLTIMELLENGTH + " LONG" + " , " + PHONECALLHISTORY_DIRECTCALL + " TEXT" + " );";

	
	private KcDatabaseHelper mDatabaseHelper = null;
	private SQLiteDatabase mSQLiteDatabase = null;		
	protected static Uri ScontactUri = null;
	protected static String Sdisplayname = null;
	protected static String SContactsiD = null;
	protected static Uri SCONTENT_URI = null;
	protected static String SCONTACT_ID = null;
	protected static String SNUMBER = null;
	protected static String SLookupname = null;

	
	public void OpenDatabase() {
		CustomLog.i(TAG, "OpenDatabase ok222");
		try {
			// The helper receives both the create statement and the table name.
			// getWritableDatabase opens the file, creating it if needed. If either step throws,
			// the failure is only logged and the database field may stay null.
			mDatabaseHelper = new KcDatabaseHelper(mContext, CREAT_TABLE, TABLE_NAME);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			CustomLog.i(TAG,"OpenDatabase ok");

		} catch (Exception e) {
			CustomLog.i(TAG,"OpenDatabase fail");
			e.printStackTrace();

		}
	}
	public void CloseDatabase() {
		try {
			// If OpenDatabase failed, the NullPointerException from the null database is caught
			// here and logged as a failed close.
			mSQLiteDatabase.close();
			CustomLog.i(TAG,"CloseDatabase ok");

		} catch (Exception e) {
			CustomLog.i(TAG,"CloseDatabase fail");
			e.printStackTrace();
		}
	}

	/*
	 * creat table to save call record
	 */
	public void OpenOrCreatTable() {
		try {
			CustomLog.i(TAG, "creat msql=" + CREAT_TABLE);
			// Only SQLException is caught, so calling this before a successful OpenDatabase throws
			// a NullPointerException to the caller.
			mSQLiteDatabase.execSQL(CREAT_TABLE);

		} catch (SQLException e) {
			CustomLog.e(TAG,"Creat exception");
			e.printStackTrace();
		}
	}
	
	/*
	 * query all call records, newest first
	 */
	public Cursor RecordQueryAll() {
		Cursor cursor = null;
		try {

			// Returns every row, newest call first. The result is null if the query throws, and
			// the caller owns the cursor and must close it.
			String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + CALLTIMESTAMP + " DESC";
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}


	/*
	 * delete Record by selectNumber
	 */
	public void RecordDeleteNumber(String selectNumber) {
		String whereClause = CALLLNUMBER + "=?";
		try {
			// The bound parameter keeps the number out of the SQL text. Every row with that number
			// is removed, not just one.
			mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { selectNumber });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * drop table
	 */
	public void RecordDelettTable() {
		try {
			// There is no "if exists", so dropping an already dropped table fails and is only
			// printed. OpenOrCreatTable recreates the table.
			String sql = "drop table " + TABLE_NAME;
			// 刪除表
			mSQLiteDatabase.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**更新通话列表记录
	 * 
	 * @param mRecord
	 */
	public void RecordUpdate(KcCallLogItem mRecord) {
		try {
			ContentValues cv = new ContentValues();		//ContentValues就是一系列的键值对
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(PHONECALLHISTORY_DIRECTCALL,mRecord.directCall);
			
			
			// 按通话时间匹配记录
			String whereClause = CALLTIMESTAMP + "=" + mRecord.calltimestamp;
			CustomLog.i(TAG, "update whereClause=" + whereClause);
			// The timestamp is matched as a literal, so every row sharing that timestamp is
			// overwritten. For example, two records both at 1000 would each receive this record's
			// name and number.
			mSQLiteDatabase.update(TABLE_NAME, cv, whereClause, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * insert record, update it if insert fails
	 */
	public void RecordInsert(KcCallLogItem mRecord) {
		try {
			ContentValues cv = new ContentValues();
			cv.put(CALLTIMESTAMP, mRecord.calltimestamp);
			cv.put(CALLNAME, mRecord.callName);
			cv.put(CALLLNUMBER, mRecord.callNumber);
			cv.put(CALLTIMELLENGTH, mRecord.calltimelength);
			cv.put(CALLTYPE, mRecord.ctype);
			cv.put(PHONECALLHISTORY_DIRECTCALL,mRecord.directCall);
			CustomLog.i(TAG,"add ContentValues");
			
			// SQLiteDatabase.insert returns -1 instead of throwing on a failed insert. In that
			// case the same values are written through RecordUpdate, and the success message is
			// logged on both paths.
			long rowID = mSQLiteDatabase.insert(TABLE_NAME, null, cv);
			if (-1L == rowID) {
				RecordUpdate(mRecord);
			}
			CustomLog.i(TAG, "RecordInsert " + mRecord.callName + "xxxxxxxx"+" ok");
		} catch (Exception ex) {
			CustomLog.i(TAG, "RecordInsert " + mRecord.callName + "yyyyyyyy"+" fail");
			ex.printStackTrace();
		}
	}

	
	public void RecordDelete(KcCallLogItem mRecord) {
		String whereClause = CALLLNUMBER + "=?";
		try {
			// Matches by number rather than by timestamp, so every stored call with that number is
			// deleted, the same as RecordDeleteNumber.
			mSQLiteDatabase.delete(TABLE_NAME, whereClause, new String[] { mRecord.callNumber });
			CustomLog.i(TAG,"RecordDelete " + mRecord.callName + " ok");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/*
	 * 获取通话记录
	 * 
	 * @param time:时间
	 */
	public Cursor getCallLogCursor(long time) {
		String timeFiled = CallLog.Calls.DATE;
		String where = timeFiled + ">?";
	    // Reads rows from the system call log with DATE strictly after time, in ascending date
	    // order. The null projection returns all columns. There is no try block, so any exception
	    // from the provider reaches the caller, and the caller must close the cursor.
	    return getContentResolver().query(CallLog.Calls.CONTENT_URI,
				null, where, new String[] {String.valueOf(time)}, timeFiled);//返回一個cursor對象 用來指向就是我們從手機數據庫撈出來的數據
	}


}
