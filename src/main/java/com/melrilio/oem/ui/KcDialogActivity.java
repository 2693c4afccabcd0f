/*
 * Shows a dialog-styled screen with one button, and its content depends on the intent.
 * NetworkError is checked first, then CALLDIALOG; otherwise title, body, link, link type, push id
 * and button text all come from message extras. Only the message branch sets link, type and
 * push_id. In the other two branches, tapping the button just closes the screen.
 */
package com.melrilio.oem.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;

/**
 * 对话框样式的提示界面: 网络错误(NetworkError)、回拨来电提示(CALLDIALOG)、
 * 消息(messagetitle/messagebody, 推送弹框可带链接)
 */
public class KcDialogActivity extends KcBaseActivity {
	private String link;
	private String type;
	private String push_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_dialog);
		Intent intent = getIntent();
		String title = DfineAction.app_hint;
		String message;
		String buttonText = "确定";
		if (intent.getBooleanExtra("NetworkError", false)) {
			// The saved access-point state picks the text: no network, network without internet
			// access, or any other value, which gets the server-unreachable text.
			int state = KcUserConfig.getDataInt(mContext, "jkey_testaccesspointstate");
			if (state == KcTestAccessPoint.MSG_NONETWORK) {
				message = DfineAction.NETWORK_INVISIBLE;
			} else if (state == KcTestAccessPoint.MSG_NOLINKNETWORK) {
				message = "当前网络无法访问互联网，请检查网络设置后再试!";
			} else {
				message = "无法连接到服务器，请稍后再试!";
			}
		} else if (intent.getBooleanExtra("CALLDIALOG", false)) {
			message = "检测到您安装了360手机卫士或QQ通讯录，回拨来电可能被拦截，请将回拨来电号码加入白名单。";
		} else {
			title = intent.getStringExtra("messagetitle");
			message = intent.getStringExtra("messagebody");
			link = intent.getStringExtra("messagelink");
			type = intent.getStringExtra("messagelinktype");
			push_id = intent.getStringExtra("push_id");
			String text = intent.getStringExtra("messagebuttontext");
			if (text != null && text.length() > 0) {
				buttonText = text;
			}
		}
		((TextView) findViewById(R.id.dialog_title)).setText(title);
		((TextView) findViewById(R.id.dialog_message)).setText(message);
		// Only the positive button is used.
		findViewById(R.id.dialog_negative).setVisibility(View.GONE);
		Button okButton = (Button) findViewById(R.id.dialog_positive);
		okButton.setText(buttonText);
		okButton.setOnClickListener(okListener);
	}

	/** 确定: 关闭; 推送弹框的链接按 KcShowMsg 的方式打开 */
	private View.OnClickListener okListener = new View.OnClickListener() {
		public void onClick(View v) {
			// finish does not stop this method, so the feedback and link handling below still run.
			finish();
			if (push_id != null && push_id.length() > 0) {
				KcUtil.StartfeedBack(mContext, push_id,
						KcCoreService.rtNoNullString(getIntent().getStringExtra("ext_flag")));
			}
			if ("in".equals(type)) {
				// When the application tracks no activities, the main screen is started through
				// the action saved under DfineGoMainAction with the link attached. Otherwise
				// KcUtil.showActivity opens the link directly.
				if (KcApplication.getInstance().getActivitySize() == 0) {
					Intent intent = new Intent(KcUserConfig.getDataString(mContext, "DfineGoMainAction"));
					intent.putExtra("messagelink", link);
					startActivity(intent);
				} else {
					KcUtil.showActivity(link, true, mContext);
				}
			} else if ("out".equals(type)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			}
		}
	};
}
