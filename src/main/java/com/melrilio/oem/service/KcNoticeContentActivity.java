package com.melrilio.oem.service;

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

/**
 * 消息详情: 显示内容, 按钮按链接类型跳转("in" 应用内页面, "out" 浏览器).
 * 已读反馈由消息列表在打开前发送, 这里不再发送.
 */
public class KcNoticeContentActivity extends KcBaseActivity {
	private String link;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_notice_display);
		Intent intent = getIntent();
		link = intent.getStringExtra("messagelink");
		type = intent.getStringExtra("messagelinktype");
		String content = intent.getStringExtra("messagebody");
		String buttonText = intent.getStringExtra("messagebuttontext");
		TextView noticeContent = (TextView) findViewById(R.id.notice_content);
		Button noticeButton = (Button) findViewById(R.id.notice_buttontext);
		if (content != null && content.length() > 0) {
			noticeContent.setText(content);
		}
		if (buttonText != null && buttonText.length() > 0) {
			noticeButton.setText(buttonText);
		}
		noticeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				if ("in".equals(type)) {
					if (KcApplication.getInstance().getActivitySize() == 0) {
						Intent intentGo = new Intent(KcUserConfig.getDataString(mContext, "DfineGoMainAction"));
						intentGo.putExtra("messagelink", link);
						startActivity(intentGo);
					} else {
						KcUtil.showActivity(link, true, mContext);
					}
				} else if ("out".equals(type)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				}
			}
		});
	}
}
