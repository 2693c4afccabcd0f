/*
 * Runs a welcome screen that offers one-key registration, started by the register button or by a
 * shake, with a service-terms checkbox whose state is stored in KcUserConfig. Both triggers call
 * oneKeyRegister, which posts MSG_SHOW_DIALOG to mHandler. The handler shows a progress dialog,
 * starts a worker thread that polls isLogin() once a second for up to 30 seconds, and counts the
 * dialog text down each second. When the wait ends, the worker dismisses the dialog, resets
 * progressPercent to 30, and either opens the register screen with a failure flag or posts
 * MSG_SHOWDIALOG so the UI thread shows the success dialog. progressPercent and the progress
 * dialog are touched by both the UI thread and the worker.
 */
package com.melrilio.oem.sildingscreen;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.service.KcShakeListener;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

public class KcWelcomeNewMainActivity extends KcBaseActivity
{
    private static final String TAG = "KcWelcomeMainActivity";
    private Button mOnekeyRegisterBtn;
    private TextView mPromptInfoTextview;
    private LinearLayout serviceTermsLv;
    private ImageView serviceTermsImgbtn;
    private TextView mServiceTerms;
    private RelativeLayout mImgUp;
    private RelativeLayout mImgDn;
    private ImageView mImgUpLine;
    private ImageView mImgDnLine;
    Vibrator mVibrator;
    private RelativeLayout mRegExplain;
    /**
     * These codes must stay distinct because mHandler switches on msg.what; the char constants
     * widen to the ints 101 to 103 in the case labels.
     */
    private final int MSG_SHOW_DIALOG = 0;
    private static final char MSG_ID_UpdateProgressDialog = 101;
    private static final char MSG_TOAST = 102;
    private static final char MSG_SHOWDIALOG = 103;
    /**
     * Holds the current wait thread; MSG_SHOW_DIALOG checks isAlive on it so only one wait runs at
     * a time.
     */
    private Thread cmwapThread;
    KcShakeListener mShakeListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CustomLog.i(TAG, "ServiceRegister.onCreate(Bundle savedInstanceState)...");
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kc_welcome_main);
        initTitleNavBar();
        mTitleTextView.setText(DfineAction.product + "网络电话");
        showRightTxtBtn();

        title_right_txt.setText("登录");
        mOnekeyRegisterBtn = (Button) findViewById(R.id.welcome_onekey_register_btn);
        mOnekeyRegisterBtn.setOnClickListener(OnekeyRegisterBtnListener);
        mPromptInfoTextview = (TextView) findViewById(R.id.prompt_info_textview);
        mPromptInfoTextview.setText(Html.fromHtml("注册成功最多送<font color='#FF660D'>60</font>分钟话费！"));
        mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        mImgUpLine = (ImageView) findViewById(R.id.shakeUpLineImg);
        mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
        mImgDnLine = (ImageView) findViewById(R.id.shakeDownLineImg);
        mRegExplain = (RelativeLayout) findViewById(R.id.register_explain_Layout);
        mShakeListener = new KcShakeListener(this);
        mShakeListener.setOnShakeListener(new KcShakeListener.OnShakeListener() {
            @Override
            public void onShake() {

                mImgUpLine.setVisibility(View.VISIBLE);
                mImgDnLine.setVisibility(View.VISIBLE);
                mRegExplain.setVisibility(View.GONE);
                startAnim();
                // Stopping the listener here keeps further shakes during the animation from
                // starting a second sequence.
                mShakeListener.stop();
                startVibrato();

                // The 2000 ms delay equals the two 1000 ms phases in startAnim, so the views are
                // restored and registration starts just as the animation ends.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mImgUpLine.setVisibility(View.GONE);
                        mImgDnLine.setVisibility(View.GONE);
                        mRegExplain.setVisibility(View.VISIBLE);
                        oneKeyRegister();
                        mVibrator.cancel();
                    }
                }, 2000);

            }
        });
        initServiceTerms();
    }

    private void initServiceTerms() {
        serviceTermsLv = (LinearLayout) findViewById(R.id.service_terms_lv);
        serviceTermsImgbtn = (ImageView) findViewById(R.id.service_terms_img);

        // The default of true means the terms show as accepted until the user first toggles them.
        if (KcUserConfig.getDataBoolean(mContext, "SelectServiceTerms", true)) {
            serviceTermsImgbtn.setVisibility(View.VISIBLE);
        } else {
            serviceTermsImgbtn.setVisibility(View.GONE);
        }

        serviceTermsLv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored flag is re-read on every tap, so KcUserConfig holds the state and the
                // image visibility only mirrors it.
                if (KcUserConfig.getDataBoolean(mContext, "SelectServiceTerms", true)) {
                    serviceTermsImgbtn.setVisibility(View.GONE);
                    KcUserConfig.setData(mContext, "SelectServiceTerms", false);
                } else {
                    serviceTermsImgbtn.setVisibility(View.VISIBLE);
                    KcUserConfig.setData(mContext, "SelectServiceTerms", true);
                }
            }
        });

        mServiceTerms = (TextView) findViewById(R.id.service_terms);

        mServiceTerms.setText(Html.fromHtml("我已阅读并同意<a style=\"color:blue;\">服务条款</a>"));
        mServiceTerms.setMovementMethod(LinkMovementMethod.getInstance());

        // The link is attached only when the displayed text is Spannable; otherwise tapping the
        // terms does nothing.
        CharSequence text = mServiceTerms.getText();
        if (text instanceof Spannable) {
            Spannable sp = (Spannable) mServiceTerms.getText();
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Opens a bundled asset page inside KcHtmlActivity, passing the URL and title
                    // as extras.
                    String urlTo = "file:///android_asset/service_terms.html";
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcHtmlActivity.class);
                    intent.putExtra("flag", "true");
                    intent.putExtra("url", urlTo);
                    intent.putExtra("title", "服务条款");
                    mContext.startActivity(intent);
                }
            };
            // The span covers the last 4 characters, the link wording; for the 11-character text
            // it spans indexes 7 to 11, so changing the wording means changing the 4.
            sp.setSpan(clickSpan, sp.length() - 4, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private View.OnClickListener OnekeyRegisterBtnListener = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Logs the analytics event, then takes the same path as a shake.
            MobclickAgent.onEvent(mContext, "bbcNewUserOneKeyRegisterClick");
            oneKeyRegister();
        }
    };

    @Override
    protected void HandleRightNavBtn() {
        // Opens the login screen and asks it to hide the user id.
        Intent intent = new Intent(mContext, KcWelcomeNewLoginActivity.class);
        intent.putExtra("hideuserid", true);
        startActivity(intent);
    }

    private void oneKeyRegister() {
        // Both branches end by posting MSG_SHOW_DIALOG; they differ only in the analytics event or
        // the registration broadcast sent first.
        if (KcUserConfig.checkHasAccount(mContext))
        {
            MobclickAgent.onEvent(mContext, "bbcNewUserOneKeyRegisterClick");
            mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }
        else
        {
            String moReg = KcUserConfig.getDataString(mContext, "moregister_switch");
            // The broadcast goes out only when the stored switch is exactly "no" and a network is
            // available; a missing value compares false, so nothing is sent.
            if ("no".equals(moReg) && KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent("com.sangcall.moregister");
                intent.putExtra("packname", mContext.getPackageName());
                sendBroadcast(intent);
            }
            mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);
        }
    }

    /**
     * Seconds shown in the dialog. It starts at 30 to match the worker's 30-second limit and is
     * reset to 30 by the worker and the back key.
     */
    private int progressPercent = 30;
    /**
     * Created during activity construction on the main thread, so its messages run on the UI
     * thread; the worker posts here rather than showing dialogs itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_DIALOG: {
                    // One wait at a time: a second tap or a shake while it runs starts no second
                    // dialog, thread or countdown.
                    if (cmwapThread != null && cmwapThread.isAlive()) {
                        break;
                    }
                    loadProgressDialog("注册领取中，请稍候..." + "(" + progressPercent + ")", false);

                    cmwapThread = new cmwapThreadSubmit();
                    cmwapThread.start();
                    // Starts the countdown immediately; the first message turns the text from 30
                    // to 29.
                    mHandler.sendEmptyMessage(MSG_ID_UpdateProgressDialog);
                    break;
                }
                case MSG_ID_UpdateProgressDialog: {
                    // Count down once per second while the progress dialog is shown
                    if (progressPercent > 1) {
                        progressPercent = progressPercent - 1;
                    } else {
                        dismissProgressDialog();
                    }
                    // After dismissProgressDialog the dialog reference is expected to be null,
                    // which is what stops the repeated one-second messages. It is read once, since
                    // the worker thread may null it at the same time.
                    ProgressDialog dialog = mProgressDialog;
                    if (dialog != null) {
                        dialog.setMessage("注册领取中，请稍候..." + "(" + progressPercent + ")");
                        mHandler.sendEmptyMessageDelayed(MSG_ID_UpdateProgressDialog, 1000);
                    }
                    break;
                }
                case MSG_TOAST: {
                    mToast.show("自动领取话费失败,请手动填写号码领取话费...", Toast.LENGTH_SHORT);
                    break;
                }
                case MSG_SHOWDIALOG: {
                    // A non-blank server message is shown in the success dialog; otherwise a
                    // logged-in user gets the generic old-user text, and a user who is not logged
                    // in gets no dialog.
                    if (isLogin() && Resource.loginmsg != null && Resource.loginmsg.trim().length() > 0) {
                        KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, Resource.loginmsg, 0,
                            new mGOACMainActivity(), mContext, getResources().getString(R.string.welcome_main_registersucc_gologin), new mcancelGOACMainActivity());
                    } else if (isLogin()) {
                        registerOldUser(getResources().getString(R.string.welcome_main_olduser));
                    }
                    break;
                }
            }
        };
    };


    /**
     * Shows the same success dialog as MSG_SHOWDIALOG, but with the caller's text; confirming or
     * cancelling leads to KC2011.
     */
    public void registerOldUser(String message) {
        KcUtil.showMessageDialog(R.string.welcome_main_registersucc_title, message, 0,
            new mGOACMainActivity(), mContext, getResources().getString(R.string.welcome_main_registersucc_gologin), new mcancelGOACMainActivity());
    }

    /**
     * The confirm button opens KC2011 and closes this welcome screen.
     */
    private class mGOACMainActivity implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent();
                intent.setClass(mContext, KC2011.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * Cancelling the dialog also opens KC2011, so dismissing it still leaves the welcome screen.
     */
    private class mcancelGOACMainActivity implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            try {
                Intent intent = new Intent();
                intent.setClass(mContext, KC2011.class);
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /** Waits up to 30 seconds for the login to complete, then reports the result. */
    private class cmwapThreadSubmit extends Thread {
        public void run() {
            // The loop ends at the first of a completed login or 30 seconds; with one check per
            // second, a login is noticed up to a second late. An interrupt is printed and the loop
            // carries on.
            Long nowTime = System.currentTimeMillis();
            while ((System.currentTimeMillis() - nowTime < 30 * 1000)
                    && (!isLogin())) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Resetting here means the next attempt counts down from 30 again.
            dismissProgressDialog();
            progressPercent = 30;

            // Login is checked again here because the loop may have ended on the timeout alone.
            if (!isLogin()) {
                Message message = new Message();
                message.what = MSG_TOAST;
                mHandler.sendMessage(message);
                // On failure the toast is queued for the UI thread, and the register screen opens
                // with regfail set.
                Intent intent = new Intent(mContext, KcWelcomeNewRegisterActivity.class);
                intent.putExtra("regfail", true);
                startActivity(intent);
            } else {
                Message message = new Message();
                message.what = MSG_SHOWDIALOG;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key dismisses the dialog, resets the countdown and opens KC2011, then still
        // passes the key to the superclass. The worker thread is not stopped and still reports
        // when its wait ends.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissProgressDialog();
            progressPercent = 30;

            Intent intent = new Intent(mContext, KC2011.class);
            intent.putExtra("isNormalFlow", false);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Over the first second the upper block moves up by half its own height and the lower block
     * moves down by half of its own; the second phase, offset by 1000 ms, moves each back, giving
     * 2 seconds in all.
     */
    public void startAnim() {
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -0.5f);
        mytranslateanimup0.setDuration(1000);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mytranslateanimup1.setDuration(1000);
        mytranslateanimup1.setStartOffset(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        mImgUp.startAnimation(animup);

        AnimationSet animdn = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mytranslateanimdn0.setDuration(1000);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
                -0.5f);
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        animdn.addAnimation(mytranslateanimdn0);
        animdn.addAnimation(mytranslateanimdn1);
        mImgDn.startAnimation(animdn);
    }

    public void startVibrato(){

        // The pattern waits 500 ms, vibrates 200 ms, waits 500 ms and vibrates 200 ms, about 1.4
        // seconds in all.
        mVibrator.vibrate(new long[]{500,200,500,200}, -1); //第一个参数是节奏数组，

        // 第二个参数-1为不重复，非-1为从pattern的指定下标开始重复



    }
    /**
     * Finishes the activity without the KC2011 navigation that the back key does.
     */
    public void shake_activity_back(View v){
        finish();
    } ;
    /**
     * Plays only the shake animation, with no vibration and no registration.
     */
    public void linshi(View v){

        startAnim();
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }
}
