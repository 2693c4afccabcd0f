/*
 * Changes the account password through KcCoreService. The click listener checks both fields and
 * builds a request bundle. updatePwd registers a receiver for the reply action and starts the
 * service. handleKcBroadcast parses the JSON reply, saves the new password on success and posts a
 * message to mBaseHandler. handleBaseMessage closes the progress dialog and shows a toast, and it
 * also finishes the screen on success. newPwd carries the typed value from the click to the reply.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.velrilin.R;

/**
 * 修改密码
 */
public class KcUpdatePwdActivity extends KcBaseActivity {

	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;

	private EditText mOldPwdEditText;
	private EditText mNewPwdEditText;
	/**
	 * Holds the typed new password until the reply; it is saved only when the result is "0".
	 */
	private String newPwd = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_update_pwd);
		initTitleNavBar();
		mTitleTextView.setText("修改密码");
		showLeftNavaBtn();

		mOldPwdEditText = (EditText) findViewById(R.id.update_old_pwd);
		setEditTextTextSize(mOldPwdEditText);
		mNewPwdEditText = (EditText) findViewById(R.id.update_new_pwd);
		setEditTextTextSize(mNewPwdEditText);
		// 从设置界面的初始密码提示进入时, 原密码就是刚才提示的那个
		if (getIntent().getBooleanExtra("isUpdatePwdTip", false)) {
			mOldPwdEditText.setText(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
		}
		Button button = (Button) findViewById(R.id.update_pwd_btn);
		button.setOnClickListener(mUpdateListener);

		KcApplication.getInstance().addActivity(this);
	}

	private View.OnClickListener mUpdateListener = new View.OnClickListener() {
		public void onClick(View v) {
			String oldPwd = mOldPwdEditText.getText().toString();
			newPwd = mNewPwdEditText.getText().toString();
			// The old password is checked before the new one, so with both fields empty only the
			// old-password toast shows. Neither case sends a request.
			if (oldPwd.length() == 0) {
				mToast.show("请输入原密码！", Toast.LENGTH_SHORT);
			} else if (newPwd.length() == 0) {
				mToast.show("请输入新密码！", Toast.LENGTH_SHORT);
			} else {
				loadProgressDialog("正在修改密码,请稍候...");
				String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.updatepwd");
				bundle.putString("kcid", kcid);
				// The old password is sent as MD5 and the new one as typed; the sign is the MD5 of
				// the account id plus a fixed string.
				bundle.putString("pwd", KcMd5.md5(oldPwd));
				bundle.putString("newpwd", newPwd);
				bundle.putString("sign", KcMd5.md5(kcid + "SIGN_KEY_PLACEHOLDER"));
				updatePwd(bundle);
			}
		}
	};

	private void updatePwd(Bundle bundle) {
		// Clears the previous receiver through the base class before registering a fresh one for
		// the updatepwd action.
		unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kc.logic.updatepwd");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, intentFilter);
		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			if (retStr.equals("0")) {
				// 以后的请求都用新密码
				KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", newPwd);
				bundle.putString("msg", "密码修改成功！");
				message.what = MSG_ID_Show_Succeed_Message;
			} else {
				// On "-99" the dialog closes here. With no network the method returns without a
				// toast; otherwise the server's reason is shown.
				if (retStr.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext))
						return;
				}
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("msg", "修改密码失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Show_Succeed_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			// Only success closes the screen, so after a failure the fields keep their text for
			// another try.
			finish();
			break;
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}
}
