/*
 * Lets the user register an account by phone number, with the request and its reply passed through
 * KcCoreService. The click listener checks the number and builds a request bundle, and
 * registerAccount registers a receiver for the same action string before starting the service.
 * handleKcBroadcast turns the JSON reply into a handler message, and handleBaseMessage shows it in
 * a dialog. startTime is written when the request starts and read when the reply arrives, so the
 * two calls must happen in that order.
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
import com.quadalor.base.Resource;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcRegisterActivity extends KcBaseActivity {

	/**
	 * Message "what" codes: handleKcBroadcast picks one and handleBaseMessage switches on it.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0x00;
	private final char MSG_ID_Show_Fail_Message = 0x01;

	private EditText mEditTextNewnumber;
	private TextView mTextViewShowInfo;
	private Button mRegisterButton;
	/**
	 * Set by registerAccount; if a reply arrives while it is still null, the unboxing exception is
	 * caught in handleKcBroadcast and the generic failure message is shown.
	 */
	private Long startTime;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_login);

		initTitleNavBar();
		mTitleTextView.setText("注册帐号");
		showLeftNavaBtn();

		init();

		KcApplication.getInstance().addActivity(this);
	}

	private void init() {

		mEditTextNewnumber = (EditText) findViewById(R.id.e_acount);
		mEditTextNewnumber.setHint(R.string.hintregister);
		mEditTextNewnumber.setVisibility(View.VISIBLE);
		setEditTextTextSize(mEditTextNewnumber);

		mTextViewShowInfo = (TextView) findViewById(R.id.v_showinfo);
		mTextViewShowInfo.setText(getResources().getString(R.string.register_info));
		mTextViewShowInfo.setVisibility(View.VISIBLE);

		mRegisterButton = (Button) findViewById(R.id.e_login);
		mRegisterButton.setVisibility(View.VISIBLE);
		mRegisterButton.setText("注册");
		mRegisterButton.setOnClickListener(mRegisterListener);
	}

	View.OnClickListener mRegisterListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hnnRegisterClick");
			String phonenumber = mEditTextNewnumber.getText().toString();
			// Spaces are stripped before the length check, so "138 0013" counts as 7 characters;
			// anything under five shows a toast and sends nothing.
			phonenumber = phonenumber.replaceAll(" ", "");

			if (phonenumber == null || phonenumber.length() < 5) {

			    mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
				return;
			}
			loadProgressDialog("正在提交注册请求,请稍候...");
			Bundle bundle = new Bundle();
			bundle.putString("action", "com.kc.logic.register");
			bundle.putString("phone", phonenumber);
			// The invite fields come from KcUserConfig, and the invited lookup is given the stored
			// DfineInvite value as its extra argument.
			bundle.putString("invitedway",
					KcUserConfig.getDataString(mContext, "invitedway"));
			bundle.putString("invitedflag",
					KcUserConfig.getDataString(mContext, "invitedflag"));
			bundle.putString(
					"invite",
					KcUserConfig.getDataString(mContext, "invited",
							KcUserConfig.getDataString(mContext, "DfineInvite")));
			// The sign is the MD5 of the space-stripped number with a fixed suffix appended.
			bundle.putString("sign", KcMd5.md5(phonenumber + "SIGN_KEY_PLACEHOLDER"));
			registerAccount(bundle);
		}
	};

	private void registerAccount(Bundle bundle) {
		// The old receiver is handled before kcBroadcastReceiver is reassigned, so repeated clicks
		// replace the receiver instead of adding new ones.
		unregisterKcBroadcast();
		IntentFilter intentfilter = new IntentFilter();
		// This matches the "action" value sent to the service in the bundle.
		intentfilter.addAction("com.kc.logic.register");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		this.registerReceiver(kcBroadcastReceiver, intentfilter);

		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);

		// Taken after startService: seconds are logged here, while the reply handler subtracts it
		// to get elapsed milliseconds.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1002, startTime / 1000);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		// The "msg" extra must be JSON with "result", plus "reason" when the result is not "0".
		String jStr = intent.getStringExtra("msg");

		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();

		try {
			Resource.appendJsonAction(2003, System.currentTimeMillis() - startTime);
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			if (retStr.equals("0")) {
				bundle.putString("title", getResources().getString(R.string.kc_alt));
				bundle.putString("message", getResources().getString(R.string.register_successsumbitmsg));

				message.what = MSG_ID_Show_Succeed_Message;
			} else {

				// For "-99" the progress dialog is closed here. If the network is down, the method
				// returns with no message, so no dialog appears. Otherwise the reason is shown
				// like any other failure.
				if (retStr.equals("-99")) {

					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext))
						return;
				}
				bundle.putString("title", getResources().getString(R.string.kc_alt));
				bundle.putString("message", jData.getString("reason"));
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			// Unparsable JSON or a missing "result" or "reason" key ends here, and the user sees
			// "Registration failed, please try again later".
			e.printStackTrace();
			bundle.putString("title", getResources().getString(R.string.kc_alt));
			bundle.putString("message", "注册失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		String title = msg.getData().getString("title");
		String message = msg.getData().getString("message");
		// Both codes close the progress dialog and show the title and message from the bundle.
		// Only the bundle text differs.
		switch (msg.what) {
			case MSG_ID_Show_Succeed_Message:
				dismissProgressDialog();
				showMessageDialog(title, message, false);

				break;

			case MSG_ID_Show_Fail_Message:
				dismissProgressDialog();
				showMessageDialog(title, message, false);
				break;
		}
	}

}
