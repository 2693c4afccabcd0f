/*
 * Invites the user to share after check-in or after a contact backup, as chosen by the BAKSHARE
 * extra. Sharing goes through WeiboActivity.share. It also sets a preference flag, with a separate
 * key for each case.
 */
package com.melrilio.oem.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadalor.base.KcUserConfig;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.weibo.WeiboActivity;
import com.velrilin.R;

/**
 * 分享提示框: 签到(SIGNSHARE)或备份通讯录(BAKSHARE)后邀请用户分享, 分享后不再自动弹出
 */
public class KcSigninDialog extends KcBaseActivity {
	private boolean isBakShare;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kc_signin_dialog);
		isBakShare = getIntent().getBooleanExtra("BAKSHARE", false);
		String text;
		if (isBakShare) {
			text = "通讯录已安全备份到服务器，把" + DfineAction.product + "分享给好友，一起免费备份通讯录吧！";
		} else {
			// A stored check-in share text takes priority; if it is empty, the string resource is
			// used.
			text = KcUserConfig.getDataString(mContext, "signin_share");
			if (text.length() == 0) {
				text = getString(R.string.sign_in_share);
			}
		}
		((TextView) findViewById(R.id.share_dialog_text)).setText(text);
		findViewById(R.id.share_dialog_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WeiboActivity.share(mContext);
				// Backup and check-in set different flags, so sharing in one case does not mark
				// the other.
				KcUserConfig.setData(mContext, isBakShare ? "bak_share_judge" : "share_judge", true);
				finish();
			}
		});
		findViewById(R.id.share_dialog_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
