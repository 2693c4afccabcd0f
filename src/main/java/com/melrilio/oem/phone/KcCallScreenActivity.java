/*
 * Shows a calling screen for a callback-style call. onCreate reads the callee from the launch
 * intent, shows it, starts a three-frame icon animation and waits for a dial broadcast. That
 * broadcast runs placecall, which signs the stored account credentials and passes them to
 * KcCoreService. The reply is parsed in handleKcBroadcast into a MSG_LOGIN_OK or MSG_LOGIN_FAIL
 * message for mBaseHandler. All UI changes and timers run through handleBaseMessage: success
 * starts a call-state listener for 15 seconds and closes the screen after 5 seconds, and failure
 * shows the reason and may later show a cost summary.
 */
package com.melrilio.oem.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.msg.KcLocalPush;
import org.json.JSONObject;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.ui.KcDialogActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.List;

public class KcCallScreenActivity extends KcBaseActivity {
	private final String TAG = "CallScreenActivity";
	private String mCalledNumber;// 被叫号码
	private String mCalledName;// 被叫名称
	private String mlocalname;
	private ImageView callingImageView;

	/**
	 * Handler message codes. Every code shares one switch in handleBaseMessage, so each value,
	 * including MSG_BIGSDK below, must stay distinct from the others.
	 */
	private final char MSG_CLOSE_DLG = 0x0000;
	private final char MSG_LOGIN_OK = 0x0001;
	private final char MSG_LOGIN_FAIL = 0x0002;
	private final char MSG_MESSAGE_DIALOG = 0x0003;
	private final char MSG_FINISH = 0x0004;
	private final char MSG_UNREGISTER_CALL = 0x0005;
	private final char MSG_UPDATE_LOCALNUME = 0x0064;

	private String msgString = null;

	private ITelephony mPhone;
	TelephonyManager telMgr;
	/**
	 * Created only in StartListenAndAnswer and detached by MSG_UNREGISTER_CALL or MSG_CLOSE_DLG,
	 * which check it for null first.
	 */
	private IncomingCallListener mIncomingCallMonitor;// 监听开启自动接听

	public int nSdkVersion = Integer.parseInt(Build.VERSION.SDK);// 获取Android-SDK-API版本
	private TextView localNameTextView;

