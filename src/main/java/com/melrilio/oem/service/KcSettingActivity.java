/*
 * Builds the settings screen: onCreate inflates the layout and init looks up each row, attaches
 * its click listener, then shows or hides the pay-log and account-details rows from stored flags.
 * Most listeners record an analytics event and check that a network is available before starting
 * another activity, showing a short toast when none is. Account rows also need isLogin, called
 * with a prompt string resource, to return true. Web rows pass url, title and a flag string to
 * KcHtmlActivity; help, tariff and recharge fall back to bundled asset pages when the stored URL
 * is null or empty. onCreate can show a one-time prompt to change the password, onResume relabels
 * the account row by login state, and a handled broadcast closes the screen.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcBaseActivity;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import it.sauronsoftware.base64.Base64;

public class KcSettingActivity extends KcBaseActivity {
    /**
     * Log tag for the URL lines written by the pay-log, account-details and official-site
     * listeners.
     */
    private String TAG = "KcSettingActivity";
    private Button settingExitBtn;
    /**
     * Asks for confirmation first; only the positive button's callback does the logout work, and
     * the negative button gets a null listener, so cancelling changes nothing.
     */
    private View.OnClickListener exitListenter = new View.OnClickListener() {
        public void onClick(View v) {
            KcSettingActivity.this.showYesNoDialog(KcSettingActivity.this.getResources().getString(R.string.lb_alter),
                    KcSettingActivity.this.getResources().getString(R.string.setting_logoutsoft), "确定", "取消",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // The saved password is emptied and the logout flag set before the
                            // application-wide exit call and the count post, so both values are
                            // written first.
                            KcUserConfig.setData(mContext, "PREFS_PASSWORD_OF_KC", "");
                            KcUserConfig.setData(mContext, KcUserConfig.JKEY_ISLOGOUTBUTTON, true);
                            KcApplication.getInstance().exit();
                            KcUtil.PostCountAction(mContext);
                        }
                    }, null);
        }
    };
    private LinearLayout mSetCheckMoneyLayout;
    /**
     * Two gates run in order: network first, then login. A failed login check returns silently
     * here with no toast.
     */
    private View.OnClickListener mSetCheckMoneyListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hhCheckAccount");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                // isLogin gets the prompt resource to use for this feature; when it returns false
                // no activity is started.
                if (isLogin(R.string.seach_balance_login_prompt)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcSearchBalanceActivity.class);
                    startActivity(intent);
                }
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetCheckBillListLayout;
    private View.OnClickListener mSetCheckBillListListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hiCheckDialList");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                if (isLogin(R.string.seach_bill_login_prompt)) {
                    // Records action code 1073 with the time in whole seconds, for example
                    // 12345678 ms becomes 12345, before the call-log query runs.
                    Resource.appendJsonAction(1073, (System.currentTimeMillis() / 1000));
                    // Hands the work to the shared static helper with only the context, instead of
                    // starting an activity from this listener.
                    KcCommStaticFunction.QueyAllCallLog(mContext);
                }
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetPayLogLayout;
    /**
     * Needs a network but no login. The URL is read from the "pay_log" key and passed on with no
     * empty check, unlike the help, tariff and recharge rows.
     */
    private View.OnClickListener mSetPayLogListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                String urlTo = KcUserConfig.getDataString(mContext, "pay_log");
                CustomLog.i(TAG, "urlTo=" + urlTo);
                // Tariff and recharge pass "true" here, while this row, account details, help and
                // the official site pass "false". KcHtmlActivity decides what the value means.
                intent.putExtra("flag", "false");
                intent.putExtra("url", urlTo);
                // The title is the product name from DfineAction plus a fixed suffix.
                intent.putExtra("title", DfineAction.product + " 充值记录");
                intent.setClass(mContext, KcHtmlActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetAccountDetailsLayout;
    /**
     * Same path as the pay-log row, reading the "account_details" key instead; the row is visible
     * only when setLayoutAccountDetailsPay allows it.
     */
    private View.OnClickListener mSetAccountDetailsListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                String urlTo = KcUserConfig.getDataString(mContext, "account_details");
                CustomLog.i(TAG, "urlTo=" + urlTo);
                intent.putExtra("flag", "false");
                intent.putExtra("url", urlTo);
                intent.putExtra("title", DfineAction.product + " 收支明细");
                intent.setClass(mContext, KcHtmlActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetFindPwdLayout;
    /**
     * Needs a network but no login check.
     */
    private View.OnClickListener mSetFindPwdListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hjFindPsw");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                intent.setClass(mContext, KcFindPwdActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetUpdatePwdLayout;
    /**
     * Gated on both network and login, like the balance and bill rows.
     */
    private View.OnClickListener mSetUpdatePwdListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "h3GhangePsw");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                if (isLogin(R.string.update_pwd_login_prompt)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcUpdatePwdActivity.class);
                    startActivity(intent);
                }
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetCostInfoLayout;
    /**
     * No network check. When the stored tariff URL is null or empty the bundled price.html asset
     * is loaded instead, so this row still opens offline.
     */
    private View.OnClickListener mSetCostInfoListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hlCostDetails");
            String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_TARIFF);
            // The null test comes first, so length() is never called on null.
            if (null == urlTo || urlTo.length() == 0) {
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
    private LinearLayout mSetRechargeInfoLayout;
    /**
     * Same fallback rule as the tariff row, using the recharge URL key and the recharge.html
     * asset.
     */
    private View.OnClickListener mSetRechargeInfoListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hmRechargeDetails");
            String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_CHARGE);
            if (null == urlTo || urlTo.length() == 0) {
                urlTo = "file:///android_asset/recharge.html";
            }

            Intent intent = new Intent();
            intent.putExtra("flag", "true");
            intent.putExtra("url", urlTo);
            intent.putExtra("title", "充值说明");
            intent.setClass(mContext, KcHtmlActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetReisterLayout;
    /**
     * Needs a network only, and records action 1001 with a seconds timestamp before opening
     * registration.
     */
    private View.OnClickListener mSetReisterListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hnRegister");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Resource.appendJsonAction(1001, (System.currentTimeMillis() / 1000));
                Intent intent = new Intent();
                intent.setClass(mContext, KcRegisterActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Label of the login row; onResume rewrites it on each return to this screen.
     */
    private TextView mAccountTextView;
    private LinearLayout mSetLoginLayout;
    /**
     * Needs a network only, so it can switch accounts while someone is already logged in.
     */
    private View.OnClickListener mSetLoginListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hoLoginAccount");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                intent.setClass(mContext, KcLoginActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetRebindLayout;
    /**
     * Gated on both network and login before opening the rebind screen.
     */
    private View.OnClickListener mSetRebindListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hpBindPhone");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                if (isLogin(R.string.bind_phone_login_prompt)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcRebindActivity.class);
                    startActivity(intent);
                }
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetCallDisplayLayout;
    /**
     * Gated on both network and login before opening the call-display screen.
     */
    private View.OnClickListener mSetCallDisplayListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hqShowNumSetting");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                if (isLogin(R.string.call_display_login_prompt)) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcCallDisplayActivity.class);
                    startActivity(intent);
                }
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetKeypadToneLayout;
    /**
     * Opens straight away with no analytics event, network check or login check.
     */
    private View.OnClickListener mSetKeypadToneListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, KcSetKeypadToneActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetDefCallLayout;
    /**
     * Opens straight away with no analytics event, network check or login check.
     */
    private View.OnClickListener mSetDefCallListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, KcDefCallActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetCustomerServiceLayout;
    /**
     * Records an analytics event only, then opens the customer service screen without a network
     * check.
     */
    private View.OnClickListener mSetCustomerServiceListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hwHotLine");
            Intent intent = new Intent();
            intent.setClass(mContext, KcCustomerServiceActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetUpgradeLayout;
    /**
     * No network check here; any connectivity handling is left to the upgrade screen.
     */
    private View.OnClickListener mSetUpgradeListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hsOnlickUpdate");
            Intent intent = new Intent();
            intent.setClass(mContext, KcUpgradeActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetGuanwangLayout;
    /**
     * Builds an auto-login URL from the stored id and password, signs it, and opens it in
     * KcHtmlActivity.
     */
    private View.OnClickListener mSetGuanwangListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "htOfficeWebsite");
            if (KcNetWorkTools.isNetworkAvailable(mContext)) {
                Intent intent = new Intent();
                String id = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
                // Hashes whatever password is stored. This hash goes into the URL path and into
                // the signature input.
                String md5psw = KcMd5.md5(KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC"));
                String targetUrl = "index.php";
                // The target is Base64-encoded before signing, so the key covers the encoded form
                // rather than the plain page name.
                targetUrl = Base64.encode(targetUrl);
                // The key is the MD5 of id, password hash and encoded target joined with no
                // separators. Changing the order or the encoding of any part changes the key.
                String sign = KcMd5.md5(id + md5psw + targetUrl);
                // Path segments appear in the order userId, pwd, targetUrl, key, each holding one
                // of the values built above.
                String urlTo = "https://wap.provider.example/index.php?autoLogin/index/userId/" + id + "/pwd/" + md5psw
                        + "/targetUrl/" + targetUrl + "/key/" + sign;

                // the auto-login URL carries the password hash, so only the target is logged
                CustomLog.i(TAG, "targetUrl=" + targetUrl);
                intent.putExtra("flag", "false");
                intent.putExtra("url", urlTo);
                intent.putExtra("title", DfineAction.product + "官网");
                intent.setClass(mContext, KcHtmlActivity.class);
                startActivity(intent);
            } else {
                mToast.show(getResources().getString(R.string.not_network_connon_msg), Toast.LENGTH_SHORT);
            }
        }
    };
    private LinearLayout mSetAboutLayout;
    /**
     * Uses the Intent constructor form. No network or login check is made.
     */
    private View.OnClickListener mSetAboutListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "huAboutUs");
            Intent intent = new Intent(mContext, KcAboutActivity.class);
            startActivity(intent);
        }
    };
    private LinearLayout mSetHelpLayout;
    /**
     * Falls back to the bundled help.html asset when the stored help URL is null or empty, and
     * passes flag "false", unlike the tariff and recharge rows.
     */
    private View.OnClickListener mSetHelpListener = new View.OnClickListener() {
        public void onClick(View v) {
            MobclickAgent.onEvent(mContext, "hvHelpCenter");
            String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_HELP);
            if (null == urlTo || urlTo.length() == 0) {
                urlTo = "file:///android_asset/help.html";
            }
            Intent intent = new Intent();
            intent.putExtra("flag", "false");
            intent.putExtra("url", urlTo);
            intent.putExtra("title", "帮助中心");
            intent.setClass(mContext, KcHtmlActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Called when the activity is first created.
     */
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because init's findViewById calls need the
        // inflated layout. Otherwise they return null and the setOnClickListener calls throw.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_layout_setting);
        initTitleNavBar();
        mTitleTextView.setText("设置");
        showLeftNavaBtn();
        init();
        // 在设置界面提示用户修改初始密码
        if (KcUserConfig.getDataBoolean(mContext, "UpdatePwdTip", true) && isLogin()) {
            // The dialog text is built from the stored account id and password plus a fixed advice
            // line.
            String tip = "SKY账号：" + KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC") + "\n" + "SKY密码："
                    + KcUserConfig.getDataString(mContext, "PREFS_PASSWORD_OF_KC") + "\n"
                    + "SKY提示：为了保障您的账号安全，建议您现在去修改密码。";
            showYesNoDialog("修改密码", tip, "确定", "取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, KcUpdatePwdActivity.class);
                    // Tells the update-password screen it was opened from this prompt rather than
                    // from the settings row.
                    intent.putExtra("isUpdatePwdTip", true);
                    startActivity(intent);
                }
            }, null);

            // Cleared right after the dialog is requested, not inside its callback. Confirming,
            // cancelling or dismissing all stop the prompt from showing again.
            KcUserConfig.setData(mContext, "UpdatePwdTip", false);
        }

        // Registers this screen with the same application instance whose exit() the logout
        // listener calls.
        KcApplication.getInstance().addActivity(this);

    }


    @Override
    protected void handleKcBroadcast(Context context, Intent intent) {
        super.handleKcBroadcast(context, intent);
        finish();
    }

    /**
     * Every view id looked up below must exist in kc_layout_setting, or the following
     * setOnClickListener call throws.
     */
    private void init() {
        settingExitBtn = (Button) findViewById(R.id.setting_exit_btn);
        settingExitBtn.setOnClickListener(exitListenter);
        mSetCheckMoneyLayout = (LinearLayout) findViewById(R.id.set_check_money_id);
        mSetCheckMoneyLayout.setOnClickListener(mSetCheckMoneyListener);
        mSetCheckBillListLayout = (LinearLayout) findViewById(R.id.set_check_bill_list_id);
        mSetCheckBillListLayout.setOnClickListener(mSetCheckBillListListener);

        mSetPayLogLayout = (LinearLayout) findViewById(R.id.set_pay_log_id);
        mSetPayLogLayout.setOnClickListener(mSetPayLogListener);

        mSetAccountDetailsLayout = (LinearLayout) findViewById(R.id.set_account_details_id);
        mSetAccountDetailsLayout.setOnClickListener(mSetAccountDetailsListener);

        mSetFindPwdLayout = (LinearLayout) findViewById(R.id.set_find_pwd_id);
        mSetFindPwdLayout.setOnClickListener(mSetFindPwdListener);

        mSetUpdatePwdLayout = (LinearLayout) findViewById(R.id.set_update_pwd_id);
        mSetUpdatePwdLayout.setOnClickListener(mSetUpdatePwdListener);
        mSetCostInfoLayout = (LinearLayout) findViewById(R.id.set_cost_info_id);
        mSetCostInfoLayout.setOnClickListener(mSetCostInfoListener);

        mSetRechargeInfoLayout = (LinearLayout) findViewById(R.id.set_recharge_info_id);
        mSetRechargeInfoLayout.setOnClickListener(mSetRechargeInfoListener);

        mSetReisterLayout = (LinearLayout) findViewById(R.id.set_register_id);
        mSetReisterLayout.setOnClickListener(mSetReisterListener);

        mAccountTextView = (TextView) findViewById(R.id.accounttext);
        mSetLoginLayout = (LinearLayout) findViewById(R.id.set_login_id);
        mSetLoginLayout.setOnClickListener(mSetLoginListener);

        mSetRebindLayout = (LinearLayout) findViewById(R.id.set_bind_phone_id);
        mSetRebindLayout.setOnClickListener(mSetRebindListener);

        mSetCallDisplayLayout = (LinearLayout) findViewById(R.id.set_call_disp_id);
        mSetCallDisplayLayout.setOnClickListener(mSetCallDisplayListener);

        mSetKeypadToneLayout = (LinearLayout) findViewById(R.id.set_keypad_tone_id);
        mSetKeypadToneLayout.setOnClickListener(mSetKeypadToneListener);

        mSetDefCallLayout = (LinearLayout) findViewById(R.id.set_def_call_id);
        mSetDefCallLayout.setOnClickListener(mSetDefCallListener);

        mSetCustomerServiceLayout = (LinearLayout) findViewById(R.id.set_customerservice_id);
        mSetCustomerServiceLayout.setOnClickListener(mSetCustomerServiceListener);

        mSetUpgradeLayout = (LinearLayout) findViewById(R.id.set_upgrade_id);
        mSetUpgradeLayout.setOnClickListener(mSetUpgradeListener);
        mSetGuanwangLayout = (LinearLayout) findViewById(R.id.set_guanwang_id);
        mSetGuanwangLayout.setOnClickListener(mSetGuanwangListener);
        mSetAboutLayout = (LinearLayout) findViewById(R.id.set_about_id);
        mSetAboutLayout.setOnClickListener(mSetAboutListener);

        mSetHelpLayout = (LinearLayout) findViewById(R.id.set_help_id);
        mSetHelpLayout.setOnClickListener(mSetHelpListener);

        // These calls run last because they set the visibility of mSetAccountDetailsLayout and
        // mSetPayLogLayout, which are only assigned above.
        setLayoutAccountDetailsPay();
        setLayoutPayLogPay();
    }


    /**
     * Shows the row only when the stored "account_details_onshow" value equals "yes" ignoring
     * case. For example "YES" shows it and "no" hides it. GONE also removes the row's space from
     * the layout.
     */
    public void setLayoutAccountDetailsPay() {
        if (KcUserConfig.getDataString(mContext, "account_details_onshow").equalsIgnoreCase("yes")) {
            mSetAccountDetailsLayout.setVisibility(View.VISIBLE);
        } else {
            mSetAccountDetailsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as setLayoutAccountDetailsPay, driven by the stored "pay_onshow" value.
     */
    public void setLayoutPayLogPay() {
        if (KcUserConfig.getDataString(mContext, "pay_onshow").equalsIgnoreCase("yes")) {
            mSetPayLogLayout.setVisibility(View.VISIBLE);
        } else {
            mSetPayLogLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs on each return to the screen, so the label follows the current login state. For
     * example, after a successful login it reads as switching accounts.
     */
    protected void onResume() {
        super.onResume();
        if (isLogin()) {
            mAccountTextView.setText("切换账号");
        } else {
            mAccountTextView.setText("登录账号");
        }

    }


}
