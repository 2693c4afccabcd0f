/*
 * Password recovery screen that reuses the login layout, showing only the account field, an info
 * text and one button. A click checks the phone number, shows a progress dialog and hands a
 * findpassword request to KcCoreService. The answer comes back as a broadcast on the same action
 * string. handleKcBroadcast parses it as JSON and turns it into a handler message.
 * handleBaseMessage then closes the dialog and toasts the result text.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.Resource;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 找回密码界面
 *
 */

public class KcFindPwdActivity extends KcBaseActivity {
    private EditText mEditTextNewnumber;
    private TextView mTextViewShowInfo;
    private Button mFindPwdButton;
    /**
     * Success is 0 and failure is 1. Both cases in handleBaseMessage dismiss the dialog and toast
     * the bundled text, so the code only labels the outcome.
     */
    private final char MSG_ID_Show_Fail_Message = 1;
    private final char MSG_ID_Show_Succeed_Message = 0;
    Long startTime;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kc_login);
        initTitleNavBar();
        mTitleTextView.setText("找回密码");
        showLeftNavaBtn();
        init();

        KcApplication.getInstance().addActivity(this);
    }

    private void init() {
        mEditTextNewnumber = (EditText) findViewById(R.id.e_acount);
        mEditTextNewnumber.setHint(R.string.hintfindpwd);
        mEditTextNewnumber.setVisibility(View.VISIBLE);
        setEditTextTextSize(mEditTextNewnumber);
        mTextViewShowInfo = (TextView) findViewById(R.id.v_showinfo);
        mTextViewShowInfo.setText(getResources().getString(R.string.getpwd_info));
        mTextViewShowInfo.setVisibility(View.VISIBLE);

        mFindPwdButton = (Button) findViewById(R.id.e_login);
        mFindPwdButton.setVisibility(View.VISIBLE);
        mFindPwdButton.setText("找回密码");
        mFindPwdButton.setOnClickListener(mFindPwdListener);
    }


    private View.OnClickListener mFindPwdListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hjjFindPswClick");
            // Spaces are stripped first, so "12 34 5" becomes "12345" and meets the five-character
            // minimum. "1234" is rejected with a toast, and no dialog or request follows.
            String PhoneNum = mEditTextNewnumber.getText().toString().replaceAll(" ", "");
            if (PhoneNum == null || PhoneNum.length() < 5) {
                mToast.show("请输入正确的手机号", Toast.LENGTH_SHORT);
                return;
            }
            loadProgressDialog("正在提交取回密码请求,请稍候...");
            Bundle bundle = new Bundle();
            bundle.putString("action", "com.kc.logic.findpassword");
            // The sign is the MD5 of the phone number followed by a fixed key string. It is sent
            // alongside the plain phone number.
            String sign = KcMd5.md5(PhoneNum + "YOUR_SIGN_KEY");
            bundle.putString("phone", PhoneNum);
            bundle.putString("sign", sign);
            findPassword(bundle);

        }

    };

    private void findPassword(Bundle bundle) {
        // The previous receiver is dropped through unregisterKcBroadcast before
        // kcBroadcastReceiver is replaced. The new receiver is registered before startService, so
        // a reply sent right away still reaches it.
        unregisterKcBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kc.logic.findpassword");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, intentFilter);
        Intent intent = new Intent(this, KcCoreService.class);
        intent.putExtras(bundle);
        startService(intent);
        // startTime is set only here, after the service is started. The reply handler subtracts it
        // to log action 2102 with the elapsed milliseconds.
        startTime = System.currentTimeMillis();
        Resource.appendJsonAction(1101, System.currentTimeMillis() / 1000);

    }


    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        // The reply JSON is read from the "msg" extra. A null or malformed string, or a missing
        // result or reason key, throws into the catch and ends as a generic failure text.
        String jStr = intent.getStringExtra("msg");
        Message message = mBaseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject jData = new JSONObject(jStr);
            String retStr = jData.getString("result");
            Long endTime = System.currentTimeMillis();
            Resource.appendJsonAction(2102, endTime - startTime);
            // Result "0" means the request was accepted and an SMS should follow. The progress
            // dialog is closed later in handleBaseMessage.
            if (retStr.equals("0")) {
                bundle.putString("msg", "请求成功，请稍后查看短信！");
                message.what = MSG_ID_Show_Succeed_Message;
            } else if (retStr.equals("-99")) {
                dismissProgressDialog();
                if (KcTestAccessPoint.isCurrentNetworkAvailable(mContext)) {
                    bundle.putString("msg", jData.getString("reason"));
                    message.what = MSG_ID_Show_Fail_Message;
                } else {
                    return;
                }
            } else {
                bundle.putString("msg", jData.getString("reason"));
                message.what = MSG_ID_Show_Fail_Message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle.putString("msg", "找回密码失败，请稍后再试！");
            message.what = MSG_ID_Show_Fail_Message;
        }
        // Reached on every path except the offline "-99" return.
        message.setData(bundle);
        mBaseHandler.sendMessage(message);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);

        switch (msg.what) {
            case MSG_ID_Show_Succeed_Message:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            case MSG_ID_Show_Fail_Message:
                dismissProgressDialog();
                mToast.show(msg.getData().getString("msg"), Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}
