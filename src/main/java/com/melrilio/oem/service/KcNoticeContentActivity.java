/*
 * Reuses KcShowMsg's display but removes push_id from the intent before super.onCreate, so the
 * parent's onCreate never reads it.
 */
package com.melrilio.oem.service;

import android.os.Bundle;

/**
 * 消息详情: 与推送消息的显示和跳转相同; 已读反馈由消息列表在打开前发送, 这里不再发送.
 */
public class KcNoticeContentActivity extends KcShowMsg {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().removeExtra("push_id");
		super.onCreate(savedInstanceState);
	}
}
