/*
 * Shows and changes a paid incoming-call display service and its auto-renewal. Each user action
 * goes through operateCallDisplay. That method records the operation in requettype, shows a
 * progress dialog and calls sendRequestService. sendRequestService registers a receiver for the
 * reply action and starts KcCoreService with a signed request. The reply reaches
 * handleKcBroadcast, which reads requettype to decide how to treat the JSON. It then redraws both
 * rows through callDisplayState or shows the retry tip, and posts a toast message that
 * handleBaseMessage displays. requettype is a single field, so each reply is read as belonging to
 * the last operation started.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;

public class KcCallDisplayActivity extends KcBaseActivity {

	private TextView mCallDisplayState;
	private ImageView mCallDisplaySwitch;
	private TextView mCallDisplayInfo;
	private LinearLayout mCallDisplayLayout;
	private ImageView mCallDisplayLine;
	private TextView mAutoRenewalState;
	private ImageView mAutoRenewalSwitch;
	private TextView mAutoRenewalInfo;
	private LinearLayout mAutoRenewalLayout;
	private ImageView mAutoRenewalLine;
	private LinearLayout mErrorTipLayout;
	private Button mErrorTipSwitch;       
	private ImageView mErrorTipLine;
	private TextView mCallDisplayExplaintv;
	
	/**
	 * Set at the end of every sendRequestService call; only the search reply uses it, to log
	 * elapsed milliseconds.
	 */
	private Long startTime;//请求开始时间
	/**
	 * Set only when the operation is "open", so the open reply's timing is not reset by other
	 * requests.
	 */
	private Long openStartTimer;//请求开通来电显示服务开始时间
	
	/**
	 * Written by operateCallDisplay before each request and read when the reply arrives; it is the
	 * only link between a reply and its request.
	 */
	private Operate requettype;//接口类型
	private final String TAG = "KcCallDisplayActivity";
	
	/**
	 * Values placed in msg.what by handleKcBroadcast; both codes make handleBaseMessage toast the
	 * bundle's "msg" text.
	 */
	private static final char MSG_ID_OPERATE_FAILED = 12;//操作失败
	private static final char MSG_ID_OPERATE_SUCCESS = 13;//操作成功
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs action 1081 with the current time in seconds, before the base activity is created.
		Resource.appendJsonAction(1081, (System.currentTimeMillis() / 1000));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_call_display);		
		initTitleNavBar();
		mTitleTextView.setText("来电显示");	
		showLeftNavaBtn();
		// Must follow setContentView because it looks up views; it ends by starting the first
		// status query.
		init();
		KcApplication.getInstance().addActivity(this);
	}
	
	private void init() {
		mCallDisplayState = (TextView) findViewById(R.id.call_display_state);
		mCallDisplaySwitch = (ImageView) findViewById(R.id.call_display_switch);
		mCallDisplayInfo = (TextView) findViewById(R.id.call_display_info);	
		mCallDisplayLayout = (LinearLayout) findViewById(R.id.call_display);
		mCallDisplayLine = (ImageView) findViewById(R.id.call_display_line);
		
		mAutoRenewalState = (TextView) findViewById(R.id.auto_renewal_state);
		mAutoRenewalSwitch = (ImageView) findViewById(R.id.auto_renewal_switch);
		mAutoRenewalInfo = (TextView) findViewById(R.id.auto_renewal_info);
		mAutoRenewalLayout = (LinearLayout)findViewById(R.id.auto_renewal);
		mAutoRenewalLine = (ImageView) findViewById(R.id.auto_renewal_line);
		
		mErrorTipLayout = (LinearLayout) findViewById(R.id.error_tip);
		mErrorTipSwitch = (Button) findViewById(R.id.error_tip_switch);
		mErrorTipLine = (ImageView) findViewById(R.id.error_tip_line);
		mCallDisplayExplaintv = (TextView) findViewById(R.id.call_display_explain_tv);
		String callExplain = "<font color='#f96726'>注：</font>服务费6元/月,从基本账号中扣取,一次默认开通一个月";
		// Html.fromHtml turns the font tag into a colored span, so only the prefix is drawn in
		// that color.
		mCallDisplayExplaintv.setText(Html.fromHtml(callExplain));
	    // The rows stay in their layout state until this query's reply reaches callDisplayState or
	    // the retry tip.
	    operateCallDisplay("search");
	}
	/**
	 * 发送服务请求
	 * @param operate 服务操作类型
	 */
	private void sendRequestService(String operate) {
		//先反注册广播监听器
		unregisterKcBroadcast();
		// Every call creates a new receiver, so unregistering the previous one first keeps at most
		// one registered; it matches only the same action the bundle names below.
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.kc.logic.openservice");
        // 创建注册一个广播接收器
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, filter);
        
        String uid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
        String password = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
        // The stored password is sent only as its MD5 and also feeds the signature.
        String md5psw = KcMd5.md5(password);
        String sn = KcCoreService.generateSID(mContext);
        // The signature is the MD5 of uid, hashed password, sn, operate and a fixed key string,
        // joined in that order; changing any field or the order changes the result.
        String sign = KcMd5.md5(uid + md5psw + sn + operate + "SIGN_KEY_PLACEHOLDER");
        
        Bundle bundle = new Bundle();
        bundle.putString("action", "com.kc.logic.openservice");
        bundle.putString("uid", uid);
        bundle.putString("pwd", md5psw);
        bundle.putString("operate", operate);
        bundle.putString("sign", sign);
        bundle.putString("sn", sn);
        Intent intent = new Intent(this, KcCoreService.class);
        intent.putExtras(bundle);
        startService(intent);
        // Taken after startService, so the logged duration counts from dispatch to reply.
        startTime = System.currentTimeMillis();//请求开始时间
	}
	
	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		dismissProgressDialog();
		// A null or malformed reply string makes the JSONObject constructor throw, which lands in
		// the catch below.
		String jsonStr = intent.getStringExtra("msg");	
		// One message is prepared for every path; the early returns below skip sending it, so
		// those cases show no toast.
		Message msg = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(jsonStr);				
			// result, status and flag arrive as strings; non-numeric text throws
			// NumberFormatException and is handled by the catch.
			int result = Integer.parseInt(jData.getString("result"));
			if(result == 0){//接口返回成功
				int status = Integer.parseInt(jData.getString("status"));
				int flag = Integer.parseInt(jData.getString("flag"));							
				if(requettype == Operate.OPERATE_SEARCH){//获取详细状态
					// Logs the search round trip in milliseconds, e.g. a start at 1000 and a reply
					// at 1350 gives 350.
					Resource.appendJsonAction(2084, (System.currentTimeMillis() - startTime));
					boolean isBtnEnabled = false;
					// For status 0 the rows are drawn with the auto-renewal switch disabled; any
					// other status enables it.
					if(status != 0){
						isBtnEnabled = true;//只有存在状态，开关才可用
						// These two stored values let callDisplayState later tell "expired" from
						// "never opened" and show the validity time.
						KcUserConfig.setData(mContext, "IsHadOpenedCallDispaly", true);//是否曾经开通过来电显示
						KcUserConfig.setData(mContext, "ValidityTime", jData.getString("renewal_time").toString());					
					}
					callDisplayState(status, flag, isBtnEnabled);
					// A successful search updates the view only; no toast is sent.
					return;
				}else if(requettype == Operate.OPERATE_OPEN){//开通来电显示，设置状态
					// Open latency is measured from openStartTimer, set when the open was
					// requested, not from startTime.
					Resource.appendJsonAction(2085, (System.currentTimeMillis() - openStartTimer));
					KcUserConfig.setData(mContext, "IsHadOpenedCallDispaly", true);
					KcUserConfig.setData(mContext, "ValidityTime", jData.getString("renewal_time").toString());
					
					callDisplayState(status, flag, true);
					bundle.putString("msg", "来电显示服务已开启");					
					msg.what = MSG_ID_OPERATE_SUCCESS;					
				}else if(requettype == Operate.OPERATE_CANCEL){//中断自动续费
					callDisplayState(status, flag, true);
					bundle.putString("msg", "自动续费已关闭");
					msg.what = MSG_ID_OPERATE_SUCCESS;
				}else if(requettype == Operate.OPERATE_RECOVER){//恢复自动续费
					callDisplayState(status, flag, true);
					bundle.putString("msg", "自动续费已开启");
					msg.what = MSG_ID_OPERATE_SUCCESS;
				}else if(requettype == Operate.OPERATE_STOP){//续费关停,停止服务
					// After a stop the auto-renewal switch is disabled.
					callDisplayState(status, flag, false);
					bundle.putString("msg", "来电显示服务已关闭");
					msg.what = MSG_ID_OPERATE_SUCCESS;
				}		
			} else{ //接口返回失败
				// A -99 result with no network returns silently; with a network it falls through
				// to the checks below.
				if(result == -99){
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)){
					 return;
					}
				}
				// An open refused with -1 shows a dialog whose button closes this screen and opens
				// screen "200" through KcUtil.showActivity.
				if(Operate.OPERATE_OPEN == requettype && -1 == result){
					showMessageDialog(R.string.open_calldisplay_tishi, mContext.getResources().getString(R.string.open_calldisplay_tishi_info), 0, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							KcUtil.showActivity("200", true, mContext);
						}
					}, mContext,"确定");
					return;
				}else if(Operate.OPERATE_SEARCH == requettype){
			    	handleSerErrorStateView();
					return;
				}
				// Other failures toast the server's "reason" text; a missing "reason" throws and
				// goes to the catch.
				bundle.putString("msg", jData.getString("reason"));
				msg.what = MSG_ID_OPERATE_FAILED;	
			}
		}catch (Exception e)
		 {
			e.printStackTrace();
			// A failed search shows the retry tip, as a refused search does; the other operations
			// set a failure text.
			if(requettype == Operate.OPERATE_SEARCH){
				handleSerErrorStateView();
			}else if(requettype == Operate.OPERATE_OPEN){//开通来电显示失败
				bundle.putString("msg", "开通来电显示失败，请稍后再试");
				msg.what = MSG_ID_OPERATE_FAILED;
			}else if(requettype == Operate.OPERATE_CANCEL){//中断自动续费失败				
				bundle.putString("msg", "停止自动续费失败，请稍后再试");
				msg.what = MSG_ID_OPERATE_FAILED;
			}else if(requettype == Operate.OPERATE_STOP){//续费关停失败
				bundle.putString("msg", "关闭来电显示失败，请稍后再试");
				msg.what = MSG_ID_OPERATE_FAILED;
			}else if(requettype == Operate.OPERATE_RECOVER){//恢复自动续费失败
				bundle.putString("msg", "恢复自动续费失败，请稍后再试");
				msg.what = MSG_ID_OPERATE_FAILED;
			}
		}
		// When no branch set what, it stays 0, which this class's switch ignores.
		msg.setData(bundle);
		mBaseHandler.sendMessage(msg);
	}
	
	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// Both codes show the same kind of toast; other codes are left to the base handler called
		// above.
		switch (msg.what) {
		case MSG_ID_OPERATE_FAILED://操作失败
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		case MSG_ID_OPERATE_SUCCESS:
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 操作服务类型 参数：
	 * 查询详细状态——search, 开通来电显示——open, 中断自动续费——cancel  
	 * 恢复自动续费——recover, 续费关停(停止服务)——stop	 
	 */
	private OnClickListener mStartListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Opening from the not-opened state asks for confirmation first; only the positive
			// button sends "open". Each listener below first checks the network and otherwise
			// toasts a no-network message.
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				showYesNoDialog(R.string.open_calldisplay_confirm, R.string.open_calldisplay_confirm_info, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						operateCallDisplay("open");
					}				
				}, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}				
				});	
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Bound to the main switch when the service is open; it sends "stop" without confirmation.
	 */
	private OnClickListener mCloseListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				operateCallDisplay("stop");
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}		
	};
	/**
	 * Bound to the main switch when status is 2 (closed); it reopens without the confirmation
	 * dialog.
	 */
	private OnClickListener mOpenListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				operateCallDisplay("open");
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}		
	};
	/**
	 * Bound to the auto-renewal switch when flag is 2, so renewal can be turned off.
	 */
	private OnClickListener mCancelListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			CustomLog.i(TAG, "显示是否不再续费...");
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				operateCallDisplay("cancel");
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}		
	};
	/**
	 * Bound to the auto-renewal switch when flag is 1, so renewal can be turned back on.
	 */
	private OnClickListener mRecoverListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				operateCallDisplay("recover");
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}		
	};
	/**
	 * Bound to the retry tip's button; it repeats the status query.
	 */
	private OnClickListener mServerErrorListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if(KcNetWorkTools.isNetworkAvailable(mContext)){
				operateCallDisplay("search");
			}else{
				mToast.show(getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
			}
		}		
	};
	
	/**
	 * Maps the operation name to requettype and a progress text. An unrecognized name leaves
	 * requettype as it was and the text empty, but the request is still sent.
	 */
	private void operateCallDisplay(String operate) {
		String msg = "";
		if("search".equals(operate)){
			requettype=Operate.OPERATE_SEARCH;
			msg = getString(R.string.loading_special_info);
		}else if("open".equals(operate)){
			// Only "open" records a start time and logs action 1083 with that time in seconds.
			openStartTimer=System.currentTimeMillis();
			Resource.appendJsonAction(1083, ( openStartTimer/ 1000));
			requettype=Operate.OPERATE_OPEN;
			msg = getString(R.string.turnning_on_msg);
		}else if("cancel".equals(operate)){
			requettype=Operate.OPERATE_CANCEL;
			msg = getString(R.string.diable_cancel);
		}else if("recover".equals(operate)){
			requettype=Operate.OPERATE_RECOVER;
			msg = getString(R.string.diable_recover);
		}else if("stop".equals(operate)){
			requettype=Operate.OPERATE_STOP;
			msg = getString(R.string.turnning_off_msg);
		}
		// The dialog stays up until handleKcBroadcast dismisses it when a reply arrives.
		loadProgressDialog(msg, false);	
		sendRequestService(operate);
	}
	
	/**
	 * 根据服务返回的状态与标志给出对应的状态显示
	 * @param int status服务状态0:未开通，1:已开通，2:已关闭
	 * @param int flag是否不再续费标志(1:不再续费，2:续费)
	 * @param boolean 是否能够操作开关
	 */
	private void callDisplayState(int status, int flag, boolean flagBtn) {
		// Hides every row first, so only the rows matched below become visible; a status or flag
		// outside the listed cases leaves its row hidden.
		mErrorTipLayout.setVisibility(View.GONE);
		mErrorTipLine.setVisibility(View.GONE);
		mCallDisplayLayout.setVisibility(View.GONE);
		mCallDisplayLine.setVisibility(View.GONE);
		mAutoRenewalLayout.setVisibility(View.GONE);
		mAutoRenewalLine.setVisibility(View.GONE);
		switch(status) {
		case 0://未开通
			 
			// Status 0 is split by the stored "IsHadOpenedCallDispaly" flag: previously opened
			// accounts see "expired" with the validity time, others see the plain introduction.
			if(KcUserConfig.getDataBoolean(mContext, "IsHadOpenedCallDispaly", false)){//曾经开通过
				mCallDisplayState.setText("（已过期）");
				mCallDisplayState.setVisibility(View.VISIBLE);
				mCallDisplaySwitch.setImageResource(R.drawable.choose_no);
				mCallDisplayInfo.setText(getResources().getString(R.string.call_display_open_info_str, KcUserConfig.getDataString(mContext, "ValidityTime")));
			
				mCallDisplayLayout.setVisibility(View.VISIBLE);
				mCallDisplayLine.setVisibility(View.VISIBLE);
				mCallDisplaySwitch.setOnClickListener(mStartListener);
			}else{
				mCallDisplayState.setVisibility(View.GONE);
				mCallDisplaySwitch.setImageResource(R.drawable.choose_no);
				mCallDisplayInfo.setText(getResources().getString(R.string.call_display_info_str));
				
				mCallDisplayLayout.setVisibility(View.VISIBLE);
				mCallDisplayLine.setVisibility(View.VISIBLE);
				mCallDisplaySwitch.setOnClickListener(mStartListener);
				// The never-opened case returns here, so the auto-renewal row stays hidden and its
				// enabled state is not touched.
				return;
			}
			break;
		case 1://已开通
			mCallDisplayState.setText("（已开启）");
			mCallDisplayState.setVisibility(View.VISIBLE);
			mCallDisplaySwitch.setImageResource(R.drawable.choose_yes);
			mCallDisplayInfo.setText(getResources().getString(R.string.call_display_open_info_str, KcUserConfig.getDataString(mContext, "ValidityTime")));
			
			mCallDisplayLayout.setVisibility(View.VISIBLE);
			mCallDisplayLine.setVisibility(View.VISIBLE);
			mCallDisplaySwitch.setOnClickListener(mCloseListener);
			break;
		case 2://已关闭
			mCallDisplayState.setText("（已关闭）");
			mCallDisplayState.setVisibility(View.VISIBLE);
			mCallDisplaySwitch.setImageResource(R.drawable.choose_no);
			mCallDisplayInfo.setText(getResources().getString(R.string.call_display_open_info_str, KcUserConfig.getDataString(mContext, "ValidityTime")));
			
			mCallDisplayLayout.setVisibility(View.VISIBLE);
			mCallDisplayLine.setVisibility(View.VISIBLE);
			mCallDisplaySwitch.setOnClickListener(mOpenListener);
		break;
		}
		// flag 1 means renewal is off, so the switch offers recover; flag 2 means it is on, so the
		// switch offers cancel.
		switch(flag) {
		case 1://已开启，不续费点击后状态
			mAutoRenewalState.setText("（已关闭）");
			mAutoRenewalSwitch.setImageResource(R.drawable.choose_no);
			mAutoRenewalInfo.setText("停止续费后，来电显示到期将自动停止服务");
			mAutoRenewalLayout.setVisibility(View.VISIBLE);
			mAutoRenewalLine.setVisibility(View.VISIBLE);
			mAutoRenewalSwitch.setOnClickListener(mRecoverListener);
			break;
		case 2://已关闭，续费点击后状态
			mAutoRenewalState.setText("（已开启）");
			mAutoRenewalSwitch.setImageResource(R.drawable.choose_yes);
			mAutoRenewalInfo.setText(getResources().getString(R.string.auto_renewal_info_str));
			mAutoRenewalLayout.setVisibility(View.VISIBLE);
			mAutoRenewalLine.setVisibility(View.VISIBLE);
			mAutoRenewalSwitch.setOnClickListener(mCancelListener);
			break;
		}	
		// Only the auto-renewal switch is enabled or disabled; the main switch keeps whichever
		// listener was bound above.
		setImageViewEnabled(mAutoRenewalSwitch, flagBtn);
	}
	
	/**
	 * Replaces both rows with the retry tip.
	 */
	private void handleSerErrorStateView(){
		mCallDisplayLine.setVisibility(View.GONE);
		mCallDisplayLayout.setVisibility(View.GONE);
		mAutoRenewalLine.setVisibility(View.GONE);
		mAutoRenewalLayout.setVisibility(View.GONE);

		mErrorTipLayout.setVisibility(View.VISIBLE);
		mErrorTipLine.setVisibility(View.VISIBLE);
		mErrorTipSwitch.setOnClickListener(mServerErrorListener);
	}
	
	private void setImageViewEnabled(ImageView image, boolean enabled) {
		image.setEnabled(enabled);
	}
	
	/**
	 * 接口状态OPERATE_SEARCH(查
	 * 询详细状态), OPERATE_OPEN(开通来电显示), OPERATE_CANCEL(中断自动续费), OPERATE_RECOVER(恢复自动续费
	), OPERATE_STOP(续费关停)
	 */
	private enum Operate{
		OPERATE_SEARCH,//查询详细状态
		OPERATE_OPEN,//开通来电显示
		OPERATE_CANCEL,//中断自动续费
		OPERATE_RECOVER,//恢复自动续费
		OPERATE_STOP;//续费关停
	}

}
