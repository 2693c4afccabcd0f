/*
 * Runs a manual login screen. The account and password fields are prefilled from intent extras or
 * from the stored id. A valid tap registers a receiver for the login action, then starts
 * KcCoreService with a bundle holding the account, the MD5 of the password and an MD5 signature.
 * The service reply reaches handleKcBroadcast as JSON; on success it saves the account data to
 * KcUserConfig. It then posts a success or failure message to mBaseHandler, and handleBaseMessage
 * either opens KC2011 and restarts the package, or shows the failure text.
 */
package com.melrilio.oem.sildingscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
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
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.service.KcFindPwdActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcWelcomeNewLoginActivity extends KcBaseActivity {

	private EditText mEditText_newnumber;
	private EditText mEditText_pwd;
	private String userid;
	private String pwd;
	private Button mGetPwdBack;
	private TextView goLoginTextView;

	/**
	 * These ids are the case labels in handleBaseMessage, so they must stay distinct: 0 means
	 * success, 1 means failure.
	 */
	private final char MSG_ID_Show_Succeed_Message = 0;
	private final char MSG_ID_Show_Fail_Message = 1;

	/**
	 * Boxed wall-clock milliseconds of the latest request. It stays null until loginAccount runs,
	 * so subtracting it in handleKcBroadcast would throw and be reported through the generic
	 * failure path.
	 */
	private Long startTime;

	/**
	 * When true, the stored id is not written over the account field, so the "userid" extra stays
	 * visible.
	 */
	private boolean hideuserid = false;
	boolean result = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_welcome_manual_login);
		initTitleNavBar();
		mTitleTextView.setText("登录");
		showLeftNavaBtn();
		init();
		KcApplication.getInstance().addActivity(KcWelcomeNewLoginActivity.this);
	}

	@Override
	protected void HandleLeftNavBtn() {
		super.HandleLeftNavBtn();
		MobclickAgent.onEvent(mContext, "cgUserLoginReturn");
	}

	private void init() {
		Intent mIntent = getIntent();
		userid = mIntent.getStringExtra("userid");
		pwd = mIntent.getStringExtra("pwd");
		hideuserid = mIntent.getBooleanExtra("hideuserid", false);
		mEditText_newnumber = (EditText) findViewById(R.id.welcome_logon);
		mEditText_pwd = (EditText) findViewById(R.id.welcome_logon_pwd);
		mEditText_newnumber.setText(userid);
		mEditText_pwd.setText(pwd);
		// The stored id overrides the "userid" extra. An empty stored id leaves the extra in
		// place.
		if (!hideuserid) {
			String uid = "";
			uid = KcUserConfig.getDataString(mContext,
					"PREFS_ID_OF_KC");
			if (uid.length() > 0) {
				mEditText_newnumber.setText(uid);
			}
		}
		setEditTextTextSize(mEditText_newnumber);
		setEditTextTextSize(mEditText_pwd);
		mGetPwdBack = (Button) findViewById(R.id.welcome_manual_login_btn);
		mGetPwdBack.setOnClickListener(mGetValidateCode);
		goLoginTextView = (TextView) findViewById(R.id.goGetPwd);
		goLoginTextView.setText(Html.fromHtml("<u>忘记密码?</u>"));
		goLoginTextView.setOnClickListener(mGoGetPwdActivity);
	}

	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 登录；cdUserLoginClick
			MobclickAgent.onEvent(mContext, "cdUserLoginClick");
			// Spaces are removed, so "138 0000 0000" is validated and sent as "13800000000".
			String phoneNumberStr = mEditText_newnumber.getText().toString()
					.replaceAll(" ", "");
			pwd = mEditText_pwd.getText().toString();

			// The account is checked before the password, so at most one toast appears per tap.
			if (phoneNumberStr == null || phoneNumberStr.length() < 1) {
				mToast.show("请输入帐号", Toast.LENGTH_SHORT);
			} else if (pwd == null || pwd.length() < 1) {
				mToast.show("请输入密码", Toast.LENGTH_SHORT);
			} else {
				// This branch only chooses which analytics event to log. Both paths call login
				// with the same values.
				if (KcCoreService.isPhoneNumber(phoneNumberStr)) {
					// 以手机登录 chUserLoginPhone
					MobclickAgent.onEvent(mContext, "chUserLoginPhone");
				} else {
					// 以帐号登录
					MobclickAgent.onEvent(mContext, "ciUserLoginAccount");
				}
				// Any dialog still open is closed before the new one appears, so repeated taps do
				// not stack dialogs.
				dismissProgressDialog();
				loadProgressDialog("正在登录,请稍候...");
				login(phoneNumberStr, pwd);
			}
		}
	};

	private View.OnClickListener mGoGetPwdActivity = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "ckUserLoginForgetPsw");
			Intent mIntent = new Intent(KcWelcomeNewLoginActivity.this,
					KcFindPwdActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("register_goin", "register_goin");
			startActivity(mIntent);
		}
	};

	// 帐号登录
	private void login(String acount, String pwd) {
		Bundle mBundle = new Bundle();
		mBundle.putString("action", "com.kc.logic.login");
		mBundle.putString("account", acount);
		// Only the digest leaves this method. The plain text stays in the pwd field and is the
		// value saved on success.
		mBundle.putString("pwd", KcMd5.md5(pwd));
		// The signature is the MD5 of the account joined to a fixed suffix, so it depends on the
		// spacing-stripped account only.
		mBundle.putString("sign",
				KcMd5.md5(acount + "SIGN_SALT_PLACEHOLDER"));

		loginAccount(mBundle);
	}

	private void loginAccount(Bundle mBundle) {
		/**
		 * 注册登录广播
		 */
		unregisterKcBroadcast();

		IntentFilter intentFilter = new IntentFilter();// 建立一个IntentFilter的对象
		intentFilter.addAction("com.kc.logic.login");// 然后再添加Action

		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		// The receiver is registered before startService, so a quick reply from the service is not
		// missed.
		registerReceiver(kcBroadcastReceiver, intentFilter);
		Intent mintent = new Intent(KcWelcomeNewLoginActivity.this,
				KcCoreService.class);
		mintent.putExtras(mBundle);
		startService(mintent);
		// Action 1012 records the start in seconds (startTime / 1000), while 2013 later records
		// the elapsed time in milliseconds.
		startTime = System.currentTimeMillis();
		/**
		 * 记录进入登录流程
		 */
		Resource.appendJsonAction(1012,
				startTime / 1000);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle msgData = new Bundle();
		try {
			// A missing "msg" or "result" key makes this block throw, which ends in the generic
			// failure text.
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			/**
			 * 记录登录响应耗时
			 */
			Resource.appendJsonAction(2013,
					(System.currentTimeMillis() - startTime));

			// "0" is the only success code. The reply must also carry "mobile" and "kcid", or the
			// catch reports failure.
			if (retStr.equals("0")) {
				KcUserConfig.setData(mContext,
						KcUserConfig.JKEY_ISLOGOUTBUTTON, false);

				String phonecard_imsi = getIMSI();
				String phonecard_number = jData.getString("mobile");
				String kcId = jData.getString("kcid");

				KcUserConfig.setData(mContext, "PREFS_ID_OF_KC",
						kcId);
				KcUserConfig.setData(mContext,
						"PREFS_PASSWORD_OF_KC", pwd);
				KcUserConfig.setData(mContext,
						"PREFS_PHONE_NUMBER", phonecard_number);
				KcUserConfig.setData(mContext, "PREFS_PHONE_IMSI",
						phonecard_imsi);

				// 成功登录广播
				Intent faceIntent = new Intent("com.kc.succeed_register");
				faceIntent.putExtra("sucessRegister", true);
				faceIntent.putExtra("packname", mContext.getPackageName());
				sendBroadcast(faceIntent);
				msgData.putString("msg", "保存成功！您现在就可以拨打电话啦！");
				message.what = MSG_ID_Show_Succeed_Message;
			} else {
				// 网络不可用
				if (retStr.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						return;
					}
				}
				String resonStr = jData.getString("reason");
				msgData.putString("msg", resonStr);
				message.what = MSG_ID_Show_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			msgData.putString("msg", "登录失败，请稍后再试！");
			message.what = MSG_ID_Show_Fail_Message;
		}
		// UI work is handed to mBaseHandler, so toasts and navigation run in handleBaseMessage
		// rather than in the receiver.
		message.setData(msgData);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_Show_Succeed_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			Intent mIntent = new Intent(mContext,
					KC2011.class);
			// After the toast, KC2011 is opened with CLEAR_TOP, this screen finishes, and then
			// restartPackage is called on the app's own package.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			this.finish();
			// 重启一次进程
			ActivityManager activityMgr = (ActivityManager) this
					.getSystemService(Context.ACTIVITY_SERVICE);
			activityMgr.restartPackage(this.getPackageName());

			break;
		case MSG_ID_Show_Fail_Message:
			dismissProgressDialog();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * 返回IMSI号
	 */
	public String getIMSI() {
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back logs an event and finishes the activity, then still passes the key to super for
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// cfUserLoginPhoneReturn 点击返回键销毁此Activity
			MobclickAgent.onEvent(mContext, "cfUserLoginPhoneReturn");
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
