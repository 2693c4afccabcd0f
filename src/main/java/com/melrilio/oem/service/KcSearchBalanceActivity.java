/*
 * Fetches the logged-in account's balance when the screen opens and displays it. searchBalance()
 * reads the stored id and password, hashes the password, signs the id, and passes the bundle to
 * searchBalance(Bundle), which registers a receiver for the search_balance action and starts
 * KcCoreService. handleKcBroadcast parses the JSON reply, saves balance figures to KcUserConfig,
 * flattens the package list into indexed bundle keys and posts a message. handleBaseMessage then
 * fills the views from that bundle, or clears them and shows a toast. The two buttons lead to
 * recharge or to the call log query.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONArray;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.ui.CustomTextView;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcSearchBalanceActivity extends KcBaseActivity {

	private static final String TAG = "KcSearchBalanceActivity";

	/**
	 * Message codes posted by handleKcBroadcast and switched on in handleBaseMessage.
	 */
	private static final char MSG_ID_CheckBalanceSucceed = 0x00;

	private static final char MSG_ID_CheckBalanceFail = 0x01;

	private Button mCheckListButton, mRechargeButton;

	private TextView mBalance, mValidity, mAccount, mVipValidity, mBytcInfo01, mBytcInfo02, mBalanceinfo;

	private LinearLayout mBytc01, mBytc02;

	private CustomTextView mFavourateInfo;

	private LinearLayout mFavourateInfoLayout, mBytcLine01, mBytcLine02;

	/**
	 * Written by searchBalance(Bundle) and read by handleKcBroadcast to log how long the reply
	 * took.
	 */
	Long startTime;
	Context mcontext = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_check_money);

		initTitleNavBar();
		mTitleTextView.setText("查询余额");
		showLeftNavaBtn();

		init();

		searchBalance();

		KcApplication.getInstance().addActivity(this);
	}

	private void init() {
		mBalance = (TextView) findViewById(R.id.balance);
		mBalanceinfo = (TextView) findViewById(R.id.balanceinfo);
		mValidity = (TextView) findViewById(R.id.validity);
		mAccount = (TextView) findViewById(R.id.account);
		mVipValidity = (TextView) findViewById(R.id.vip_validity);
		mBytc01 = (LinearLayout) findViewById(R.id.bytc01);
		mBytcInfo01 = (TextView) findViewById(R.id.bytc_info01);
		mBytcLine01 = (LinearLayout) findViewById(R.id.bytc_line01);
		mBytc02 = (LinearLayout) findViewById(R.id.bytc02);
		mBytcInfo02 = (TextView) findViewById(R.id.bytc_info02);
		mBytcLine02 = (LinearLayout) findViewById(R.id.bytc_line02);

		mRechargeButton = (Button) findViewById(R.id.recharge);
		mRechargeButton.setOnClickListener(mRechargeListener);

		mCheckListButton = (Button) findViewById(R.id.check_list);
		mCheckListButton.setOnClickListener(mCheckListListener);
		mFavourateInfo = (CustomTextView) findViewById(R.id.favourate_info);
		mFavourateInfoLayout = (LinearLayout) findViewById(R.id.favourate_info_layout);

		// A null payInfo is not equal to "", so it takes the visible branch.
		String payInfo = KcUtil.getPayInfo(mContext);
		if ("".equals(payInfo)) {

			mFavourateInfo.setText("");
			mFavourateInfoLayout.setVisibility(View.GONE);
		} else {

			mFavourateInfo.setText(payInfo);
			mFavourateInfoLayout.setVisibility(View.VISIBLE);
		}

	}

	private void searchBalance() {

		loadProgressDialog("正在查询中，请稍候...");
		Bundle bundle = new Bundle();
		bundle.putString("action", "com.kc.logic.search_balance");

		// Credentials come from stored config. The password is sent only as its MD5, and the sign
		// is the MD5 of the id plus a fixed suffix.
		String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
		String pwd = KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC");

		String md5pwd = KcMd5.md5(pwd);
		String sign = KcMd5.md5(kcid + "SIGN_KEY_PLACEHOLDER");

		bundle.putString("kcid", kcid);
		bundle.putString("pwd", md5pwd);
		bundle.putString("sign", sign);

		searchBalance(bundle);
	}

	public void searchBalance(Bundle bundle) {

		// The previous receiver is dealt with before a new one is assigned, so only one receiver
		// for this screen is held in kcBroadcastReceiver.
		unregisterKcBroadcast();
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("com.kc.logic.search_balance");
		kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
		this.registerReceiver(kcBroadcastReceiver, intentfilter);

		Intent intent = new Intent(this, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);

		// The request time is logged in seconds, but kept in milliseconds for the latency computed
		// when the reply arrives.
		startTime = System.currentTimeMillis();
		Resource.appendJsonAction(1071, startTime / 1000);
	}

	@Override
	protected void handleKcBroadcast(Context context, Intent intent) {
		super.handleKcBroadcast(context, intent);

		String jStr = intent.getStringExtra("msg");
		CustomLog.i(TAG, jStr);

		Message message = mBaseHandler.obtainMessage();
		Bundle bundle = new Bundle();

		try {
			Resource.appendJsonAction(2072, System.currentTimeMillis() - startTime);
			// On result "0", every key read below must exist, including packagelist. Any missing
			// key throws, and the catch replaces the whole result with the "server busy" message.
			JSONObject jData = new JSONObject(jStr);
			String retStr = jData.getString("result");
			CustomLog.i(TAG, retStr);
			if (retStr.equals("0")) {

				String basicbalance = jData.getString("basicbalance");			
				bundle.putString("basicbalance",basicbalance);
				
				String balance = jData.getString("balance");
				bundle.putString("balance", balance);

				String valid_date = jData.getString("valid_date");
				bundle.putString("valid_date", valid_date);

				// vip_validtime is not put in the bundle. It is saved in KcUserConfig, and the
				// success branch of handleBaseMessage reads it back from there.
				String vip_validtime = jData.getString("vip_validtime");

				String giftbalance = jData.getString("giftbalance");
				bundle.putString("giftbalance", giftbalance);
				
				String callTime = jData.getString("calltime");
				bundle.putString("callTime", callTime);
				
				String balance_info = jData.getString("balance_info");
				bundle.putString("balance_info", balance_info);
				
				
				// The total, basic and gift balances are persisted under these keys on every
				// successful query.
				KcUserConfig.setData(mContext, "total_balance", balance);
				KcUserConfig.setData(mContext,"BASICBALANCE", basicbalance);
				KcUserConfig.setData(mContext,"GIFTBALANCE",giftbalance);
				// An empty value leaves the stored VipValidtime unchanged. "20" is stored as is,
				// while "abc" stores "", which the display shows as "not yet activated".
				if(null!=vip_validtime&&!"".equals(vip_validtime)) {
					
					if(KcUserConfig.isInteger(vip_validtime)){
						
						KcUserConfig.setData(mContext, "VipValidtime",vip_validtime);
					}else{
						
						KcUserConfig.setData(mContext, "VipValidtime","");
					}
				}

				// i counts the copied package entries and becomes packageNumber.
				int i = 0;
				JSONArray mJSONArray = jData.getJSONArray("packagelist");
				int len = mJSONArray.length();
				Object packageItem;
				while (i < len) {

					packageItem = mJSONArray.get(i);
					if (packageItem == null) {
						break;
					}

					// A non-object entry throws ClassCastException, which lands in the catch and
					// reports failure.
					JSONObject jObj = (JSONObject) packageItem;

					retStr = jObj.getString("packagename");
					CustomLog.i(TAG, "packagename = " + retStr);

					// 去掉回拨两字
					if (retStr.contains("回拨")) {
						retStr = retStr.replace("回拨", "");
					}

					// Each entry is flattened with its index as a suffix, so entry 0 becomes
					// packagename0, eff_time0, exp_time0 and call_time0. retStr is reused for each
					// field.
					bundle.putString("packagename" + i, retStr);

					retStr = jObj.getString("eff_time");
					CustomLog.i(TAG, "eff_time = " + retStr);
					bundle.putString("eff_time" + i, retStr);

					retStr = jObj.getString("exp_time");
					CustomLog.i(TAG, "exp_time = " + retStr);
					bundle.putString("exp_time" + i, retStr);

					retStr = jObj.getString("call_time");
					CustomLog.i(TAG, "call_time = " + retStr);
					bundle.putString("call_time" + i, retStr);

					i++;
				}
				
				// This broadcast is sent only after the whole package list parsed, and before the
				// success message is posted.
				Intent rechargeIntent = new Intent("com.velrilin.rechargeinfo");
				sendBroadcast(rechargeIntent);

				// handleBaseMessage reads exactly this many indexed key groups.
				bundle.putInt("packageNumber", i);
				message.what = MSG_ID_CheckBalanceSucceed;
			} else {

				// For "-99" the dialog is closed here. With no network the method returns and
				// nothing is shown; otherwise the server's reason is toasted.
				if (retStr.equals("-99")) {
					dismissProgressDialog();
					if (!KcTestAccessPoint.isCurrentNetworkAvailable(mContext))
						return;
				}
				// If "reason" is missing, this throws and the catch's generic text is used
				// instead.
				bundle.putString("msg", jData.getString("reason"));
				message.what = MSG_ID_CheckBalanceFail;
			}
		} catch (Exception e) {
			// Covers unparsable JSON, missing keys and a null startTime; all of them end as a
			// failure toast with "Server busy, please try again later".
			e.printStackTrace();
			bundle.putString("msg", "服务器繁忙，请稍后再试！");
			message.what = MSG_ID_CheckBalanceFail;
		}
		message.setData(bundle);
		mBaseHandler.sendMessage(message);
	}

	/**
	 * Without network only a toast appears. The call log query runs, and the action is logged,
	 * only when isLogin returns true.
	 */
	private View.OnClickListener mCheckListListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hhiCheckDialListClick");
			if (!KcNetWorkTools.isNetworkAvailable(mContext)) {
				mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
				return;
			}

			if (isLogin(R.string.seach_bill_login_prompt)) {

				Resource.appendJsonAction(1073, System.currentTimeMillis() / 1000);
				KcCommStaticFunction.QueyAllCallLog(mContext);
			}
		}
	};

	/**
	 * This screen is closed first, then KcUtil.showActivity is called with "200".
	 */
	private View.OnClickListener mRechargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "hhhRechargeNowClick");
			finish();

			KcUtil.showActivity("200", true, mContext);
		}
	};

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case MSG_ID_CheckBalanceSucceed:
			dismissProgressDialog();

			// The account shown is the stored id, not a value from the reply.
			String kcId = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
			mAccount.setText(kcId);
			mBalance.setText(msg.getData().getString("balance") + "元");
			mBalanceinfo.setText("基本账户余额:"+msg.getData().getString("basicbalance")+"元，赠送账户余额:"+msg.getData().getString("giftbalance")+"元。");
			mValidity.setText(msg.getData().getString("valid_date"));
			// Reads the value saved while parsing. When it is stored as "", "not yet activated" is
			// shown instead.
			String vip_validtime = KcUserConfig.getDataString(mContext, "VipValidtime");
			if(vip_validtime.length() == 0) {
				mVipValidity.setText("尚未开通");
			} else {
				mVipValidity.setText(vip_validtime);
			}

			// Only two package rows exist. With packageNumber 3, entries 0 and 1 are shown and
			// entry 2 is ignored.
			int len = msg.getData().getInt("packageNumber");
			for (int i = 0; i < len; i++) {
				if (i == 0) {
					mBytc01.setVisibility(View.VISIBLE);
					mBytcInfo01.setText(msg.getData().getString("packagename" + i) + "\n开始时间:"
							+ msg.getData().getString("eff_time" + i) + "\n到期时间:"
							+ msg.getData().getString("exp_time" + i) + "\n剩余分钟数:"
							+ msg.getData().getString("call_time" + i)+"分钟");
					mBytcLine01.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					mBytc02.setVisibility(View.VISIBLE);
					mBytcInfo02.setText(msg.getData().getString("packagename" + i) + "\n开始时间:"
							+ msg.getData().getString("eff_time" + i) + "\n到期时间:"
							+ msg.getData().getString("exp_time" + i) + "\n剩余分钟数:"
							+ msg.getData().getString("call_time" + i)+"分钟");
					mBytcLine02.setVisibility(View.VISIBLE);
				}
			}

			break;
		case MSG_ID_CheckBalanceFail:
			dismissProgressDialog();
			// The text is cleared before the toast. The package rows' visibility is left as it
			// was.
			setTextNull();
			mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
			break;
		}
	}

	/**
	 * Blanks the account, balance, validity and package text views; the detailed balance line is
	 * not touched.
	 */
	private void setTextNull() {
		mBalance.setText("");
		mValidity.setText("");
		mAccount.setText("");
		mVipValidity.setText("");
		mBytcInfo01.setText("");
		mBytcInfo02.setText("");
	}

}
