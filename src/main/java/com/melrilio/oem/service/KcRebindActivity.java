/*
 * Binds a new phone number to the account through KcCoreService. The click listener checks the
 * input and builds a request bundle with the hashed stored password and a sign. rebind registers a
 * receiver for the reply action and then starts the service. handleKcBroadcast parses the JSON
 * reply, stores the number on success and posts a message to mBaseHandler. handleBaseMessage then
 * closes the progress dialog and shows a toast, and it also finishes the screen on success.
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
import android.widget.TextView;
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
 * 绑定手机: 回拨时呼叫的号码
 */
public class KcRebindActivity extends KcBaseActivity {

	/**
	 * These are the what codes that handleKcBroadcast posts and handleBaseMessage switches on.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;

	private EditText mPhoneEditText;
	/**
	 * Holds the number from the last click until the reply arrives; it is written to preferences
	 * only when the reply says success.
	 */
	private String phone = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_rebind);
		initTitleNavBar();
		mTitleTextView.setText("绑定手机");
		showLeftNavaBtn();

		String bound = KcUserConfig.getDataString(mContext, "PREFS_PHONE_NUMBER");
		TextView current = (TextView) findViewById(R.id.rebind_current);
		// An empty stored number shows the not-yet-bound text instead of an empty label.
		current.setText(bound.length() > 0 ? "当前绑定手机：" + bound : "尚未绑定手机");
		mPhoneEditText = (EditText) findViewById(R.id.rebind_phone);
		setEditTextTextSize(mPhoneEditText);
		Button button = (Button) findViewById(R.id.rebind_btn);
		button.setOnClickListener(mRebindListener);

		KcApplication.getInstance().addActivity(this);
	}

	private View.OnClickListener mRebindListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Spaces are stripped before the length check, so "138 0000 0000" is sent as
			// "13800000000". Anything shorter than 5 characters after stripping only shows a
			// toast, and no request is sent.
			phone = mPhoneEditText.getText().toString().replaceAll(" ", "");
			if (phone.length() < 5) {
				mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
				return;
			}
			loadProgressDialog("正在绑定手机,请稍候...");
			String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			Bundle bundle = new Bundle();
			bundle.putString("action", "com.kc.logic.rebind");
			bundle.putString("kcid", kcid);
			bundle.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC")));
			bundle.putString("phone", phone);
			// The sign is the MD5 of the account id followed by a fixed string, so it depends on
			// the id alone, not on the number.
			bundle.putString("sign", KcMd5.md5(kcid + "SIGN_KEY_PLACEHOLDER"));
			rebind(bundle);
		}
	};

	private void rebind(Bundle bundle) {
		// Clears the previous receiver through the base class before a fresh one is assigned to
		// kcBroadcastReceiver and registered for the rebind action.
		unregisterKcBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kc.logic.rebind");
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
				// 回拨时呼叫这个号码
				KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", phone);
				bundle.putString("msg", "绑定成功！");
				message.what = MSG_ID_Show_Succeed_Message;
			} else {
				// On "-99" the dialog is closed here. If the network is unavailable, the method
				// returns without posting, so no toast appears and the screen stays open.
				// Otherwise the server's reason is shown like any other failure.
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
			bundle.putString("msg", "绑定失败，请稍后再试！");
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
			// Only success closes the screen; after a failure the user can edit the number and
			// retry.
			finish();
			break;
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}
}
