/*
 * Shows the customer hotline number and dials it. The number comes from the stored "service_phone"
 * value, or from a string resource when that value is empty. CustomerListener opens the phone
 * dialer directly. For a logged-in user whose basic balance is at least 0.15, it instead offers a
 * choice between an in-app call (OkBtnListener) and the phone dialer (CancelBtnListener).
 */
package com.melrilio.oem.service;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

//客户热线
public class KcCustomerServiceActivity extends KcBaseActivity {
	private Button CustomerPhoneButton ;
	private TextView customertextView ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_customer_service);	
		initTitleNavBar();
		mTitleTextView.setText("客服热线");				    
		showLeftNavaBtn();
		
		customertextView = (TextView) findViewById(R.id.customertext);	
		String callNumber = KcUserConfig.getDataString(mContext, "service_phone");
		// Only an empty stored value switches to the resource number.
		if("".equals(callNumber)){
			callNumber = getResources().getString(R.string.ap_kf_mobile);
		}
		customertextView.setText("客服热线："+ callNumber);
		
		CustomerPhoneButton = (Button) findViewById(R.id.customerbutton);
		CustomerPhoneButton.setText("马上拨打");
		// The number is captured once here, so a later change to the stored value does not reach
		// the button until the screen is created again.
		CustomerPhoneButton.setOnClickListener(new CustomerListener(callNumber));		
		KcApplication.getInstance().addActivity(this);
	}	
	//点击客服热线事件	
	private	class CustomerListener implements View.OnClickListener{
		private String callNumber = "";
		public CustomerListener(String callNumber) {
			this.callNumber = callNumber;
		}
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hwHotLineDialClick");
			//读取基本帐户余额
			String basicBalanceStr = KcUserConfig.getDataString(mContext, "BASICBALANCE");
			float basicBalance = 0;
			// An empty or missing balance counts as 0, which leads to the phone dialer.
			if(basicBalanceStr!= null && !basicBalanceStr.equals("")){
				basicBalance = Float.parseFloat(basicBalanceStr);
			}
			// E.g. a balance of "0.10" gives 0.10 < 0.15 and opens the dialer; a logged-in user
			// with "2.5" gets the choice dialog.
			if(!isLogin() || basicBalance<0.15F){
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				Intent dial = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + callNumber));
				startActivity(dial);
			} else {
				showYesNoDialog("提示", "您可以选择SKY网络电话或本地手机拨打客服热线", "SKY拨打", "手机拨打", new OkBtnListener(callNumber), new CancelBtnListener(callNumber));
			}
		}
	}
	
	private	class OkBtnListener implements DialogInterface.OnClickListener{
		private String callNumber = "";
		public OkBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes this screen and shows screen "000". The number is then broadcast from a
			// background thread after a 500 ms pause, so the broadcast goes out after the screen
			// switch has started, not at once.
			finish();
			KcUtil.showActivity("000", true, mContext);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent=new Intent();
					intent.putExtra("callNumber", callNumber);
					intent.setAction("com.sangcall.action.setcallphone");
					sendBroadcast(intent);
				}
			}).start();
			}
	}
	
	private	class CancelBtnListener implements DialogInterface.OnClickListener{
		private String callNumber = "";
		public CancelBtnListener(String callNumber) {
			this.callNumber = callNumber;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The phone choice uses the same dialer intent as the direct path.
			Intent dial = new Intent(Intent.ACTION_DIAL, 
					Uri.parse("tel:" + callNumber));
			startActivity(dial);
		}
			
	}

}
