/*
 * Tab-host version of the base activity, with the same handler, single receiver and service
 * connection, plus dialog helpers. The dialog methods build a CustomDialog with fixed confirm and
 * cancel labels and show it at once, without waiting for the user's choice. isLogin checks for a
 * stored account; when none exists, it shows a dialog whose confirm button opens KcLoginActivity.
 * The caller gets false right away and should not go on with its action.
 */
package com.melrilio.oem;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.service.KcLoginActivity;
import com.velrilin.R;

/**
 * KeepC专用Activity（通用Activity）
 * 
 */
public class KcBaseLibTabActivity extends TabActivity {
	/**
	 * The value matches the tag used by KcBaseLibActivity, so log lines from both classes carry
	 * the same tag.
	 */
	private final String TAG = "KcBaseLibActivity";

	protected Context mContext = this;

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

	/**
	 * Unregistering before reading the intent makes the receiver single-use; a subclass that needs
	 * repeated broadcasts must override this.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		unregisterKcBroadcast();
		String msg = intent.getStringExtra("msg");
		CustomLog.i(TAG, msg);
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
			kcCoreService = ((KcCoreService.MyBinder) serviceBinder)
					.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			CustomLog.i(TAG, "onServiceDisconnected");
			kcCoreService = null;
		}

	}

	/**
	 * 显示提示信息
	 * 
	 * @param title
	 * @param message
	 * @param okBtmListener
	 */
	protected void showMessageDialog(String title, String message,
			android.content.DialogInterface.OnClickListener okBtmListener) {
		// Offers only a confirm button, so the listener passed in is the only hook for the user's
		// answer.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", okBtmListener);
		CustomDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * 是否确认操作
	 * 
	 * @param titleRes
	 * @param messageRes
	 * @param okBtmListener
	 * @param CancelBtnListener
	 */
	protected void showYesNoDialog(int titleRes, int messageRes,
			android.content.DialogInterface.OnClickListener okBtmListener,
			android.content.DialogInterface.OnClickListener CancelBtnListener) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(titleRes);
		builder.setMessage(messageRes);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", CancelBtnListener);
		CustomDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * 
	 * @param titleRes
	 * @param messageInfo
	 * @param okBtmListener
	 * @param CancelBtnListener
	 * @param CancelListener
	 */
	protected void showYesNoDialog(
			int titleRes,
			String messageInfo,
			android.content.DialogInterface.OnClickListener okBtmListener,
			android.content.DialogInterface.OnClickListener CancelBtnListener,
			android.content.DialogInterface.OnCancelListener CancelListener) {
		// The title comes from a resource ID but the message is a ready string. The
		// OnCancelListener is passed apart from the cancel button's OnClickListener, because
		// Android reports a cancelled dialog separately from a button click.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(titleRes);
		builder.setMessage(messageInfo);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", CancelBtnListener);
		builder.setOnCancelListener(CancelListener);
		CustomDialog confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Confirm action of the login prompt: starts KcLoginActivity from this activity's context.
	 */
	private class LoginBtnClickListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent();
			intent.setClass(mContext, KcLoginActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * 是否已登录
	 * 
	 * @param msgId
	 */
	protected boolean isLogin(int msgId) {
		// Example: with no stored account, a dialog titled R.string.lb_alter shows the text of
		// msgId, and this method returns false at once. The cancel button has a null listener, and
		// choosing confirm later opens the login screen.
		boolean isLogin = false;
		if (KcUserConfig.checkHasAccount(mContext)) {
			isLogin = true;
		} else {
			showYesNoDialog(R.string.lb_alter, msgId,
					new LoginBtnClickListener(), null);
		}
		return isLogin;
	}
}
