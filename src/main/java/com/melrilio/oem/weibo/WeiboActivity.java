/*
 * Shows a share-with-reward page whose title and HTML reward text come from elements 1 and 2 of
 * the AboutBusiness extra. The share button calls the static share, which KcSigninDialog also
 * calls directly. share sends WEIBO_SHARE_CONTENT through the system chooser, followed by "/b" and
 * the account id.
 */
package com.melrilio.oem.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

/**
 * 分享有礼: 显示奖励说明, 通过系统分享发送推荐内容.
 * extra AboutBusiness = {类型, 标题, 奖励说明(html)}
 */
public class WeiboActivity extends KcBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_weibo);
		initTitleNavBar();
		showLeftNavaBtn();
		// The extra must hold at least three strings; element 0 is not read here.
		String[] aboutBusiness = getIntent().getStringArrayExtra("AboutBusiness");
		mTitleTextView.setText(aboutBusiness[1]);
		((TextView) findViewById(R.id.weibo_award_text)).setText(Html.fromHtml(aboutBusiness[2]));
		findViewById(R.id.weibo_share_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				share(mContext);
			}
		});
		KcApplication.getInstance().addActivity(this);
	}

	/** 通过系统的分享功能分享 WEIBO_SHARE_CONTENT, 带上分享者的注册地址 /b账号 */
	public static void share(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		// For example, account id 12345 appends "/b12345" to the share content.
		send.putExtra(Intent.EXTRA_TEXT, DfineAction.WEIBO_SHARE_CONTENT + "/b"
				+ KcUserConfig.getDataString(context, "PREFS_ID_OF_KC"));
		context.startActivity(Intent.createChooser(send, "分享到"));
	}
}
