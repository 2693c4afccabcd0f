/*
 * Hosts the contact picker inside an ActivityGroup: it titles the screen by the "BATCHREMOVE"
 * extra and embeds KcContactsSelectActivity, given the same flag, into the body frame.
 */
package com.melrilio.oem.recommend;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadalor.base.KcApplication;
import com.quadalor.base.Resource;
import com.velrilin.R;

public class KcContactsSelectMainActivity extends ActivityGroup {

	protected TextView mTitleTextView;
	protected TextView title_right_txt;
	protected ImageView mLeftIcon;
    private LinearLayout mBtnNavLeft;
    protected ImageView mRightIcon;
    private LinearLayout mBtnNavRight;
    private TextView mCurrentTabView;
    private FrameLayout container = null;
	public Context mContext = this;
	private boolean batchremove = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Logs action 1122 with the current time in whole seconds.
		Resource.appendJsonAction(1122,
				System.currentTimeMillis() / 1000);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kc_contacts_select_tabhost);
		mCurrentTabView = (TextView) findViewById(R.id.sys_title_txt);
		// Without the extra the flag is false, giving the friend-selection title and invite mode
		// in the child.
		batchremove = getIntent().getBooleanExtra("BATCHREMOVE", false);
		if(batchremove){
			mCurrentTabView.setText("批量删除");
		}else{
			mCurrentTabView.setText("选择好友");
		}
		container = (FrameLayout) findViewById(R.id.contacts_select_body);
		defaultTabSelected();
		KcApplication.getInstance().addActivity(this);
	}

	
	/**
	 * Starts the child under the id "Module1" through the local activity manager and adds its
	 * window's decor view to the container, so the picker renders inside this screen.
	 */
	private void defaultTabSelected() {
		// 设置默认Tab
		container.addView(getLocalActivityManager().startActivity(
				"Module1",
				new Intent(this, KcContactsSelectActivity.class).putExtra("BATCHREMOVE", batchremove).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
	}

}
