/*
 * Base activity for subclasses to extend. onCreate builds a handler that routes messages to the
 * overridable handleBaseMessage, two receiver classes forward broadcasts to overridable handlers,
 * and a service connection stores the bound KcCoreService in a field. Nothing here registers a
 * receiver or binds the service. A subclass must create the receiver, register it and store it in
 * the matching field so that the unregister methods and onDestroy can find it. The default
 * handlers unregister their receiver on the first delivery and log the "msg" extra, so without an
 * override each receiver fires once.
 */
package com.melrilio.oem;

import android.app.Activity;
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
public class KcBaseLibActivity extends Activity {
	private final String TAG = "KcBaseLibActivity";

	protected Context mContext = this;

	protected KcBaseHandler mBaseHandler;

	/** 广播接收器 **/
	protected KcBroadcastReceiver kcBroadcastReceiver; // 用于接收KcBroadcast广播接收器
	
	/**
	 * The field shares its type's name; in the null check and the unregister call below, the name
	 * means this field, because a variable takes precedence over a type in those expressions.
	 */
	protected KcBroadcastReceiver_toTraceOrder KcBroadcastReceiver_toTraceOrder; // 用于接收订单追踪广播

	/** service获取binding **/
	protected KcCoreService kcCoreService; // 获取service用于操作service

	/**
	 * It is created in onCreate on the main thread, so its messages run on the main looper. As an
	 * inner class it keeps a reference to the activity.
	 */
	public class KcBaseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleBaseMessage(msg);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseHandler = new KcBaseHandler();
	}

	

	protected void handleBaseMessage(Message msg) {
	}
	
	




	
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
	

	
	 /*
     * 订单追踪广播
     */
    public class KcBroadcastReceiver_toTraceOrder extends BroadcastReceiver{
    	 public KcBroadcastReceiver_toTraceOrder() {
 			// Need public constructor
 		}
		@Override
		public void onReceive(Context context, Intent intent) {
			handleKcBroadcast_toTraceOrder(context, intent);
			
		}
    	
    	
    }

	protected void handleKcBroadcast(Context context, Intent intent) {
		unregisterKcBroadcast();
		String msg = intent.getStringExtra("msg");
		CustomLog.i(TAG, msg);
	}
	
	 protected void handleKcBroadcast_toTraceOrder(Context context, Intent intent) {
		 unregisterKcBroadcast_toTraceOrder();
		 String msg_order = intent.getStringExtra("msg");
		 CustomLog.i(TAG, msg_order);
	 }
	 
	 /**
	  * Clearing the field after unregistering turns a second call, such as the one in onDestroy,
	  * into a no-op instead of an IllegalArgumentException for a receiver that is no longer
	  * registered.
	  */
	 protected void unregisterKcBroadcast() {
			if (kcBroadcastReceiver != null) {
				unregisterReceiver(kcBroadcastReceiver);
				kcBroadcastReceiver = null;
			}
		}
	 
	protected void unregisterKcBroadcast_toTraceOrder()
	{
		if(KcBroadcastReceiver_toTraceOrder!=null)
		{
			unregisterReceiver(KcBroadcastReceiver_toTraceOrder);
			KcBroadcastReceiver_toTraceOrder = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so an already-unregistered receiver is skipped by the null
		// checks.
		unregisterKcBroadcast();
		unregisterKcBroadcast_toTraceOrder();
	}

	/** serivce接口 **/
	public class KcServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder) {
			CustomLog.i(TAG, "onServiceConnected,serviceBinder");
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
