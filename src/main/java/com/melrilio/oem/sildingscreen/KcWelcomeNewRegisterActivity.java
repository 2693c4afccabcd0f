/*
 * Registers a new account from a phone number, using a dialog countdown, a polling thread and a
 * service request that all start on one button click. The click shows a progress dialog that
 * mBaseHandler counts down once a second, starts register(), and sends a register request to
 * KcCoreService through registerAccount(), which also registers a receiver for the reply. The
 * polling thread waits up to 30 seconds for KcUserConfig to report an account, then posts one of
 * three message ids so handleBaseMessage shows a success, old-user or failure dialog. The worker
 * thread and the UI share isShowFailure and mProgressDialog: a "-99" reply turns off the failure
 * dialog, and the worker nulls the dialog to end the countdown.
 */
package com.melrilio.oem.sildingscreen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONException;
import org.json.JSONObject;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;

public class KcWelcomeNewRegisterActivity extends KcBaseActivity{
	private static final String TAG = "KcWelcomeMainActivity";
	/**
	 * Declared as a char but used as a Message.what id, so it widens to the int 101 in
	 * sendEmptyMessage and in the switch.
	 */
	private static final char MSG_ID_UpdateProgressDialog = 101;//进度显示
	private static final String ILLEGAL_PHONE_NUMBER = "0000000000";//非法号码
	private final int MSG_SHOWOK=1;
	private final int MSG_ID_REGISTERFAILURE=2;
	private final int MSG_ID_REGISTEROLDUSER=3;
	private final int MSG_ID_REGISTERSUCC=4;
	private Button mGetPwdBack;
	private EditText mEditText_newnumber;
	private String msgString=null;
	private TextView mRegPromptInfoTextView;
	private int nocmwap=1;
	
