/*
 * Same base pattern as KcBaseLibActivity, but for a list screen with a single receiver: a
 * main-thread handler routes messages to handleBaseMessage, the receiver calls handleKcBroadcast,
 * and the service connection caches KcCoreService. The default broadcast handler only unregisters
 * the receiver, so it runs once and reads no extras.
 */
package com.melrilio.oem;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;

/**
 * KeepC专用Activity（通用Activity）
 * 
 */
public class KcBaseLibListActivity extends ListActivity {
	private final String TAG = "KcBaseLibListActivity";

	protected Context mContext = this;

	/**
	 * It is null until onCreate runs, so nothing may send messages through it before then.
	 */
	protected KcBaseHandler mBaseHandler;

	/** 广播接收器 **/
	protected KcBroadcastReceiver kcBroadcastReceiver; // 用于接收KcBroadcast广播接收器

	/** service获取binding **/
	protected KcCoreService kcCoreService; // 获取service用于操作service

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseHandler = new KcBaseHandler();
	}

	public class KcBaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	}

	protected void handleBaseMessage(Message msg) {
	}

	/**
	 * Throws ClassCastException if the application object is not a KcApplication.
	 */
	public KcApplication getKcApplication() {
		return (KcApplication) getApplicationContext();
	}

	/** 广播 **/
	public class KcBroadcastReceiver extends BroadcastReceiver {
		public KcBroadcastReceiver() {
			// Need public constructor
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast(context, intent);
		}
	}

	protected void handleKcBroadcast(Context context, Intent intent) {
		unregisterKcBroadcast();
	}

	protected void unregisterKcBroadcast() {
		if (kcBroadcastReceiver != null) {
			unregisterReceiver(kcBroadcastReceiver);
			kcBroadcastReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterKcBroadcast();
	}

	/** serivce接口 **/
	public class KcServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			CustomLog.i(TAG, "onServiceConnected,serviceBinder");
			// The cast assumes the bound service returned a KcCoreService.MyBinder. The field
			// stays null until this runs and becomes null again after a disconnect, so code that
			// reads it must check for null.
			kcCoreService = ((KcCoreService.MyBinder) serviceBinder)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			CustomLog.i(TAG, "onServiceDisconnected");
			kcCoreService = null;
		}

	}

}
