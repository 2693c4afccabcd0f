package com.melrilio.oem.phone;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

/**
 * 接听来电: 系统的 ITelephony 已无接听方法, 用公开的 TelecomManager (需 ANSWER_PHONE_CALLS)
 */
public class PhoneUtils {
	public static void answerRingingCall(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			telecom.acceptRingingCall();
		}
	}
}
