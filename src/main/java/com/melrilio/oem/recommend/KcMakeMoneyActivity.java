/*
 * Builds the invite-for-credit screen: the headline and three step texts come from the
 * KcUserConfig values "friend_headline" and "friend_detail", with built-in text and string
 * resources used when those are missing or empty. The button opens KcContactsSelectMainActivity
 * with no extras, so the picker runs in SMS-invite mode.
 */
package com.melrilio.oem.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

import java.util.ArrayList;
import java.util.List;

public class KcMakeMoneyActivity extends KcBaseActivity {

	private Button SignInButton;
	private TextView SigninNoticeView;
	private TextView FavourateContentView;
	private TextView FirstSignContentView;
	private TextView SecondSignContentView;
	private TextView ThirdSignContentView;
	/**
	 * Filled from "friend_detail" in init, which runs once per onCreate.
	 */
	private List<String> detailLines = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logs action 1121 with the current time in seconds, before the base class sets up.
		Resource.appendJsonAction(1121, System.currentTimeMillis() / 1000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_makemoney);
		initTitleNavBar();
		mTitleTextView.setText("邀请赚话费");
		showLeftNavaBtn();
		init();
		KcApplication.getInstance().addActivity(this);
	}

	private void init() {
		SigninNoticeView = (TextView) findViewById(R.id.SigninNoticeView);
		String headline = KcUserConfig.getDataString(mContext, "friend_headline");
		// A configured headline is rendered as HTML, so it may carry markup such as line breaks
		// and colours.
		if (headline != null && headline.length() > 0) {
			SigninNoticeView.setText(Html.fromHtml(headline));
		} else {
			// Fallback notice, also HTML, with the reward amount shown in colour.
			String noticetext =
					"邀请好友注册成功<br>即可获得<font color='#ff7836'>1.5元/人</font>的话费奖励!<br>若好友充值成功，还可获得更多奖励!";
			SigninNoticeView.setText(Html.fromHtml(noticetext));
		}
		FirstSignContentView = (TextView) findViewById(R.id.FirstSignContentView);
		SecondSignContentView = (TextView) findViewById(R.id.SecondSignContentView);
		ThirdSignContentView = (TextView) findViewById(R.id.ThirdSignContentView);
		String detail = KcUserConfig.getDataString(mContext, "friend_detail");
		if (detail != null && detail.length() > 0) {
			// Up to three newline-separated lines fill the steps in order; a step with no line is
			// left empty, and lines past the third are ignored.
			String[] firendStr = detail.split("\n");
			for (int h = 0; h < firendStr.length; h++) {
				detailLines.add(firendStr[h]);
			}
			FirstSignContentView.setText(detailLines.get(0));
			SecondSignContentView.setText(detailLines.size() > 1 ? detailLines.get(1) : "");
			ThirdSignContentView.setText(detailLines.size() > 2 ? detailLines.get(2) : "");
		} else {
			FirstSignContentView.setText(getResources().getString(R.string.firstkcfindfriend));
			SecondSignContentView.setText(getResources().getString(R.string.secondkcfindfriend));
			ThirdSignContentView.setText(getResources().getString(R.string.thirdkcfindfriend));
		}
		FavourateContentView = (TextView) findViewById(R.id.FavourateContentView);
		// Fixed note about when an invitation counts as successful.
		FavourateContentView.setText("注:对方需通过邀请地址注册，登录软件后算推荐成功.");
		SignInButton = (Button) findViewById(R.id.SignInButton);
		SignInButton.setText("短信邀请");
		SignInButton.setOnClickListener(SignInButtonListenter);
	}

	private View.OnClickListener SignInButtonListenter = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// No "BATCHREMOVE" extra is added, so the picker runs in SMS-invite mode.
			Intent intent = new Intent();
			intent.setClass(mContext, KcContactsSelectMainActivity.class);
			startActivity(intent);
		}
	};
}
