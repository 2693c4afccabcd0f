/*
 * Lets a logged-in user back up contacts to a server or restore them from it through
 * KcCoreService, and shows the stored counts and dates. Clicks pass a login check and post
 * messages to mBaseHandler. The confirm dialog's listener builds a signed request Bundle,
 * registers a receiver for the matching action and starts the service. The JSON reply arrives in
 * handleKcBroadcast, which turns it into a result message carrying a title and text.
 * handleBaseMessage runs a time-driven percentage dialog during backup and shows the result,
 * sharing mProgressDialogBar, progressPercent and isCancelBakupProgress between steps.
 */
package com.melrilio.oem.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import org.json.JSONException;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.ui.KcSigninDialog;
import com.melrilio.oem.ui.ProgressDialogBar;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class KcBakContactActivity extends KcBaseActivity {

	private LinearLayout mRenewBackupLayout;
	private LinearLayout mManualBackupLayout;
	
	private TextView mBackupTimeTextView;
	private TextView mRewBackTimeTextView;
	private TextView mBackupLocalNumTextView;
	private TextView mBackupServerNumTextView;
	
	private ProgressDialogBar mProgressDialogBar;
	/**
	 * Milliseconds between progress ticks. refreshViewInfo replaces the 500 default with two per
	 * stored local contact: 300 contacts give 600 ms, so reaching 99% takes about 99 × 600 ms ≈ 59
	 * s.
	 */
	private int progressDialogUpdateDelayTime = 500;
	
	/**
	 * Handler message ids, declared as char and widened when compared with the int Message.what;
	 * the 1xx ids mark results built from service replies.
	 */
	private final static char MSG_ID_Progress_Recharging = 1;
	private final static char MSG_ID_Cancel_ProgressDialog = 2;
	private final static char MSG_ID_ShowBakupDialog = 3;
	private final static char MSG_ID_ShowRenewDialog = 4;
	
	private final static char MSG_ID_ShowProgressDialog = 5;
	private final static char MSG_ID_UpdateProgressDialog = 6;
	private final static char MSG_ID_BakupContactFinished = 101;
	private final static char MSG_ID_BakupContactUnfinished = 102;
	private final static char MSG_ID_RenewContactFinished = 103;
	private final static char MSG_ID_RenewContactUnfinished = 104;
	
	/**
	 * Set by Cancel on the backup progress dialog and reset only when a new backup progress dialog
	 * opens; while set, the finished/unfinished case skips the refresh and the result dialog.
	 */
	private boolean isCancelBakupProgress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_bakcontact);
		initTitleNavBar(); 
		mTitleTextView.setText("备份通讯录");
		this.showLeftNavaBtn();
		this.showRightNavaBtn();
		mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.share_image));
		init();		
		// Add this Activity to list
		KcApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Opens KcSigninDialog with BAKSHARE set, the same screen a successful backup opens while the
	 * backup is not yet marked as shared.
	 */
	@Override
	protected void HandleRightNavBtn() {		
		Intent intentbak = new Intent();
		intentbak.setClass(mContext, KcSigninDialog.class);
		intentbak.putExtra("BAKSHARE", true);
		startActivity(intentbak);
	}


	/**
	 * Copies counts and dates saved in KcUserConfig into the views, looking the views up again on
	 * each call so it can run from onResume and after each result. A date of length 0 or 1 leaves
	 * the layout's text.
	 */
	private void refreshViewInfo() {
		mBackupLocalNumTextView = (TextView) findViewById(R.id.backup_phone_num);
		mBackupServerNumTextView = (TextView) findViewById(R.id.backup_phone_servernum);
		mBackupTimeTextView = (TextView) findViewById(R.id.backup_phone_time);
		mRewBackTimeTextView = (TextView) findViewById(R.id.rew_backup_phone_time);
		
		int localnum = KcUserConfig.getDataInt(mContext, "ContactLocalNum");
		mBackupLocalNumTextView.setText(localnum + "人");
		mBackupServerNumTextView.setText(KcUserConfig.getDataInt(mContext, "ContactServerNum")+ "人");
		// A zero or negative count keeps the previous delay, so the tick delay is never set to
		// zero here.
		if(localnum > 0){
			progressDialogUpdateDelayTime = localnum * 2;
		}
		
		String backuptime = KcUserConfig.getDataString(mContext, "ContactBakTime");
		if(backuptime.length() > 1) {
			mBackupTimeTextView.setText(backuptime);
		}
		String rew_backup_time = KcUserConfig.getDataString(mContext, "ContactRenewBakTime");
		if(rew_backup_time.length() > 1) {
			mRewBackTimeTextView.setText(rew_backup_time);
		}
	}
	
	private void init() {
		
		mManualBackupLayout = (LinearLayout) findViewById(R.id.manual_backup_id);
		
		mManualBackupLayout.setOnClickListener(mManualBackupListener);
		
		mRenewBackupLayout = (LinearLayout) findViewById(R.id.renew_backup_id);		
		mRenewBackupLayout.setOnClickListener(mRenewBackupListener);
    }
	
	/**
	 * Logs an analytics event, stops when isLogin returns false, and otherwise posts the message
	 * that shows the backup confirm dialog.
	 */
	private View.OnClickListener mManualBackupListener = new View.OnClickListener() {
		public void onClick(View view) {
			MobclickAgent.onEvent(mContext, "gqHandBackUpClick");
			if(!isLogin(R.string.bakup_login_prompt)) {
				return;
			}
			mBaseHandler.sendEmptyMessage(MSG_ID_ShowBakupDialog);
		}
	};
	
	private View.OnClickListener mRenewBackupListener = new View.OnClickListener() {
		public void onClick(View view) {
			MobclickAgent.onEvent(mContext, "grHandRecoveryClick");
			if(!isLogin(R.string.renew_login_prompt)) {
				return;
			}
			mBaseHandler.sendEmptyMessage(MSG_ID_ShowRenewDialog);
		}
	};
	
	/**
	 * Unregisters any earlier receiver so only one listens at a time, registers one for the backup
	 * action that handleKcBroadcast matches, then passes the request Bundle to KcCoreService.
	 * renewContacts does the same with the restore action.
	 */
	public void backupContacts(Bundle bundle) {		
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.backup_conacts");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		Intent serviceIntent = new Intent(this, KcCoreService.class);
		serviceIntent.putExtras(bundle);
		startService(serviceIntent);
	}
	
	public void renewContacts(Bundle bundle) {		
		unregisterKcBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kc.logic.renew_contacts");
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, filter);
		Intent serviceIntent = new Intent(this, KcCoreService.class);
		serviceIntent.putExtras(bundle);
		startService(serviceIntent);
	}
	
	/**
	 * Reads the JSON reply from the msg extra. A result of "0" is success; "-99" with no network
	 * closes the dialogs and posts nothing; any other result yields a failure message built from
	 * reason.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {		
		super.handleKcBroadcast(context, intent);
		String jStr = intent.getStringExtra("msg");
		if (intent.getAction().equals("com.kc.logic.backup_conacts")) {
			Message message = mBaseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			try {				
				JSONObject jData = new JSONObject(jStr);
				String retStr = jData.getString("result");
				if (retStr.equals("0")) {
					bundle.putString("title", "备份成功");
					bundle.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_BakupContactFinished;
					
					//判断通讯录备份是否已分享 true:已经分享 false:没有分享
					boolean bak_share_judge = KcUserConfig.getDataBoolean(mContext, "bak_share_judge", false);
					if(!bak_share_judge){
						Intent intentbak = new Intent();
						intentbak.setClass(mContext, KcSigninDialog.class);
						intentbak.putExtra("BAKSHARE", true);
						startActivity(intentbak);
					}
				} else if(retStr.equals("-99")) {
					dismissProgressDialog();
					// With no network the bar is also cleared, which ends its tick loop, and no
					// result dialog follows.
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						if (mProgressDialogBar != null) {
							mProgressDialogBar.dismiss();
							mProgressDialogBar = null;
						}
						return;
					}					
					bundle.putString("title", "备份失败");
					bundle.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_BakupContactUnfinished;
				} else {					
					bundle.putString("title", "备份失败");
					bundle.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_BakupContactUnfinished;
				}
			} catch (Exception e) {
				// Bad JSON, a missing key or any other exception ends as a generic backup failure.
				e.printStackTrace();				
				bundle.putString("title", "备份失败");
				bundle.putString("msg", "备份失败，请稍后再试！");
				message.what = MSG_ID_BakupContactUnfinished;
			}
			
			message.setData(bundle);
			mBaseHandler.sendMessage(message);
		} else if (intent.getAction().equals("com.kc.logic.renew_contacts")) {
			Message message = mBaseHandler.obtainMessage();
			Bundle bundle = new Bundle();
			
			try {				
				JSONObject jData = new JSONObject(jStr);
				String retStr = jData.getString("result");
				if (retStr.equals("0")) {
					bundle.putString("title", "恢复成功");
					bundle.putString("msg", "恢复成功");
					message.what = MSG_ID_RenewContactFinished;
				} else if(retStr.equals("-99")) {
					dismissProgressDialog();
					// Unlike the backup branch, this leaves mProgressDialogBar untouched, since
					// restore shows its waiting dialog through loadProgressDialog.
					if(!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						return;
					}					
					bundle.putString("title", "恢复失败");
					bundle.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_RenewContactUnfinished;
				} else {					
					bundle.putString("title", "恢复失败");
					bundle.putString("msg", jData.getString("reason"));
					message.what = MSG_ID_RenewContactUnfinished;
				}
			} catch (JSONException e) {
				// Only JSONException is caught here, while the backup branch catches every
				// Exception.
				e.printStackTrace();
				bundle.putString("title", "恢复失败");
				bundle.putString("msg", "恢复失败，请稍后再试！");
				message.what = MSG_ID_RenewContactUnfinished;
			}
			
			message.setData(bundle);
			mBaseHandler.sendMessage(message);
		}
	}
	
	
    /**
     * flag is raised when the backup bar opens and lowered on Cancel; progressPercent is the shown
     * percentage, from 0 up to at most 99.
     */
    boolean flag = false;
    int progressPercent = 0;
	protected void handleBaseMessage(Message msg){
		super.handleBaseMessage(msg);
		switch(msg.what) {
		
		case MSG_ID_Progress_Recharging:
			loadProgressDialog(msg.getData().getString("msg"));
			break;
		case MSG_ID_Cancel_ProgressDialog:
			dismissProgressDialog();
			break;
		// Starts a backup progress run: it closes any waiting dialog, resets the counter and
		// cancel flag, builds a 0–100 horizontal bar and posts the first tick.
		case MSG_ID_ShowProgressDialog: {
				dismissProgressDialog();
				flag = true;
				isCancelBakupProgress = false;
				progressPercent = 0;				
				mProgressDialogBar = new ProgressDialogBar(mContext);
				mProgressDialogBar.setTitle("备份通讯录");
				mProgressDialogBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			    mProgressDialogBar.setMax(100);
			    mProgressDialogBar.setButton2("取消",
			    	new DialogInterface.OnClickListener(){
			    	    public void onClick(DialogInterface dialog, int whichButton){
			    	    	// Nulling mProgressDialogBar is what ends the tick loop. Nothing here
			    	    	// stops the service request; isCancelBakupProgress only hides its
			    	    	// result.
			    	    	flag = false;
			    	    	mProgressDialogBar.dismiss();	
			    	    	mProgressDialogBar = null;
			    	    	//可以在这加取消备份
			    	    	isCancelBakupProgress = true;
			    	    }
			    	}
			    );
			    mProgressDialogBar.show();
			    mBaseHandler.sendEmptyMessage(MSG_ID_UpdateProgressDialog);
			}
	    	break;			
		case MSG_ID_UpdateProgressDialog:
			// The step from 98 to 99 is the last increment, so the bar waits at 99% until a result
			// arrives. While the bar exists, each tick reposts itself after
			// progressDialogUpdateDelayTime.
			if(progressPercent <= 98) {
				progressPercent ++;
			}		
			if(mProgressDialogBar != null) {
				mProgressDialogBar.setMessage(progressPercent + "%");
			    mProgressDialogBar.setProgress(progressPercent);
			    mBaseHandler.sendEmptyMessageDelayed(MSG_ID_UpdateProgressDialog,this.progressDialogUpdateDelayTime);
			}
	    	break;	
		case MSG_ID_BakupContactFinished:
		case MSG_ID_BakupContactUnfinished:
		case MSG_ID_RenewContactUnfinished:
			dismissProgressDialog();
			if (mProgressDialogBar != null)  {
				mProgressDialogBar.dismiss();
				// stops the progress update loop
				mProgressDialogBar = null;
		    }
			// isCancelBakupProgress is cleared only when a backup bar opens, so it also applies to
			// restore failures that arrive after a cancelled backup.
			if(!isCancelBakupProgress) {				
				refreshViewInfo();
				showMessageDialog(msg.getData().getString("title"), msg.getData().getString("msg"));
			}
			break;
		// On restore success, the current date is recorded as the restore time and local contacts
		// are recounted before the refresh. The bar is dismissed but not nulled.
		case MSG_ID_RenewContactFinished:
			dismissProgressDialog();	
			if(mProgressDialogBar != null) mProgressDialogBar.dismiss();
			// Year, month and day with Chinese unit characters and a trailing space;
			// refreshViewInfo shows this text as it is.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 " );
			Date curDate =  new Date(System.currentTimeMillis());//获取当前时间       
			KcUserConfig.setData(mContext, "ContactRenewBakTime", formatter.format(curDate));
			KcUserConfig.setData(mContext, "ContactLocalNum", KcHttpTools.getContactsCount(mContext));
			refreshViewInfo();			
			showMessageDialog(msg.getData().getString("title"), msg.getData().getString("msg"));
			break;
		case MSG_ID_ShowBakupDialog:			
			showYesNoDialog(R.string.bak_bakup_confirm, R.string.bak_contact_bakup_query, new BakupBtnClickListener(), null);
			break;
		case MSG_ID_ShowRenewDialog:			
			showYesNoDialog(R.string.bak_renew_confirm, R.string.bak_contact_renew_query, new RenewBtnClickListener(), null);
			break;
		default:
			break;
		}
	}	
	
	/**
	 * A confirmed backup goes ahead only if the device reports at least one contact. Otherwise it
	 * dismisses any bar, resets the percentage and shows a toast.
	 */
	private class BakupBtnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			int countactNum = KcHttpTools.getContactsCount(mContext);
			if(countactNum > 0) {
				mBaseHandler.sendEmptyMessage(MSG_ID_ShowProgressDialog);
				
				String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
				String password = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
				String md5psw = KcMd5.md5(password);
				Long time = System.currentTimeMillis();
				// The signature covers the id, the hashed password, the timestamp sent below and a
				// fixed suffix, so timestamp and sign must come from the same time value.
				String sign = KcMd5.md5(kcid + md5psw+ time.toString() + "<SIGN_SECRET>");
				
				Bundle bundle = new Bundle();
				bundle.putString("action", "com.kc.logic.backup_conacts"); 
				bundle.putString("type", "mjson");
				bundle.putString("kcid", kcid);
				bundle.putString("md5psw", md5psw);
				// cps_number is the count saved in KcUserConfig, not the countactNum just read.
				bundle.putString("cps_number", KcUserConfig.getDataInt(mContext,  "ContactLocalNum") + "");
				bundle.putString("timestamp", time.toString());
				bundle.putString("sign", sign);
				backupContacts(bundle);
			} else {
				if(mProgressDialogBar != null) mProgressDialogBar.dismiss();
				progressPercent = 0;
				mToast.show("请确认联系人是否为空。", Toast.LENGTH_SHORT);
			}
		}
	}
	
	/**
	 * A confirmed restore shows a non-cancelable waiting dialog and starts the request. Its
	 * signature is a fixed prefix, the id and a fixed suffix with no timestamp, and the hashed
	 * password is sent as pwd.
	 */
	private class RenewBtnClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			loadProgressDialog("正在下载通讯录数据，请稍候...");					
			mProgressDialog.setCancelable(false);
		    
			String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			String password = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");
			String md5psw = KcMd5.md5(password);				
			String sign = KcMd5.md5("sky" + kcid + "<SIGN_SECRET>");
			
			Bundle bundle = new Bundle();
			bundle.putString("action", "com.kc.logic.renew_contacts"); 
			bundle.putString("kcid", kcid);
			bundle.putString("pwd", md5psw);
			bundle.putString("type", "3");
			bundle.putString("sign", sign);
			renewContacts(bundle);
		}
	}

	/**
	 * Refreshing on resume picks up counts and dates that were saved while the screen was hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshViewInfo();
	}
	
}
