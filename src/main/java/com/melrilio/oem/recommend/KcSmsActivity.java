package com.melrilio.oem.recommend;

import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import java.util.Arrays;

/**
 * 短信邀请: 收件人来自 extra smscontact ("号码1;号码2"), 内容为服务器下发的邀请模板, 没有时为
 * DfineAction.InviteFriendInfo; 用系统的 SmsManager 逐个发送
 */
public class KcSmsActivity extends KcBaseActivity {
	/** 服务器短信模板 (template_config) 保存的键 */
	public static final String SMS_TEMPLATE_KEY = "sms_template";
	private EditText mContentEdt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_sms);
		initTitleNavBar();
		mTitleTextView.setText("短信邀请");
		showLeftNavaBtn();
		String smscontact = KcCoreService.rtNoNullString(getIntent().getStringExtra("smscontact"));
		KcCoreService.smscontactphone.clear();
		if (smscontact.length() > 0) {
			KcCoreService.smscontactphone.addAll(Arrays.asList(smscontact.split(";")));
		}
		((TextView) findViewById(R.id.sms_contacts)).setText("收件人(" + KcCoreService.smscontactphone.size() + "): "
				+ smscontact.replace(";", ", "));
		mContentEdt = (EditText) findViewById(R.id.sms_content);
		String template = KcUserConfig.getDataString(mContext, SMS_TEMPLATE_KEY);
		mContentEdt.setText(template.length() > 0 ? template : DfineAction.InviteFriendInfo);
		findViewById(R.id.sms_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendInvite();
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	private void sendInvite() {
		if (KcCoreService.smscontactphone.isEmpty()) {
			mToast.show("请先选择要邀请的好友", Toast.LENGTH_SHORT);
			return;
		}
		String text = mContentEdt.getText().toString();
		try {
			SmsManager smsManager = SmsManager.getDefault();
			for (String number : KcCoreService.smscontactphone) {
				// 超过一条短信 (70 个汉字) 时分条发送
				if (text.length() > 70) {
					smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
				} else {
					smsManager.sendTextMessage(number, null, text, null, null);
				}
			}
			mToast.show("邀请短信已发送", Toast.LENGTH_SHORT);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			mToast.show("短信发送失败，请稍后再试", Toast.LENGTH_SHORT);
		}
	}
}
