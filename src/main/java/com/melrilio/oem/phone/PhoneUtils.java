package com.melrilio.oem.phone;

import android.content.Context;

/**
 * SKELETON: filled in by issue 5
 */
public class PhoneUtils {
	public static void answerRingingCall(Context context) {
	}
}
