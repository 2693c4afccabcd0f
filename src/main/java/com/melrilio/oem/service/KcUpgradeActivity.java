/*
 * Checks for a newer app version as soon as the screen opens. checkUpgrade shows a progress
 * dialog, registers a receiver for the upgrade reply action and starts KcCoreService.
 * handleKcBroadcast turns the JSON reply into one of three message codes. handleBaseMessage then
 * updates the info text and the download button on the main thread. The download button opens
 * Resource.RupdateUrl with an ACTION_VIEW intent.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import org.json.JSONObject;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.velrilin.R;

/**
 * 检查更新: 经 KcCoreService 向服务器查询最新版本, 有新版本时显示更新说明(Resource.update_info)
 * 并可在浏览器中打开下载地址(Resource.RupdateUrl)
 */
public class KcUpgradeActivity extends KcBaseActivity {
	private TextView mUpgradeInfo;
	private Button mDownloadButton;

	/**
	 * These are the codes posted by handleKcBroadcast; 0 is not used.
	 */
	private static final char MSG_ID_NEW_VERSION = 1;
	private static final char MSG_ID_NEWEST = 2;
	private static final char MSG_ID_CHECK_FAIL = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_upgrade);
		initTitleNavBar();
		mTitleTextView.setText("检查更新");
		showLeftNavaBtn();
		mUpgradeInfo = (TextView) findViewById(R.id.upgrade_info);
		mDownloadButton = (Button) findViewById(R.id.upgrade_download);
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Resource.RupdateUrl)));
			}
		});
		checkUpgrade();
		KcApplication.getInstance().addActivity(this);
	}

	private void checkUpgrade() {
		loadProgressDialog("正在检查新版本，请稍候...");
		unregisterKcBroadcast();
		kcBroadcastReceiver = new KcBroadcastReceiver();
		registerReceiver(kcBroadcastReceiver, new IntentFilter("com.kc.logic.upgrade"));
		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtra("action", "com.kc.logic.upgrade");
		startService(intent);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);
		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();
		try {
			JSONObject jData = new JSONObject(intent.getStringExtra("msg"));
			String result = jData.getString("result");
			if (result.equals("0")) {
				// A result of "0" only means the check ran. Whether a new version exists comes
				// from Resource.update_info, not from the reply, so an empty string gives the
				// up-to-date message.
				message.what = Resource.update_info.length() > 0 ? MSG_ID_NEW_VERSION : MSG_ID_NEWEST;
			} else {
				// On "-99" with no network, the method returns before posting, so the info text
				// stays unchanged. The dialog has already been closed here.
				if (result.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
						return;
					}
				}
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_CHECK_FAIL;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bundle.putString("msg", "检查更新失败，请稍后再试！");
			message.what = MSG_ID_CHECK_FAIL;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		// The dialog is closed for every message code, including unknown ones.
		dismissProgressDialog();
		switch (msg.what) {
		case MSG_ID_NEW_VERSION:
			mUpgradeInfo.setText("发现新版本\n\n" + Resource.update_info);
			mDownloadButton.setVisibility(View.VISIBLE);
			break;
		case MSG_ID_NEWEST:
			mUpgradeInfo.setText("当前已是最新版本（V " + DfineAction.v + "）");
			mDownloadButton.setVisibility(View.GONE);
			break;
		// A failure leaves the download button's visibility as it was.
		case MSG_ID_CHECK_FAIL:
			mUpgradeInfo.setText(msg.getData().getString("msg"));
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		default:
			break;
		}
	}
}
