/*
 * Shows the about screen with a title bar and back button, and registers itself with the
 * application's activity list. It fills the service phone and version text from strings stored in
 * KcUserConfig.
 */
package com.melrilio.oem.service;

import android.os.Bundle;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

public class KcAboutActivity extends KcBaseActivity {
	private TextView mKfMobileTextView;
	private TextView mVersionInfoTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_about);
		initTitleNavBar(); 
		mTitleTextView.setText("关于Sky");
		showLeftNavaBtn();
		init();		
		KcApplication.getInstance().addActivity(this);
	}
	
	
	private void init() {
		mKfMobileTextView = (TextView) findViewById(R.id.kf_mobile);
		mVersionInfoTextView = (TextView) findViewById(R.id.version_info_textview);
		
		String serverPhone = KcUserConfig.getDataString(mContext, "service_phone");
		// An empty stored value keeps the layout's own service phone text; the version line
		// follows the same rule, with a prefix added.
		if(serverPhone.length() > 0){
			mKfMobileTextView.setText(serverPhone);
		}
		
		if(KcUserConfig.getDataString(mContext, "DfineV").length() > 0) {
			mVersionInfoTextView.setText("版本号：V " + KcUserConfig.getDataString(mContext, "DfineV"));
		}
	}

	
}
