/*
 * Ignores the incoming intent's contents entirely. The running check uses the application context
 * and package name, while the service start uses the receiver's own context.
 */
package com.quadalor.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;

/**
 * 收到广播时，若KcCoreService未运行则启动它
 */
public class KcPhoneIntensityBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!KcCoreService.isServiceRunning(KcApplication.getContext(),
				KcApplication.getContext().getPackageName())) {
			Intent it = new Intent(context, KcCoreService.class);
			context.startService(it);
		}
	}
}
