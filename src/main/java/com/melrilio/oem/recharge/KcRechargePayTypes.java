package com.melrilio.oem.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

/**
 * 选择支付方式: 三种充值卡, 选中后进入充值卡充值界面
 */
public class KcRechargePayTypes extends KcBaseActivity {

	/** 与 DfineAction.rechargePaytpye 一一对应 */
	private static final String[] PAY_TYPE_DESC = { "移动充值卡", "联通充值卡", "电信充值卡" };
	/** 充值卡种类, KcRechargeAll 按它检查卡号和密码的位数 */
	private static final String[] PAY_KIND = { "701", "702", "703" };

	private String goodsid, mPakDesc, mPromotion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_recharge_pay_types);
		initTitleNavBar();
		mTitleTextView.setText("选择支付方式");
		showLeftNavaBtn();

		Intent intent = getIntent();
		goodsid = intent.getStringExtra("goodsid");
		mPakDesc = intent.getStringExtra("mPakDesc");
		mPromotion = intent.getStringExtra("mPromotion");
		String price = intent.getStringExtra("price");

		TextView packageView = (TextView) findViewById(R.id.pay_types_package);
		String text = "套餐：" + mPakDesc;
		try {
			int fen = Integer.parseInt(price);
			text += "\n金额：" + (fen % 100 == 0 ? String.valueOf(fen / 100) : String.valueOf(fen / 100f)) + "元";
		} catch (Exception e) {
			e.printStackTrace();
		}
		packageView.setText(text);

		ListView listView = (ListView) findViewById(R.id.pay_types_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PAY_TYPE_DESC));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, KcRechargeAll.class);
				intent.putExtra("goodsid", goodsid);
				intent.putExtra("mPakDesc", mPakDesc);
				intent.putExtra("mPayTypeDesc", PAY_TYPE_DESC[position]);
				intent.putExtra("mPayType", String.valueOf(DfineAction.rechargePaytpye[position]));
				intent.putExtra("mPayKind", PAY_KIND[position]);
				intent.putExtra("mPromotion", mPromotion);
				startActivity(intent);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}
}
