/*
 * Runs the daily check-in screen and its server round trip. A check-in starts from onCreate when
 * the stored FirstShake flag is true, or from the button while it reads 立即签到. It shows a progress
 * dialog, registers a receiver for com.kc.logic.sign_in and sends a checkin request that names the
 * same action. handleKcBroadcast parses the reply, stores texts in fields and KcUserConfig, and
 * posts a success or failure message to mBaseHandler. handleBaseMessage then dismisses the dialog
 * and fills the views. onDestroy clears FirstShake, so only entries that set it again, as the
 * shake screen does, check in automatically.
 */
package com.melrilio.oem.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import org.json.JSONException;
import org.json.JSONObject;
import com.quadalor.msg.KcLocalPush;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.ui.KcSigninDialog;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.util.Hashtable;

public class KcSigninFirstActivity extends KcBaseActivity{
	 TextView FavourateContentViewFirst,TotalFavourate_First,TotalGive_First,SigninNoticeViewFirst;
     Button SignInButton_now_first;
     LinearLayout SignInButton_First_layout;
     ProgressDialog mProgress;
     String TAG = "sign_in_first";
     /**
      * Default failure text, shown when no usable sign_result text exists. A failure reply
      * replaces it with the server's reason.
      */
     String msgString = "签到失败,请稍后再试!";
     private final int MSG_ID_Signin_Fail_Message = 1;
		private final int MSG_ID_Signin_Success_Message = 0;
     /**
      * These fields outlive a single reply, so handleBaseMessage can show text left by an earlier
      * check-in in this activity.
      */
     String sign_result = "" , sign_count = "" ,sign_count_info = "";
    	
	
        @Override
	    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_everyday_signin_first);
        initTitleNavBar();
        mTitleTextView.setText("每日签到");
    	showLeftNavaBtn();
    	// 如果已经签到且分享过
    	if (KcUserConfig.getDataBoolean(mContext, "dap_share", false)) {
			showRightNavaBtn();
			mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.share_image));
		}
        // Defaults to true when unset, so the very first visit checks in on arrival. onDestroy
        // writes false afterwards.
        Boolean FirstShake = KcUserConfig.getDataBoolean(mContext,"FirstShake", true);
        if(FirstShake){
        	//进入页面时直接发起签到
        	MobclickAgent.onEvent(mContext,"gtSignClick"); // 统计签到次数
    		// 提示框提示
    		loadProgressDialog("正在签到,请稍候...");
    		// Runs before the field is overwritten with a new receiver. The receiver's action is
    		// the same string passed to sendRequest below as the reply action.
    		unregisterKcBroadcast();
    		IntentFilter filter = new IntentFilter();
    		filter.addAction("com.kc.logic.sign_in");
    		kcBroadcastReceiver = new KcBroadcastReceiver();
    		registerReceiver(kcBroadcastReceiver, filter);
    		
    		Hashtable<String, String> bizparams = new Hashtable<String, String>();
    		String acount  = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
    		// The password is sent as its MD5, and sign is the MD5 of uid, that hashed password
    		// and a fixed suffix. For uid u and password p, sign is md5(u + md5(p) + suffix).
    		String pwd  = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
    		String gSign = KcMd5.md5(acount + pwd + "SIGN_SALT_PLACEHOLDER");
    		bizparams.put("uid", acount);
    		bizparams.put("pwd", pwd);
    		bizparams.put("sign", gSign);
    		KcCoreService.sendRequest("checkin", "appserver",
    				bizparams, "com.kc.logic.sign_in", mContext);
    		//计算周期，重设定相关闹钟。
    		KcLocalPush.getInstance().restartT2_1OrT3_1Alarm(mContext);
        }
        
        
        
		 
		 SignInButton_now_first = (Button)findViewById(R.id.SignInButton_now_first);
		 SignInButton_First_layout = (LinearLayout)findViewById(R.id.SignInButton_layout_first);
		 TotalGive_First = (TextView) findViewById(R.id.TotalGive_First);
		 SigninNoticeViewFirst = (TextView) findViewById(R.id.SigninNoticeViewFirst);
		 TotalFavourate_First = (TextView) findViewById(R.id.TotalFavourate_First);
	     FavourateContentViewFirst = (TextView) findViewById(R.id.FavourateContentView_First);
	     // A revisit after a stored success (sign_again) shows the saved success texts and the
	     // 赚取更多话费 label. Otherwise the stored header is shown if it is non-empty.
	     String sign_head = KcUserConfig.getDataString(mContext, "sign_header");
	     // 如果签到后再次进入，提示签到成功
	     if(KcUserConfig.getDataBoolean(mContext, "sign_again", false)){
	    	 SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(KcUserConfig.getDataString(mContext, "sign_success_explain")));
     		 SignInButton_now_first.setText("赚取更多话费");
	    	 TotalGive_First.setText(KcCommStaticFunction.ToDBC(KcUserConfig.getDataString(mContext, "sign_success_header"))+"\n\n");
	    	 TotalGive_First.setVisibility(View.VISIBLE);
	         TotalFavourate_First.setVisibility(View.VISIBLE);
	         FavourateContentViewFirst.setVisibility(View.VISIBLE);
	     }
	     
	     else if(sign_head.length()>0){
	        	SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(sign_head));
	        }
        // Empty pay info falls back to the sign_in_share string resource.
        String payInfo = KcUtil.getPayInfo(mContext);
		if ("".equals(payInfo)) {
			FavourateContentViewFirst.setText(KcCommStaticFunction.ToDBC(getString(R.string.sign_in_share)));
		} else {
			FavourateContentViewFirst.setText(KcCommStaticFunction.ToDBC(payInfo));
		}
		 SignInButton_now_first.setOnClickListener(getSignInMethod);
		       
		 // Registers this screen in the application activity list whose size KcShowMsg checks
		 // before routing a link.
		 KcApplication.getInstance().addActivity(KcSigninFirstActivity.this);

	}
	/**
	 * The left nav button and the back key in onKeyDown leave the same way: finish, then
	 * KcUtil.showActivity with "300".
	 */
	protected void HandleLeftNavBtn() {
	finish();
	 KcUtil.showActivity("300", true, mContext);
    }
	protected void HandleRightNavBtn() {
		// 触发分享方法
		Intent intentsign = new Intent();
		intentsign.setClass(mContext, KcSigninDialog.class);
		intentsign.putExtra("SIGNSHARE", true);
		startActivity(intentsign);
	}
	// 点击事件，签到
	private View.OnClickListener getSignInMethod = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The label doubles as state. After a success, handleBaseMessage changes it, so later
			// clicks open KcMakeMoneyActivity instead of checking in again.
			if ("立即签到".equals(SignInButton_now_first.getText())) {
			MobclickAgent.onEvent(mContext,"gtSignClick"); // 统计签到次数
			// 提示框提示
			loadProgressDialog("正在签到,请稍候...");
			unregisterKcBroadcast();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.kc.logic.sign_in");
			kcBroadcastReceiver = new KcBroadcastReceiver();
			registerReceiver(kcBroadcastReceiver, filter);
			
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			String acount  = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			String pwd  = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
			String gSign = KcMd5.md5(acount + pwd + "SIGN_SALT_PLACEHOLDER");
			bizparams.put("uid", acount);
			bizparams.put("pwd", pwd);
			bizparams.put("sign", gSign);
			KcCoreService.sendRequest("checkin", "appserver",
					bizparams, "com.kc.logic.sign_in", mContext);
			//计算周期，重设定相关闹钟。
			KcLocalPush.getInstance().restartT2_1OrT3_1Alarm(mContext);
			}
			// 进入赚取话费界面
			else {
				Intent accountMackMoenyIntent = new Intent(mContext,KcMakeMoneyActivity.class);
				startActivity(accountMackMoenyIntent);
			}
		}
	};
	/**
	 * Parses the reply's msg extra. A result of 1 or 0 both count as success. Result 1 also
	 * persists the texts for later visits and sets sign_again, while 0 keeps them only in fields
	 * and may open the share dialog. Any other result sends the failure message with the server's
	 * reason.
	 */
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		String signStr = intent.getStringExtra("msg");
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject returnResult = new JSONObject(signStr);
			String signResult = "";
			JSONObject contentResult = null;
			String totalDay = "";
			String presentMinute = "";
			int signDay = 0,signMinute = 0;
			String sign_sun_awards = "";
			
			// total_day and present_minute are read as strings and parsed to int. A parse failure
			// leaves both ints at 0 and skips the rest of this block, including sign_sun_awards.
			try {
				signResult = returnResult.getString("result");
				contentResult =  returnResult.getJSONObject("sign_result");
				totalDay = contentResult.getString("total_day");
				presentMinute = contentResult.getString("present_minute");
				signDay = Integer.parseInt(totalDay);
				signMinute = Integer.parseInt(presentMinute);
				sign_sun_awards = contentResult.getString("sign_sun_awards");
			} catch (Exception e) {
				e.printStackTrace();
			}
			CustomLog.i(TAG,"signResult= "+signResult);
			
			// A null or unparsable reply leaves signResult as "". That takes the final branch,
			// which keeps the default failure text and sends the failure message.
			if(signResult.equals("1")) {
				try {
					signResult = contentResult.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// From here on signResult holds each fetched field in turn. A failed get leaves it
				// holding the previous field's value, except for stat, which then clears it.
				if (null != signResult) {
					sign_result = signResult.toString();
					CustomLog.i(TAG,"sign_result1 = "+sign_result);
				}
				// 保存签到分享说明
				try {
					sign_sun_awards = contentResult.getString("sign_sun_awards");
					KcUserConfig.setData(context,"signin_share", sign_sun_awards);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					signResult = contentResult.getString("order");
					if (null != signResult) {
					// order goes on its own line, so the shown text becomes the result text, a
					// newline, then the order text.
					sign_result += "\n"+signResult.toString();
					CustomLog.i(TAG,"sign_count = "+sign_count);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Stored so that onCreate can show these texts on a revisit once sign_again is
				// true.
				KcUserConfig.setData(mContext, "sign_success_explain", sign_result);
				try {
					signResult = contentResult.getString("stat");
				} catch (JSONException e) {
					e.printStackTrace();
					signResult = null;
				}
				if (null != signResult) {
					sign_count_info = signResult.toString();
					CustomLog.i(TAG,"sign_count_info = "+sign_count_info);
				}
				KcUserConfig.setData(mContext, "sign_success_header", sign_count_info);
				message.what = MSG_ID_Signin_Success_Message;
				KcUserConfig.setData(mContext, "sign_again", true);
			}else if(signResult.equals("0")) {
				try {
					signResult = contentResult.getString("sign_result");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != signResult) {
					sign_result = signResult.toString();
				}
				// 保存签到分享说明
				try {
					sign_sun_awards = contentResult.getString("sign_sun_awards");
					KcUserConfig.setData(context,"signin_share", sign_sun_awards);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					signResult = contentResult.getString("order");
					if (null != signResult) {
					sign_result += "\n"+signResult.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try {
					signResult = contentResult.getString("stat");
				} catch (JSONException e) {
					e.printStackTrace();
					signResult = null;
				}
				if (null != signResult) {
					sign_count_info = signResult.toString();
				}
				message.what = MSG_ID_Signin_Success_Message;
				//本地限制分享
				if(!(KcUserConfig.getDataBoolean(mContext,"share_judge",false))){
					//赠送分钟数不少于2，或总签到天数尾数为1、3、7，或为5的倍数时弹出分享。
					if((signMinute>=2)||totalDay.endsWith("1") || totalDay.endsWith("3") || totalDay.endsWith("7") || signDay%5==0){
						  showRightNavaBtn();
						  mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.share_image));
						  // dap_share makes onCreate show the share icon on later visits.
						  KcUserConfig.setData(mContext, "dap_share", true);
						  Intent intentsign = new Intent();
						  intentsign.setClass(mContext, KcSigninDialog.class);
						  intentsign.putExtra("SIGNSHARE", true);
						  startActivity(intentsign);	
				         }
				}
			}else{
				try {
					signResult = returnResult.getString("reason");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != signResult) {
					msgString = signResult.toString();
					CustomLog.i(TAG,"msgString = "+msgString);
				}
				message.what = MSG_ID_Signin_Fail_Message;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("msg", "请求失败，请稍后再试！！");
			message.what = MSG_ID_Signin_Fail_Message;
		}
		// Reached after both the normal path and the outer catch, so handleBaseMessage gets a
		// message and dismisses the progress dialog.
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	};
	 /**
	  * Runs through mBaseHandler with the fields set by handleKcBroadcast. The length > 2 test
	  * treats a text of two characters or fewer as missing, so a two-character sign_result falls
	  * back to msgString.
	  */
	 protected void handleBaseMessage(Message msg) {
	        super.handleBaseMessage(msg);
	        switch (msg.what) {
	        case MSG_ID_Signin_Success_Message:
	        	dismissProgressDialog();
	        	// 签到标题
	        	if (sign_result.length() > 2) {
	        		SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(sign_result));
	        		SignInButton_now_first.setText("赚取更多话费");
	        	         if(sign_count_info.length() > 2){
	        		      TotalGive_First.setText(KcCommStaticFunction.ToDBC(sign_count_info)+"\n\n");
	        		      TotalGive_First.setVisibility(View.VISIBLE);
	        	         }
	        	         
	        	}else {
	        		SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(msgString));
	        	
				}
	        	TotalFavourate_First.setVisibility(View.VISIBLE);
	            FavourateContentViewFirst.setVisibility(View.VISIBLE);
	        	break;
	        // On failure the button keeps its label, so another check-in can be started. Text left
	        // in the fields by an earlier reply in this activity can still be shown here.
	        case MSG_ID_Signin_Fail_Message:
	        	dismissProgressDialog();
	        	if (sign_result.length() > 2) {
	        		SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(sign_result));
	        		if(sign_count_info.length() > 2){
	        		TotalGive_First.setText(KcCommStaticFunction.ToDBC(sign_count_info)+"\n\n");
	        		TotalGive_First.setVisibility(View.VISIBLE);
	        	     }
				} else {
					SigninNoticeViewFirst.setText(KcCommStaticFunction.ToDBC(msgString));
				}
	        	break;
	        }
     }
	/**
	 * Back is consumed by returning true after routing. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
			finish();
			 KcUtil.showActivity("300", true, mContext);
			   ret = true;  
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onDestroy(){
		// Cleared on every destroy, including one after a failed check-in, so a later visit that
		// does not come through the shake screen waits for the button.
		KcUserConfig.setData(mContext,"FirstShake",false);
		super.onDestroy();
	}
}
