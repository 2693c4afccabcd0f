package com.melrilio.oem;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quadalor.base.CustomLog;
import com.quadalor.base.Resource;
import com.melrilio.oem.contacts.KcContactsCollectionActivity;
import com.melrilio.oem.contacts.KcContactsListActivity;
import com.melrilio.oem.recharge.KcRechargeMain;
import com.melrilio.oem.ui.KcMoreActivity;
import com.melrilio.oem.view.IKcInputNumberListener;
import com.melrilio.oem.view.IKcOnTabReselectListener;
import com.melrilio.oem.view.KcDialActivity;
import com.velrilin.R;

/**
 * 主界面: 拨号、联系人、充值、更多 四个Tab
 */
public class KC2011 extends KcBaseLibTabActivity implements IKcInputNumberListener {
	private static final String TAG = "KC2011";
	/** 主界面自身, 供各Tab页回调输入状态 */
	public static Object inputThis;
	/** 拨号Tab的标签(含 R.id.icon) */
	public static View dialTabView;
	public static boolean isEnterCallScreen = false;
	/** 主界面创建之前要求切换的Tab, -1 为无 */
	private static int pendingTab = -1;
	/** 拨号Tab是否为呼叫按钮(已输入号码) */
	private boolean isCallMode = false;

	/**
	 * 切换Tab: 0 拨号, 1 联系人, 2 充值, 3 更多; 主界面尚未创建时在创建后切换
	 */
	public static void changeTab(int index) {
		if (inputThis != null) {
			((KC2011) inputThis).getTabHost().setCurrentTab(index);
		} else {
			pendingTab = index;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_main);
		inputThis = this;
		dialTabView = createTabView("拨号");
		((ImageView) dialTabView.findViewById(R.id.icon)).setBackgroundResource(R.drawable.ic_tab_visibility_normal);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("dial").setIndicator(dialTabView)
				.setContent(new Intent(this, KcDialActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("contacts").setIndicator(createTabView("联系人"))
				.setContent(new Intent(this, KcContactsCollectionActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("recharge").setIndicator(createTabView("充值"))
				.setContent(new Intent(this, KcRechargeMain.class)));
		tabHost.addTab(tabHost.newTabSpec("more").setIndicator(createTabView("更多"))
				.setContent(new Intent(this, KcMoreActivity.class)));
		TabWidget tabWidget = getTabWidget();
		for (int i = 0; i < tabWidget.getTabCount(); i++) {
			final int index = i;
			tabWidget.getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (getTabHost().getCurrentTab() == index) {
						onTabReselect(index, v);
					} else {
						getTabHost().setCurrentTab(index);
					}
				}
			});
		}
		handleIntent(getIntent());
		registerReceiver(orderResultReceiver, new IntentFilter(DfineAction.orderListReason_action));
	}

	/** 充值卡订单查询完成: 提示充值成功、失败的卡, 之后清空 */
	private BroadcastReceiver orderResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Resource.showOrderNum != 1) {
				return;
			}
			String result = (Resource.return_UID_true_string + "\n" + Resource.return_UID_false_string).trim();
			if (result.length() > 0) {
				showMessageDialog(getString(R.string.lb_alter), result, null);
			}
			Resource.return_UID_true_string = "";
			Resource.return_UID_false_string = "";
			Resource.showOrderNum = 0;
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/** 应用待切换的Tab, 并处理推送链接(messagelink) */
	private void handleIntent(Intent intent) {
		if (pendingTab >= 0) {
			getTabHost().setCurrentTab(pendingTab);
			pendingTab = -1;
		}
		String link = intent.getStringExtra("messagelink");
		CustomLog.i(TAG, "messagelink:" + link);
		if (link != null && link.length() > 0) {
			KcUtil.showActivity(link, false, mContext);
		}
	}

	private View createTabView(String title) {
		View view = LayoutInflater.from(this).inflate(R.layout.kc_tab_indicator, getTabWidget(), false);
		((TextView) view.findViewById(R.id.title)).setText(title);
		return view;
	}

	/** 再次点击当前Tab */
	private void onTabReselect(int index, View view) {
		if (index == 0 && isCallMode) {
			sendBroadcast(new Intent(DfineAction.ACTION_DIAL_CALL));
			return;
		}
		Activity current = getCurrentActivity();
		if (current instanceof IKcOnTabReselectListener) {
			((IKcOnTabReselectListener) current).onTabReselect(view);
		}
		if (index == 1) {
			KcContactsListActivity.onTabContactReselect();
		}
	}

	/** 拨号键盘上有号码时, 拨号Tab变为呼叫按钮 */
	public void OnInputNumber(boolean hasNumber) {
		isCallMode = hasNumber;
		((TextView) dialTabView.findViewById(R.id.title)).setText(hasNumber ? "呼叫" : "拨号");
		((ImageView) dialTabView.findViewById(R.id.icon)).setImageResource(hasNumber ? R.drawable.sym_action_call : 0);
	}

	/** 联系人数字键盘显示时隐藏Tab栏 */
	public void OnContactsInputNumber(boolean keypadShown) {
		getTabWidget().setVisibility(keypadShown ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(orderResultReceiver);
		if (inputThis == this) {
			inputThis = null;
		}
	}
}