	// 定时器
	private final char MSG_SHOW_CALLING_ICOON_1 = 0x000B;
	/**
	 * The animation cycles 2, 3, 1, 2 and so on, one frame every 500 ms.
	 */
	private final char MSG_SHOW_CALLING_ICOON_2 = 0x000C;
	private final char MSG_SHOW_CALLING_ICOON_3 = 0x000D;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_call_screen);
		setupBackground();

		Resource.appendJsonAction(Resource.phonecalltype,
				System.currentTimeMillis() / 1000);// 记录进入拨打界面的事件

		initNumbers();

		callingImageView = (ImageView) this.findViewById(R.id.calling_icon);
		callingImageView.setVisibility(View.VISIBLE);
		// Starts the frame cycle. It keeps going only while the icon is visible, so hiding the
		// icon on success or failure stops it.
		mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_2, 500);
		KC2011.isEnterCallScreen = true;

		// 监听广播
		IntentFilter CallDiaFilter = new IntentFilter();
		CallDiaFilter.addAction("com.melrilio.dial.call." + "BroadcastReceiver");
		// Registered here and unregistered in onDestroy. Each broadcast on this action places one
		// call through placecall.
		registerReceiver(callDiaBroadReceiver, CallDiaFilter);

	}

	/**
	 * 从启动Intent中取出被叫号码和名字
	 */
	private void initNumbers() {
		// With no extras the fields stay null and nothing is shown. When extras exist, called_num
		// must be present, because replaceAll is called on it directly.
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			mCalledNumber = extras.getString("called_num");
			CustomLog.i(TAG, "mCalledNumber=" + mCalledNumber);

			// Dashes are stripped before the number is shown or sent, so "12-34-56" becomes
			// "123456".
			String s1 = mCalledNumber.replaceAll("-", "");
			mCalledNumber = s1;
			CustomLog.i(TAG, "s1=" + s1);
			mCalledName = extras.getString("called_name");
			CustomLog.i(TAG, "mCalledName=" + mCalledName);
			mlocalname = extras.getString("local_name");
			CustomLog.i(TAG, "mlocalname=" + mlocalname);
			CustomLog.i(TAG, "mCalledName=" + mCalledName);
			showNumbers();
		}
	}

	/**
	 * 显示号码
	 */
	private void showNumbers() {
		// A missing or empty name falls back to the number, so the label is never blank when a
		// number exists.
		if (mCalledName == null || mCalledName.length() < 1) {
			mCalledName = mCalledNumber;
		}
		CustomLog.i(TAG, "mCalledName2=" + mCalledName);

		TextView mNumberTextView = (TextView) findViewById(R.id.calling_name);

		mNumberTextView.setText(mCalledName);
	}

	private void updateProgressText(int resId) {
		// 更新提示信息
		TextView fTextView = (TextView) findViewById(R.id.calling_text);
		fTextView.setText(resId);
	}

	private void updateProgressText(String message) {
		// 更新提示信息
		TextView fTextView = (TextView) findViewById(R.id.calling_text);
		fTextView.setText(message);
	}

	/**
	 * 把调用界面的背景弄成漂亮的渐变
	 */
	private void setupBackground() {
		// Gray at the top fading to black at the bottom. Dithering and the RGBA_8888 window format
		// reduce visible banding in the gradient.
		GradientDrawable background = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { Color.GRAY, Color.BLACK });
		background.setDither(true);
		getWindow().setBackgroundDrawable(background);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	public void placecall() {
		// Cleared for each new attempt. MSG_LOGIN_FAIL sets it again.
		needclose = false;

		String gExtnStr = KcUserConfig.getDataString(mContext,
				"PREFS_ID_OF_KC");// userid
		String gPWD = KcUserConfig.getDataString(mContext,
				"PREFS_PASSWORD_OF_KC");// 密码
		updateProgressText(R.string.callrequest);
		// The password is sent only as its MD5 hash. The sign is the MD5 of the account id joined
		// with a fixed suffix.
		String gPWDmd5 = KcMd5.md5(gPWD);
		String gSign = KcMd5.md5(gExtnStr + "SIGN_SALT_PLACEHOLDER");

		// 组织请求字符串
		Bundle params = new Bundle();
		params.putString("action", "com.kc.logic.call");
		params.putString("kcid", gExtnStr);
		params.putString("pwd", gPWDmd5);
		params.putString("called_number", mCalledNumber);
		params.putString("sign", gSign);
		CustomLog.i(TAG, "acount =" + gExtnStr);
		CustomLog.i(TAG, "mCalledNumber2 =" + mCalledNumber);
		// The action key tells KcCoreService which request this is. The reply is expected on the
		// same action string that CallPhone listens for.
		CallPhone(params);
	}

	/*** ********************处理服务器返回的指令************************************** */
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String msg = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		String myNumber = KcUserConfig.getDataString(mContext,
				"PREFS_PHONE_NUMBER");
		CustomLog.i(TAG, "myNumber=" + myNumber);
		try {
			// A null msg, malformed JSON or a missing "result" or "reason" key all fall to the
			// catch and become a generic server error.
			JSONObject json = new JSONObject(msg);
			String callResult = json.getString("result");
			CustomLog.i(TAG, "callResult =" + callResult);
			if (callResult.equals("0")) {
				// The push_isdial flag makes the local push alarm start only on the first
				// successful call, and never again after that.
				if (!KcUserConfig.getDataBoolean(context,
						"push_isdial", false)) {
					KcUserConfig.setData(context, "push_isdial",
							true);
					KcLocalPush.getInstance().startT3Alarm(context);// 首次呼叫成功
				}
				MobclickAgent.onEvent(context, "dnUndirectCallTimes");// 友盟事件上报

				// This text is kept in msgString, but the success branch of handleBaseMessage
				// shows R.string.callrequestok instead.
				msgString = "发起呼叫成功！" + DfineAction.product
						+ "电话采用双向呼叫模式，系统将先呼叫您的手机 " + myNumber
						+ " ，请注意接听来电！";
				message.what = MSG_LOGIN_OK;

				// 呼叫成功后添加一条通话记录
				KcCallLogItem mycalllog = new KcCallLogItem();
				mycalllog.callName = mCalledName;
				mycalllog.callNumber = mCalledNumber;
				mycalllog.calltimestamp = System.currentTimeMillis();
				// A call-log entry is written as soon as the request succeeds, before any call
				// actually connects.
				mycalllog.calltimelength = "2";
				mycalllog.ctype = "2";
				mycalllog.directCall = 1;
				KcCoreService.addCallLog(mContext, mycalllog);

			} else if (callResult.equals("-99")) {
				if (KcTestAccessPoint.isCurrentNetworkAvailable(mContext))
					msgString = json.getString("reason");
				else {
					// With result -99 and no network, the method returns without sending a
					// message. The screen then stays in its calling state with the animation still
					// running.
					return;
				}

				message.what = MSG_LOGIN_FAIL;
			} else {
				msgString = json.getString("reason");
				message.what = MSG_LOGIN_FAIL;
			}

		} catch (Exception ex) {
			msgString = "服务器错误!";
			message.what = MSG_LOGIN_FAIL;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);

		switch (msg.what) {

		case MSG_LOGIN_OK:
			// The listener is attached before the prompt is shown. Thread.sleep then blocks the
			// handler's thread for 200 ms.
			StartListenAndAnswer();
			CustomLog.i(TAG, "发起请求成功111");
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String prompt = getString(R.string.callrequestok);

			String mCallerNumber = KcUserConfig.getDataString(mContext,
					"PREFS_PHONE_NUMBER");
			if (mCallerNumber != null && mCallerNumber.length() > 0) {
				CustomLog.i(TAG, "mCallerNumber=" + mCallerNumber);
				// The string resource is expected to hold one format slot for the caller's own
				// number. An empty string fills it when no number is stored.
				prompt = String.format(prompt, mCallerNumber);
			} else {
				prompt = String.format(prompt, "");
			}
			updateProgressText(prompt);
			callingImageView.setVisibility(View.GONE);
			mBaseHandler.sendEmptyMessageDelayed(MSG_FINISH, 5000);
			break;

		case MSG_LOGIN_FAIL:
			updateProgressText(msgString);
			callingImageView.setVisibility(View.GONE);
			// On failure the screen does not close itself. MSG_CLOSE_DLG only shows the optional
			// summary and detaches the listener.
			mBaseHandler.sendEmptyMessageDelayed(MSG_CLOSE_DLG, 5000);
			needclose = true;
			break;
		case MSG_MESSAGE_DIALOG:
			boolean QIHOO_APK_EXIST = false;
			boolean QQ_APK_EXIST = false;
			QIHOO_APK_EXIST = isMobile_APKExist("com.qihoo360.mobilesafe");
			QQ_APK_EXIST = isMobile_APKExist("com.tencent.qqphonebook");
			if (QIHOO_APK_EXIST || QQ_APK_EXIST) { // 检测QQ或者360是否存在

				CustomLog.i(TAG, "QQ或者360存在");
				Intent intent = new Intent(mContext, KcDialogActivity.class);
				intent.putExtra("CALLDIALOG", true);
				startActivity(intent);
			}

			break;

		case MSG_CLOSE_DLG: {
			// The two ifs are nested without braces: the summary needs both the flag and a
			// positive start time, but the listener is detached either way.
			if (KcUserConfig.getDataBoolean(mContext, "CallEndShowTishi", true))
			if (KcUserConfig.CallBackStartTime > 0)
			{
				// Example: a difference of 120 gives 120/60+1 = 3. Since 3 > 2, the dialog shows a
				// cost of 0.30 and a saving of 3×0.29 = 0.87. The dialog appears at most once,
				// because the flag is then set to false.
				int calltime =(int) ((KcUserConfig.CallBackEndTime - KcUserConfig.CallBackStartTime)/60+1);
				DecimalFormat   df   =new   DecimalFormat("##0.00"); 
				CustomLog.i(TAG, "calltime = "+calltime);
				if (calltime>2){
				Intent intent = new Intent(mContext, KcDialogActivity.class);
				intent.putExtra("messagetitle", "提示");
				intent.putExtra("messagebody", "您共通话约"+calltime+"分钟，"+"消耗话费约"+df.format(calltime*0.1)+"元，节省话费约"+df.format(calltime*(0.39-0.1))+"元；参与最新优惠话费还可低至0.05元/分钟！");
				KcUserConfig.setData(mContext, "CallEndShowTishi", false);
				startActivity(intent);}
				
			}
			if (telMgr != null && mIncomingCallMonitor != null)
				telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
			
		}
			break;
		case MSG_UNREGISTER_CALL:
			// Sent 15 seconds after StartListenAndAnswer, so the call-state listener is active
			// only for that window.
			if (telMgr != null && mIncomingCallMonitor != null)
				telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_NONE);
			break;
		case MSG_FINISH: {
			CustomLog.i("IncomingCallListener", "界面关闭");

			endCallScreen();
		}
			break;

		case MSG_SHOW_CALLING_ICOON_1: {
			if (callingImageView.getVisibility() == View.VISIBLE) {
				Drawable d = getResources().getDrawable(R.drawable.calling_icon_1);
				callingImageView.setImageDrawable(d);
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_2, 500);
			}
		}
			break;

		case MSG_SHOW_CALLING_ICOON_2: {
			if (callingImageView.getVisibility() == View.VISIBLE) {
				Drawable d = getResources().getDrawable(R.drawable.calling_icon_2);
				callingImageView.setImageDrawable(d);
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_3, 500);
			}
		}
			break;

		case MSG_SHOW_CALLING_ICOON_3: {
			if (callingImageView.getVisibility() == View.VISIBLE) {
				Drawable d = getResources().getDrawable(R.drawable.calling_icon_3);
				callingImageView.setImageDrawable(d);
				mBaseHandler.sendEmptyMessageDelayed(MSG_SHOW_CALLING_ICOON_1, 500);
			}
		}
			break;
		case MSG_UPDATE_LOCALNUME:
			localNameTextView.setText(msg.getData().getString("local"));
			break;
		// Answers the ringing call through PhoneUtils. Any exception is only printed, and the
		// screen stays open.
		case MSG_BIGSDK:
			try {
				PhoneUtils.answerRingingCall(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	public void CallPhone(Bundle params) {
		// 监听广播
		unregisterKcBroadcast();
		// Any earlier receiver is dropped first, so repeated dial broadcasts leave only one
		// receiver on the reply action.
		IntentFilter LoginFilter = new IntentFilter();
		LoginFilter.addAction("com.kc.logic.call");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, LoginFilter);

		// 启动服务
		Intent mServiceIntent = new Intent(mContext, KcCoreService.class);
		mServiceIntent.putExtras(params);
		startService(mServiceIntent);

	}

	/** 关闭拨打界面 */
	private void endCallScreen() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key closes the screen at once and consumes the event. Other keys get the
		// default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			endCallScreen();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/** 开启自动监听和自动接听功能* */
	public void StartListenAndAnswer() {
		CustomLog.i(TAG, "进入自动监听111");
		try {
			// The telephony binder is fetched by reflection through ServiceManager. If any step
			// throws, the exception is only printed and mPhone keeps its previous value, null on
			// the first attempt, yet the listener below is still created with it.
			Class<?> c = Class.forName("android.os.ServiceManager");
			// get the getService method
			Method getService = c.getMethod("getService", String.class);
			// get the phone service binder
			IBinder phoneBinder = (IBinder) getService.invoke(null,
					Context.TELEPHONY_SERVICE);
			// convert the binder to the ITelephony stub
			mPhone = ITelephony.Stub.asInterface(phoneBinder);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mIncomingCallMonitor = new IncomingCallListener(mPhone, mBaseHandler);// 监听来电
		telMgr.listen(mIncomingCallMonitor, PhoneStateListener.LISTEN_CALL_STATE);// 注册监听
		CustomLog.i(TAG, "mIncomingCallMonitor=" + mIncomingCallMonitor);
		CustomLog.i(TAG, "PhoneStateListener.LISTEN_CALL_STATE="
				+ PhoneStateListener.LISTEN_CALL_STATE);

		Message msg = new Message();
		msg.what = MSG_UNREGISTER_CALL;
		mBaseHandler.sendMessageDelayed(msg, 15000); // 15秒后发送取消监听消息

	}

	protected boolean isMobile_APKExist(String pkgname) {
		// 通过应用包名来检测是否存在该软件，返回true:表示存在，false:表示不存在
		// 获取一个包管理器对象
		PackageManager pm = mContext.getPackageManager();
		// Scans every installed package and compares names without regard to case. It returns on
		// the first match.
		List<PackageInfo> info = pm.getInstalledPackages(0);
		for (int i = 0; i < info.size(); i++) {
			PackageInfo packageInfo = info.get(i);
			if (packageInfo.packageName.equalsIgnoreCase(pkgname)) {
				return true;
			}
		}
		return false;
	}

	BroadcastReceiver callDiaBroadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			placecall();
		}
	};

	private final int MSG_BIGSDK = 0x00017;
	boolean needclose = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Always non-null here, since the field is initialized inline and registered in onCreate.
		if (callDiaBroadReceiver != null)
			unregisterReceiver(callDiaBroadReceiver);

	}
}
