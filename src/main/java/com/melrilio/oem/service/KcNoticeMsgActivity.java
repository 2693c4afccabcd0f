/*
 * Shows the system notice list in a ListView backed by KcNoticeMsgAdapter, with the empty view
 * shown when the adapter has no rows. The list redraws in two ways: on each ACTION_UPDATENOTICENUM
 * broadcast while the activity exists, and again on every resume. The receiver is registered in
 * onCreate and unregistered in onDestroy, so these two calls must stay paired in those callbacks.
 */
package com.melrilio.oem.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.quadalor.base.KcApplication;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.view.adapter.KcNoticeMsgAdapter;
import com.velrilin.R;

/**
 * 系统消息列表: KcCoreService.noticeViewList, 点击查看, 长按删除
 */
public class KcNoticeMsgActivity extends KcBaseActivity {
	private ListView mNoticeListView;
	private KcNoticeMsgAdapter mAdapter;

	/**
	 * Ignores the intent's contents and only asks the adapter to redraw.
	 */
	private BroadcastReceiver updateNoticeList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_notice_msg);
		initTitleNavBar();
		mTitleTextView.setText("系统消息");
		showLeftNavaBtn();
		mNoticeListView = (ListView) findViewById(R.id.notice_list);
		mNoticeListView.setEmptyView(findViewById(R.id.notice_empty));
		mAdapter = new KcNoticeMsgAdapter(this);
		mNoticeListView.setAdapter(mAdapter);
		registerReceiver(updateNoticeList, new IntentFilter(DfineAction.ACTION_UPDATENOTICENUM));
		KcApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(updateNoticeList);
	}
}
