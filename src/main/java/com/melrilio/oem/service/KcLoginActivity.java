/*
 * Account login screen built on the shared login layout. A click checks that the account and
 * password are non-empty. login() then builds a request bundle, and loginAccount registers a
 * receiver for the login action and starts KcCoreService with it. The reply arrives in
 * handleKcBroadcast, which on success stores the account details and broadcasts
 * com.kc.succeed_register, resends on "-10", and otherwise posts a failure text. handleBaseMessage
 * closes the progress dialog, finishes the screen on success and toasts the text. TryTime, acount,
 * pwd and startTime are shared by the click handler, the request builder and the reply handler.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import org.json.JSONObject;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcBaseLibActivity;
import com.melrilio.oem.KcTestAccessPoint;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcLoginActivity extends KcBaseActivity {

    private Button mLoginButton;
    private Button mRegisterButton;
    private EditText mAcountEditText;
    private EditText mPwdEditText;

    private TextView mGetPwdTextView;

    /**
     * Message codes consumed by handleBaseMessage. They are chars widened to int when stored in
     * msg.what.
     */
    private final char MSG_ID_Show_Succeed_Message = 0;
    private final char MSG_ID_Show_Fail_Message = 1;

    /**
     * Counts the requests sent for the current click. mLoginListener resets it to 0 and each
     * login() call increments it, which lets the "-10" branch cap resends.
     */
    private char TryTime = 0;
    /**
     * Kept from the click so that resends from handleKcBroadcast use the same credentials, and so
     * that the success branch can store pwd.
     */
    private String acount = "";
    private String pwd = "";
    private Long startTime;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.kc_login);
        initTitleNavBar();
        // The title depends on whether a user is already logged in: "switch account" if so,
        // otherwise "log in".
        if (isLogin()) {
            mTitleTextView.setText("切换账号");
        } else {
            mTitleTextView.setText("登陆账号");
        }
        showLeftNavaBtn();
        init();

        KcApplication.getInstance().addActivity(this);
    }

    private void init() {
        mAcountEditText = (EditText) findViewById(R.id.e_acount);
        setEditTextTextSize(mAcountEditText);
        mAcountEditText.setVisibility(View.VISIBLE);

        mPwdEditText = (EditText) findViewById(R.id.e_pwd);
        setEditTextTextSize(mPwdEditText);
        mPwdEditText.setVisibility(View.VISIBLE);
        mGetPwdTextView = (TextView) findViewById(R.id.login_tips);
        mGetPwdTextView.setText(Html.fromHtml("<u>忘记密码?</u>"));
        mGetPwdTextView.setVisibility(View.VISIBLE);
        mGetPwdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "hoqForgetPswClick");
                Intent intent = new Intent();
                intent.setClass(mContext, KcFindPwdActivity.class);
                startActivity(intent);
            }
        });

        mLoginButton = (Button) findViewById(R.id.e_login);
        mLoginButton.setVisibility(View.VISIBLE);
        mLoginButton.setText("登录");
        mLoginButton.setOnClickListener(mLoginListener);

        // The register button is made visible and given a listener only when isLogin() is true.
        // Otherwise it keeps its layout visibility and has no listener.
        if (isLogin()) {
            mRegisterButton = (Button) findViewById(R.id.e_register);
            mRegisterButton.setVisibility(View.VISIBLE);
            mRegisterButton.setText("新用户注册");
            mRegisterButton.setOnClickListener(mRegisterListener);
        }
    }

    private View.OnClickListener mLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hooLoginClick");
            TryTime = 0;
            // Spaces are removed from the account but not from the password, so a password
            // containing spaces is hashed as typed.
            acount = mAcountEditText.getText().toString().replaceAll(" ", "");
            pwd = mPwdEditText.getText().toString();
            // The account is checked before the password, so at most one toast shows. Neither
            // empty case opens the dialog or sends a request.
            if (acount == null || acount.length() == 0) {
                mToast.show("请输入账号！", Toast.LENGTH_SHORT);
            } else if (pwd == null || pwd.length() == 0) {
                mToast.show("请输入密码！", Toast.LENGTH_SHORT);
            } else {
                loadProgressDialog("正在登录,请稍候...");
                login();
            }
        }
    };

    private View.OnClickListener mRegisterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hopNewUserRegisterClick");
            Resource.appendJsonAction(1001, System.currentTimeMillis() / 1000);
            Intent intent = new Intent();
            intent.setClass(mContext, KcRegisterActivity.class);
            startActivity(intent);
        }
    };

    private void login() {
        // Incremented before the request is built, so the first click sends at TryTime 1. With
        // repeated "-10" replies, login runs again at 1 and 2, giving three requests before the
        // third "-10" shows the reason.
        TryTime++;
        Bundle bundle = new Bundle();
        bundle.putString("action", "com.kc.logic.login");
        bundle.putString("account", acount);
        // Only the MD5 of the password is sent. The sign is the MD5 of the account followed by a
        // fixed key string.
        bundle.putString("pwd", KcMd5.md5(pwd));
        String sign = KcMd5.md5(acount + "YOUR_SIGN_KEY");
        bundle.putString("sign", sign);
        loginAccount(bundle);
    }

    private void loginAccount(Bundle bundle) {
        // Each attempt, resends included, drops the previous receiver and registers a fresh one
        // before starting the service, so the reply to this request is received.
        unregisterKcBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kc.logic.login");
        kcBroadcastReceiver = new KcBaseLibActivity.KcBroadcastReceiver();
        registerReceiver(kcBroadcastReceiver, intentFilter);
        Intent intent = new Intent(this, KcCoreService.class);
        intent.putExtras(bundle);
        startService(intent);
        // startTime is reset on every attempt, so the 2013 action logged in the reply measures
        // only the latest attempt.
        startTime = System.currentTimeMillis();
        Resource.appendJsonAction(1012, startTime / 1000);
    }

    /**
     * Returns the subscriber ID from TelephonyManager, or an empty string when that is null, so
     * the stored PREFS_PHONE_IMSI value is never null.
     */
    private String getImsi() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        if (imsi == null)
            imsi = "";
        return imsi;
    }

    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        // A missing or malformed reply, or a missing result, mobile, kcid or reason key, throws
        // into the catch and shows the generic login-failed text.
        String jStr = intent.getStringExtra("msg");
        Message message = mBaseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject jData = new JSONObject(jStr);
            String retStr = jData.getString("result");
            Long endTime = System.currentTimeMillis();
            Resource.appendJsonAction(2013, endTime - startTime);

            if (retStr.equals("0")) {
                // Values are saved one by one. If the reply lacks "mobile", getString throws after
                // the logout-button flag and the IMSI are already saved, and the user sees the
                // generic failure.
                KcUserConfig.setData(mContext, KcUserConfig.JKEY_ISLOGOUTBUTTON, false);
                KcUserConfig.setData(mContext, "PREFS_PHONE_IMSI", getImsi());
                KcUserConfig.setData(mContext, "PREFS_PHONE_NUMBER", jData.getString("mobile"));
                KcUserConfig.setData(mContext, "PREFS_ID_OF_KC", jData.getString("kcid"));
                KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", pwd);

                // Broadcasts com.kc.succeed_register with sucessRegister set to true and this
                // package's name, so other receivers learn that an account is now active.
                Intent mloginIntent = new Intent("com.kc.succeed_register");
                mloginIntent.putExtra("sucessRegister", true);
                mloginIntent.putExtra("packname", mContext.getPackageName());
                sendBroadcast(mloginIntent);

                bundle.putString("msg", "登录成功！");
                message.what = MSG_ID_Show_Succeed_Message;
            } else if (retStr.equals("-10")) {
                // retry the login up to three times in total
                if (TryTime < 3) {
                    login();
                    return;
                }
                bundle.putString("msg", jData.getString("reason"));
                message.what = MSG_ID_Show_Fail_Message;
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
            bundle.putString("msg", "登录失败，请稍后再试！");
            message.what = MSG_ID_Show_Fail_Message;
        }
        message.setData(bundle);
        mBaseHandler.sendMessage(message);
    }

    @Override
    protected void handleBaseMessage(Message msg) {
        super.handleBaseMessage(msg);

        switch (msg.what) {
            case MSG_ID_Show_Succeed_Message:
                dismissProgressDialog();
                // Only success closes the screen, and finish() runs before the toast call. A
                // failure leaves the fields in place for another try.
                finish();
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
