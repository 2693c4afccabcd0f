/*
 * Wraps one private SharedPreferences file, PREFS_KC2011, with typed getters and setters keyed by
 * string. It also keeps a few process-wide balance and callback times in static fields that are
 * never written to the file. Each setter commits before it returns, so the next getter sees the
 * value. The account check counts an account as present only when both the stored id and the
 * stored password are non-empty.
 */
package com.quadalor.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户配置：所有设置保存在 PREFS_KC2011 文件中
 */
public class KcUserConfig {
	public static final String PREFS_NAME = "PREFS_KC2011";

	public static final String JKEY_ISLOGOUTBUTTON = "jkey_islogoutbutton";
	public static final String JKEY_SETTING_KEYPAD_TONE = "jkey_setting_keypad_tone";
	public static final String JKEY_URL_TARIFF = "jkey_url_tariff";
	public static final String JKEY_URL_HELP = "jkey_url_help";
	public static final String JKEY_URL_CHARGE = "jkey_url_charge";
	public static final String JKey_PushSendIndex = "jkey_pushsendindex";
	public static final String JKey_AlarmT2_1PushSendCount = "jkey_alarmt2_1pushsendcount";
	public static final String JKey_AlarmT3_1PushSendCount = "jkey_alarmt3_1pushsendcount";

	/**
	 * These statics last only as long as the process; nothing in this class saves them to the
	 * preferences file.
	 */
	public static boolean isChangeBalance = false;
	public static long changeBalanceTime = 0;
	/** 回拨接听、挂断时间(秒) */
	public static long CallBackStartTime = 0;
	public static long CallBackEndTime = 0;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A missing key reads as the empty string rather than null.
	 */
	public static String getDataString(Context context, String key) {
		return getDataString(context, key, "");
	}

	public static String getDataString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/**
	 * Missing int and long keys read as 0, so a caller cannot tell an absent key from a stored
	 * zero.
	 */
	public static int getDataInt(Context context, String key) {
		return prefs(context).getInt(key, 0);
	}

	public static long getDataLong(Context context, String key) {
		return prefs(context).getLong(key, 0);
	}

	public static boolean getDataBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setData(Context context, String key, String value) {
		// commit writes synchronously and blocks the caller; each setter opens and commits its own
		// editor, so writing two keys takes two commits.
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setData(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void setData(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setData(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * True only for what Integer.parseInt accepts; for example, "-12" is true, while "12.0", ""
	 * and a value beyond the int range are false, and null is also false through the caught
	 * exception.
	 */
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 是否已有账号(账号和密码都已保存) */
	public static boolean checkHasAccount(Context context) {
		// Both reads default to "", so an account that was never saved reads as absent with no
		// null check.
		return getDataString(context, "PREFS_ID_OF_KC").length() > 0
				&& getDataString(context, "PREFS_PASSWORD_OF_KC").length() > 0;
	}
}
