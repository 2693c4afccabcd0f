/*
 * Shows a read-only text dump of stored configuration and state values for inspection. On creation
 * it inflates the kc_services_info layout and builds one multi-line string from KcUserConfig
 * entries, the URI prefix from KcHttpTools and the static Resource.isConnectPush flag. It sets
 * that string on a single TextView once, and nothing refreshes it later.
 */
package com.melrilio.oem.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.R;

public class KcServiceInfoActivity extends Activity {
	
	TextView mTextView;

	/**
	 * The field initializer captures the activity itself, so context and this are the same object
	 * in every lookup below.
	 */
	Context context = this;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_services_info);
		
		mTextView=(TextView) findViewById(R.id.servce_info);
		
		// The channel line passes the stored DfineInvite value as an extra argument to the invited
		// lookup, and the boolean switch lookup passes false the same way.
		mTextView.setText("当前客服端保存的一些信息:"+"\npv:"+"android"+"\nV:"+KcUserConfig.getDataString(context, "DfineV")
				+"\n客服电话:"+KcUserConfig.getDataString(context, "service_phone")
				+"\n当前渠道号:"+KcUserConfig.getDataString(context, "invited", KcUserConfig.getDataString(context, "DfineInvite"))
				+"\nINVITEDWAY:"+KcUserConfig.getDataString(context, "invitedway")
				+"\nINVITEDFLAG:"+KcUserConfig.getDataString(context, "invitedflag")
				+"\n当前服务器地址:"+KcHttpTools.getInstance(context).getUri_prefix()+"\n自动备份时间:"+KcUserConfig.getDataString(this, "ContactAutoBakTime")
				+"\n连接push服务器是否成功："+Resource.isConnectPush
				+"\n本地PUSH状态："+KcUserConfig.getDataInt(context, "jkey_localpushstate")
				+"\n下次闹钟时间："+KcUserConfig.getDataString(this, "JKey_PushAlarmStartDate")
				+"\n多点接入状态："+KcUserConfig.getDataInt(context, "jkey_testaccesspointstate")
				+"\n签到和极致是否显示："+KcUserConfig.getDataBoolean(context, "jkey_jzadandsigninshowswitch", false)
				);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
