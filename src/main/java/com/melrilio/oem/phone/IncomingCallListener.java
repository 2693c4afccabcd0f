package com.melrilio.oem.phone;

import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcUserConfig;

/**
 * 监听回拨来电: 响铃时通知呼叫界面自动接听, 记录接通和挂断的时间(秒)
 */
public class IncomingCallListener extends PhoneStateListener {
	private final String TAG = "IncomingCallListener";
	/** KcCallScreenActivity.MSG_BIGSDK: 自动接听 */
	private static final int MSG_BIGSDK = 23;

	private Handler mHandler;
	private boolean mRinging = false;
	private boolean mOffHook = false;

	public IncomingCallListener(ITelephony phone, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		CustomLog.i(TAG, "state=" + state + " number=" + incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			mRinging = true;
			mHandler.sendEmptyMessage(MSG_BIGSDK);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (mRinging && !mOffHook) {
				mOffHook = true;
				KcUserConfig.CallBackStartTime = System.currentTimeMillis() / 1000;
			}
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			if (mOffHook) {
				KcUserConfig.CallBackEndTime = System.currentTimeMillis() / 1000;
			}
			mRinging = false;
			mOffHook = false;
			break;
		}
	}
}
