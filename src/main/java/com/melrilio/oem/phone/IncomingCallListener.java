package com.melrilio.oem.phone;

import android.os.Handler;
import android.telephony.PhoneStateListener;

import com.android.internal.telephony.ITelephony;

/**
 * SKELETON: filled in by issue 5
 */
public class IncomingCallListener extends PhoneStateListener {
	public IncomingCallListener(ITelephony phone, Handler handler) {
	}
}