	private Long startTime;
	private int progressPercent = 30;
	Long nowTime;	
	boolean result = true;
	
	
	private View.OnClickListener mGetValidateCode = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// An already registered user skips registration and goes straight to KC2011.
			if(isLogin()){//如果已登陆,则进入主界面
				finish();
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				return;
			}
			// Spaces are stripped before the length check, so "138 0000 000" becomes 10 characters
			// and is rejected with a toast.
			String phonenumber = mEditText_newnumber.getText().toString().replaceAll(" ", "");
			if(phonenumber == null || phonenumber.length() < 11){
				mToast.show("请输入新手机号", Toast.LENGTH_SHORT);
			}
			else{				
				dismissProgressDialog();
				// Resetting to 30 restarts the countdown for a repeated attempt; the first update
				// message lowers it to 29 at once.
				progressPercent = 30;
				loadProgressDialog("注册领取中，请稍候 ...("+progressPercent+")");
				mProgressDialog.setCancelable(false);
				mBaseHandler.sendEmptyMessage(MSG_ID_UpdateProgressDialog);
				// The polling thread is started before startTime is set, and it reads startTime
				// only after its wait loop ends.
				register();
				startTime = System.currentTimeMillis();
				Resource.appendJsonAction(1002, startTime / 1000);
				Bundle Params = new Bundle();
				Params.putString("action", "com.kc.logic.register");
				Params.putString("phone", phonenumber);
				Params.putString("invitedway", KcUserConfig.getDataString(mContext, "invitedway"));
				Params.putString("invitedflag", KcUserConfig.getDataString(mContext, "invitedflag"));
				// The invite code comes from the "invited" setting, with the "DfineInvite" setting
				// passed as the fallback.
				Params.putString("invite", KcUserConfig.getDataString(mContext, "invited", KcUserConfig.getDataString(mContext, "DfineInvite")));
				// The request is signed with an MD5 of the number followed by a fixed suffix.
				Params.putString("sign",KcMd5.md5(phonenumber+ "SIGN_SALT_PLACEHOLDER"));
				registerAccount(Params);
			}
		}
	};
		
	private boolean isShowFailure = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.kc_welcome_manual_register);
		initTitleNavBar();
		mTitleTextView.setText("免费注册领话费");
		showRightTxtBtn();
		title_right_txt.setText("登录");
		// The back button appears only when the caller sets the "regfail" extra.
		if(getIntent().getBooleanExtra("regfail", false)){
			showLeftNavaBtn();
		}
		
		KcApplication.getInstance().addActivity(this);
		init();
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void init() {
		mEditText_newnumber=(EditText) findViewById(R.id.welcome_manual_number_etv);
		
		if(getPhoneNumber()!=null){
			// A number equal to ILLEGAL_PHONE_NUMBER is shown as an empty field; a null result
			// from getLine1Number leaves the field untouched.
			mEditText_newnumber.setText(getPhoneNumber().equals(ILLEGAL_PHONE_NUMBER)?"":getPhoneNumber());
		}
		setEditTextTextSize(mEditText_newnumber);
		mRegPromptInfoTextView = (TextView)findViewById(R.id.reg_prompt_info_textview);
		String prompt_info_str = "请输入真实手机号码领取话费,最高可免费领取60分钟话费,领取后即可使用"+DfineAction.product+"免费拨打电话.";
		mRegPromptInfoTextView.setText(Html.fromHtml(prompt_info_str));
		// When the extra is missing, the default 1 makes the back key simply finish this screen.
		nocmwap = getIntent().getIntExtra("nocmwap", 1);
		mGetPwdBack = (Button) findViewById(R.id.welcome_manual_register_btn);
		mGetPwdBack.setVisibility(View.VISIBLE);
		mGetPwdBack.setOnClickListener(mGetValidateCode);
	}
	
	/**
	 * 绑定左侧按钮
	 */
	protected void HandleLeftNavBtn(){
		super.HandleLeftNavBtn();
	}
	@Override
	protected void HandleRightNavBtn(){
		Intent intent = new Intent(mContext, KcWelcomeNewLoginActivity.class);
		startActivity(intent);
	}


	/**
	 * 是否有账号
	 */
	public void isGetAccount(){
		// Shows the success dialog only when an account exists and loginmsg is non-blank; with an
		// account but no message it falls back to the old-user dialog, and with no account it
		// shows nothing.
		if(KcUserConfig.checkHasAccount(mContext) && Resource.loginmsg != null && Resource.loginmsg.trim().length() > 0){
			KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title,Resource.loginmsg, 0,new mGOACMainActivity(),mContext, getResources().getString(R.string.welcome_main_registersucc_gologin),new mcancelGOACMainActivity());
		}else if (KcUserConfig.checkHasAccount(mContext)){
			registerOldUser(getResources().getString(R.string.welcome_main_olduser));
		}
	}
	/**
	 * 注册失败弹框
	 */
	public void registerFailure(String msg){
		// "重新领取" only closes the progress dialog and leaves the user here to retry; "开始体验" goes to
		// KC2011 through blUserRegFail.
		KcUtil.showMessageDialog(R.string.welcome_main_registerfailure_title,msg, 0,new mGORegister(), new blUserRegFail(),mContext, "重新领取", "开始体验");
	} 
	/**
	 * 老用户弹框
	 */
	public void registerOldUser(String msg){
		KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title,msg, 0,new mGOACMainActivity(),mContext, getResources().getString(R.string.welcome_main_registersucc_gologin),new mcancelGOACMainActivity());
	}
	private class mGOACMainActivity implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class mcancelGOACMainActivity implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface dialog) {
			try{
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class mGORegister implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dismissProgressDialog();
		}
	}
	
	/**
	 * 注册
	 */
	private void registerAccount(Bundle mParams){
		// The receiver for "com.kc.logic.register" is set up before the service starts, so the
		// reply can reach handleKcBroadcast.
		unregisterKcBroadcast();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.kc.logic.register");
		this.kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(this.kcBroadcastReceiver, mFilter);
		Intent mIntent = new Intent(this, KcCoreService.class);
		mIntent.putExtras(mParams);
		startService(mIntent);
	}
	
	public void register() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 最多等待30秒,直到获取到账号
					nowTime = System.currentTimeMillis();
					// Polls once per second, so at most about 30 checks happen before it gives up.
					while (System.currentTimeMillis() - nowTime < 30000
							&& !KcUserConfig.checkHasAccount(mContext)) {

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Resource.appendJsonAction(2003, System.currentTimeMillis()
							- startTime);
					// Nulling mProgressDialog after dismissing it is what stops the countdown,
					// because the update case reschedules itself only while the dialog is
					// non-null.
					dismissProgressDialog();
					progressPercent = 30;
					mProgressDialog = null;
					if (KcUserConfig.checkHasAccount(mContext)
							&& Resource.loginmsg != null
							&& Resource.loginmsg.trim().length() > 0) {
						sendShowDialogMessage(MSG_ID_REGISTERSUCC,
								Resource.loginmsg);
					} else if (KcUserConfig.checkHasAccount(mContext)) {
						sendShowDialogMessage(MSG_ID_REGISTEROLDUSER,
								getResources()
										.getString(R.string.welcome_main_olduser));
					} else if (isShowFailure) {
						sendShowDialogMessage(MSG_ID_REGISTERFAILURE,
								getResources()
										.getString(
												R.string.welcome_main_registerfailure));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		// The reply carries a JSON string under "msg"; when it cannot be parsed, the exception is
		// only logged and isShowFailure keeps its earlier value.
		String signStr=intent.getStringExtra("msg");
		try {
			JSONObject mJobj = new JSONObject(signStr);
			String mCode = mJobj.getString("result");
			// Any result other than "-99" turns the failure dialog back on for this attempt.
			if(mCode.equals("-99")){
				isShowFailure = false;
				dismissProgressDialog();
				if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
					
				}
			}else{
				isShowFailure=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private class blUserRegFail implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try{
				Intent intent = new Intent();
				intent.setClass(mContext, KC2011.class);
				startActivity(intent);
				finish();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		// Shows msgString in an alert whose only button closes it.
		case MSG_SHOWOK:
			new CustomDialog.Builder(mContext)
			.setTitle(R.string.lb_alter)
			.setMessage(msgString)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
			break;
		case MSG_ID_REGISTERFAILURE:
			dismissProgressDialog();
			// The failure and old-user cases show the text that the worker put in the message
			// bundle.
			registerFailure(msg.getData()
					.getString("msg"));
			break;
		case MSG_ID_REGISTEROLDUSER:
			dismissProgressDialog();
			registerOldUser(msg.getData()
					.getString("msg"));
			break;
		case MSG_ID_REGISTERSUCC:
			dismissProgressDialog();
			// The success case ignores the bundled text and rechecks through isGetAccount, which
			// reads Resource.loginmsg again.
			isGetAccount();
			break;	
		case MSG_ID_UpdateProgressDialog:
			// Stops at 1, so the count goes 29, 28 and so on down to 1 and then stays at 1 while
			// the dialog remains open.
			if(progressPercent > 1)
				progressPercent --;
			ProgressDialog dialog = mProgressDialog;//工作线程可能同时将其置空
			if(dialog != null){
				dialog.setMessage("注册领取中，请稍候 ..."+"("+progressPercent+")");
				mBaseHandler.sendEmptyMessageDelayed(
						MSG_ID_UpdateProgressDialog, 1000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取手机号码
	 * @return
	 */
	public String getPhoneNumber() {
		CustomLog.i(TAG,"ServiceRegister.getPhoneNumber()...");
       	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // May return null or an empty string when the SIM does not expose its number, which is why
        // init checks for null.
        return tm.getLine1Number() ;//获取本机号码
	}
		

	/**
	 * Lets the worker thread pass the result to mBaseHandler, so the dialog is built in
	 * handleBaseMessage instead of on the worker; the text travels under the key "msg".
	 */
	private void sendShowDialogMessage(int msgId,String showMsg){
		Message message = mBaseHandler.obtainMessage();
		message.what = msgId;
		Bundle data = new Bundle();
		data.putString("msg", showMsg);
		message.setData(data);
		mBaseHandler.sendMessage(message);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			dismissProgressDialog();
			progressPercent = 30;
			// A value other than 1 opens KC2011 with isNormalFlow set to false instead of
			// finishing; super.onKeyDown still runs in both cases.
			if(nocmwap==1){
				finish();
			}else{
		    Intent intent = new Intent(mContext, KC2011.class);
		    intent.putExtra("isNormalFlow", false);
		    startActivity(intent);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
