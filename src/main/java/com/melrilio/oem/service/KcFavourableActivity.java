/*
 * Displays the current promotion text and offers two ways on: a recharge button that closes this
 * screen and opens another through KcUtil.showActivity, and a tariff button that opens
 * KcHtmlActivity on a stored or bundled URL. When the stored vip_center_onshow value is "yes", a
 * right title button also opens KcHtmlActivity on the VIP centre URL, but only with a network and
 * a logged-in user. onCreate and onDestroy bracket the screen's lifetime with two
 * Resource.appendJsonAction records. The first is stamped in seconds and the second carries the
 * elapsed milliseconds.
 */
package com.melrilio.oem.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.KcUtil;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcFavourableActivity extends KcBaseActivity {
    private TextView mFavourableInfoView;
    private Button mBackButton;
    private Button mZfsmButton;
    /**
     * Set at the very start of onCreate, before super.onCreate, so that onDestroy can report how
     * long the screen lived.
     */
    private Long startTime;


    @Override
    public void onCreate(Bundle icicle) {
        startTime = System.currentTimeMillis();
        Resource.appendJsonAction(1111, startTime / 1000);
        super.onCreate(icicle);
        setContentView(R.layout.kc_favourate);

        initTitleNavBar();
        mTitleTextView.setText("最新优惠");
        showLeftNavaBtn();
        // Only the exact value "yes" shows the right button and swaps in the VIP icon. A null or
        // any other value leaves it hidden.
        String vip_onshow = KcUserConfig.getDataString(mContext, "vip_center_onshow");
        if (vip_onshow != null) {
            if ("yes".equals(vip_onshow)) {
                showRightNavaBtn();
                mRightIcon.setImageDrawable(getResources().getDrawable(R.drawable.title_setting_vip));
            }
        }
        mFavourableInfoView = (TextView) findViewById(R.id.favourableInfoView);
        String favourableInfoStr = KcUtil.getFavourableInfo(mContext);
        // An empty result from KcUtil.getFavourableInfo is replaced by a fixed no-promotions
        // message. Any other text is shown as returned.
        if ("".equals(favourableInfoStr)) {
            mFavourableInfoView.setText("暂无优惠活动");
        } else {
            mFavourableInfoView.setText(favourableInfoStr);
        }

        mBackButton = (Button) findViewById(R.id.back1);
        mBackButton.setText("我要充值");
        mBackButton.setOnClickListener(favourMethod);
        mZfsmButton = (Button) findViewById(R.id.zfsm);
        mZfsmButton.setText("资费说明");
        mZfsmButton.setOnClickListener(zfsmMethod);

        KcApplication.getInstance().addActivity(this);
    }

    @Override
    protected void HandleRightNavBtn() {
        // Without a network only a toast appears. With a network, isLogin is asked with the VIP
        // prompt string, and nothing opens unless it returns true.
        if (KcNetWorkTools.isNetworkAvailable(mContext)) {
            if (isLogin(R.string.vip_login_prompt)) {
                Intent intent = new Intent();
                String urlTo = KcUserConfig.getDataString(mContext, "vip_center_url");
                String vipValidTime = KcUserConfig.getDataString(mContext, "VipValidtime");
                // A stored VIP valid time longer than one character sends flag "false". A null,
                // empty or one-character value sends "true". What the flag changes is decided
                // inside KcHtmlActivity.
                if (vipValidTime != null && vipValidTime.length() > 1) {
                    intent.putExtra("flag", "false");
                } else {
                    intent.putExtra("flag", "true");
                }
                intent.putExtra("url", urlTo);
                intent.putExtra("title", "VIP会员中心");
                intent.setClass(mContext, KcHtmlActivity.class);
                startActivity(intent);
            }
        } else {
            mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
        }
    }


    private View.OnClickListener favourMethod = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            MobclickAgent.onEvent(mContext, "giRechargeClick");
            // finish() runs before the recharge screen is launched, so this screen is removed from
            // the back stack and backing out of recharge does not return here. The "200" argument
            // is passed to KcUtil.showActivity as is.
            finish();
            KcUtil.showActivity("200", true, mContext);
        }
    };

    private View.OnClickListener zfsmMethod = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Falls back to the bundled price.html asset when the stored tariff URL is null or
            // empty. Unlike the VIP path, the flag here is always "true".
            String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_TARIFF);
            if (urlTo == null || urlTo.length() == 0) {
                urlTo = "file:///android_asset/price.html";
            }
            Intent intent = new Intent();
            intent.putExtra("flag", "true");
            intent.putExtra("url", urlTo);
            intent.putExtra("title", "资费说明");
            intent.setClass(mContext, KcHtmlActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Passes every key, including back, to the base class unchanged.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Elapsed milliseconds since startTime. startTime is set first thing in onCreate, so it
        // holds a value by the time this runs.
        Long endTime = System.currentTimeMillis();
        Resource.appendJsonAction(2112, endTime - startTime);
    }
}
