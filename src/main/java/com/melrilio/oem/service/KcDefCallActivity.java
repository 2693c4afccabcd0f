/*
 * Shows a three-step guide for the system dialer's "choose an app" prompt and a button that clears
 * this package's preferred-activity defaults. The click only posts MSG_CLEAN_DEF_CALLSETTING to
 * mBaseHandler. handleBaseMessage then does the clearing and shows a toast once the handler
 * delivers that message.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.melrilio.oem.KcBaseActivity;
import com.velrilin.R;

public class KcDefCallActivity extends KcBaseActivity {
    private Context mContext = this;
    private Button mDefCallSetting;
    private TextView firsttep;
    private TextView secondtep;
    private TextView thirdtep;
    /**
     * Stored as a char and widened to int when sent. The switch in handleBaseMessage matches it
     * against msg.what.
     */
    private final char MSG_CLEAN_DEF_CALLSETTING = 10;
    protected static final String TAG = "KcDefCallActivity";


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kc_def_call);
        firsttep = (TextView) findViewById(R.id.first_tep);
        secondtep = (TextView) findViewById(R.id.second_tep);
        thirdtep = (TextView) findViewById(R.id.third_tep);

        // Each step text is HTML so that Html.fromHtml can colour the step prefix, while the rest
        // of the sentence keeps the view's default colour.
        String firsttext = "<font color='#0aa0e4'>第1步：</font>打开手机自带的拨号盘，输入手机号码并拨号，此时会弹出提示框";
        String secondtext = "<font color='#0aa0e4'>第2步：</font>勾选提示框下方的“默认使用此方式打开”";
        String thirdtext = "<font color='#0aa0e4'>第3步：</font>最后，点击提示框内的“SKY网络电话”，到此即设置完毕";
        firsttep.setText(Html.fromHtml(firsttext));
        secondtep.setText(Html.fromHtml(secondtext));
        thirdtep.setText(Html.fromHtml(thirdtext));

        initTitleNavBar();
        mTitleTextView.setText("取消SKY默认拨打");
        showLeftNavaBtn();


        init();
        KcApplication.getInstance().addActivity(this);
    }

    private void init() {
        mDefCallSetting = (Button) findViewById(R.id.def_call_setting);
        mDefCallSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mBaseHandler.sendEmptyMessage(MSG_CLEAN_DEF_CALLSETTING);
            }
        });

    }

    @Override
    protected void handleBaseMessage(Message msg) {
        // The base class sees the message first. Only the clean-default code is acted on here; any
        // other what value passes through the switch untouched.
        super.handleBaseMessage(msg);
        switch (msg.what) {
            case MSG_CLEAN_DEF_CALLSETTING:
                // drop this app's "always use" default so the system dialer no longer routes calls here
                PackageManager pm = mContext.getPackageManager();
                pm.clearPackagePreferredActivities(mContext.getPackageName());
                mToast.show(getString(R.string.def_call_clean_suc_str), Toast.LENGTH_SHORT);
                break;
        }
    }
}
