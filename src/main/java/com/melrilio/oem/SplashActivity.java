/*
 * A launch screen that sets up logging, the HTTP prefix and stored settings from the bundled
 * config.properties, then sends the user on. It goes to the login screen, dials a number, shows
 * the welcome screen or opens the main screen. The main screen opens later: unRgisterGO and
 * showKC2011 post a delayed GOTO_KCMAIN message, and handleBaseMessage then starts KC2011 with the
 * saved link. link must therefore be set in onCreate before that message runs. None of this
 * happens unless the package name is one of the two checked values.
 */
package com.melrilio.oem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Window;
import android.widget.ViewFlipper;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.msg.KcLocalPush;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.sildingscreen.KcWelcomeNewLoginActivity;
import com.melrilio.oem.sildingscreen.KcWelcomeNewMainActivity;
import com.velrilin.R;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class SplashActivity extends KcBaseLibActivity {

	private final static String TAG = "SplashActivity";
	/**
	 * Message codes read in handleBaseMessage: PAGEVIEWEND leads to the welcome screen and
	 * GOTO_KCMAIN to KC2011.
	 */
	private final int PAGEVIEWEND = 0;
	private final int GOTO_KCMAIN = 1;
	private ViewFlipper mFlipper;
	/**
	 * The "messagelink" extra from the launching intent, read in onCreate and passed to KC2011
	 * only when it is not empty.
	 */
	private String link;
	/**
	 * Filled from config.properties before initBaseDfineData saves it as "moregister_switch"; if
	 * the asset can't be read, the empty default is what gets saved.
	 */
	private String moRegister = "";
	/**
	 * When false, onCreate turns off CustomLog output.
	 */
	public final static boolean DEBUG = false;

	@Override
	protected void handleBaseMessage(Message msg) {
		super.handleBaseMessage(msg);
		switch (msg.what) {
		case PAGEVIEWEND:
			dispatcherAty();
			break;
		case GOTO_KCMAIN:
			Intent mainIntent = new Intent();
			mainIntent.setClass(mContext, KC2011.class);
			mainIntent.putExtra("isNormalFlow", false);
			if (link != null && link.length() > 0) {
				mainIntent.putExtra("messagelink", link);
			}
			startActivity(mainIntent);
			// Finishing removes the splash screen from the back stack, so Back from KC2011 does
			// not return here.
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Used for unregistered users with no message link, and for the PAGEVIEWEND message.
	 */
	public void dispatcherAty() {
		Intent intent = new Intent();
		intent.setClass(this, KcWelcomeNewMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * onCreate calls this only while the "ShortCut" setting is true and clears that setting right
	 * after, so it runs once per set of stored data.
	 */
	public void createDeskShortCut() {
		CustomLog.i("coder", "------createShortCut--------");

		// 创建快捷方式的Intent
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutIntent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				getString(R.string.app_name_program));

		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(
				getApplicationContext(), R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The shortcut opens this activity as a MAIN/LAUNCHER entry, so a tap goes through the
		// same onCreate routing.
		Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutIntent);
	}

	/**
	 * Returns "" when versionName is null or empty, or when the lookup throws (the error is
	 * logged). onCreate compares the result with the stored "DfineV" value to spot an install over
	 * an older version.
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			CustomLog.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		String pachageName = getApplication().getPackageName();
		// For any other package name, onCreate does nothing beyond the base setup above.
		if (pachageName.equals("com.melrilio.oem")
				|| pachageName.equals("com.velrilin")) {
			if (!DEBUG) {
				CustomLog.setPrintlog(false);
			}
			KcApplication.getInstance().addActivity(this);

			KcHttpTools.getInstance(mContext).setUri_prefix(
					DfineAction.uri_prefix);
			// Three cases. A stored version that is not empty and differs from the current one
			// (for example "2.0" against "2.1") sets ISUPGRADE. An empty stored version may start
			// the local push alarm. A matching version does neither.
			if (!KcUserConfig.getDataString(mContext, "DfineV").equals("")
					&& !KcUserConfig.getDataString(mContext, "DfineV").equals(
							SplashActivity.getAppVersionName(mContext))) {
				CustomLog.i(TAG, "覆盖安装");
				KcUserConfig
						.setData(mContext, "ISUPGRADE", true);
			} else if (KcUserConfig.getDataString(mContext, "DfineV").equals("")) {
				// The alarm action string is stored before startT1Alarm, and only when
				// isStartLocalPush returns true.
				if (KcLocalPush.isStartLocalPush(mContext, "sky",
						"YOUR_API_KEY")) {
					KcUserConfig
							.setData(
									mContext,
									"jkey_action_localpush_alarm",
									"android.alarm.localpush.action.velrilin.oem");
					KcLocalPush.getInstance().startT1Alarm(mContext);
				}
			}
			try {
				// Missing keys fall back to defaults: "inviete" to "5", "moRegister" to "yes" and
				// "cpcswitch" to "no" (which means false). If opening or loading fails, the
				// DfineAction fields keep whatever values they had.
				Properties properties = new Properties();
				InputStream config = getAssets().open("config.properties");
				properties.load(config);
				config.close();

				DfineAction.invite = properties.getProperty("inviete", "5");
				// Set here so initBaseDfineData can save it as "DfineV".
				DfineAction.v = SplashActivity.getAppVersionName(mContext);
				/**
				 * yes:开   no:关
				 */
				moRegister = properties.getProperty("moRegister", "yes");
				String temp = properties.getProperty("cpcswitch", "no");
				if ("yes".equals(temp)) {
					DfineAction.cpcswitch = true;
				} else {
					DfineAction.cpcswitch = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Must run after the properties block, because it copies DfineAction.invite,
			// DfineAction.v and moRegister.
			initBaseDfineData();
			/**
			 * 刚进入软件初始化一下手机中的一些访问点
			 */
			new KcTestAccessPoint(mContext).start();
			String data = KcUserConfig
					.getDataString(this, "InstallTime");
			// The install date is written only when nothing is stored yet, as a yyyy-MM-dd day, so
			// later launches keep the first date.
			if (data == null || data.equals("")) {
				Date curDate = new Date(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				data = format.format(curDate);
				KcUserConfig.setData(this, "InstallTime",
						data);
			}
			if (KcUserConfig
					.getDataBoolean(mContext, "ShortCut", true)) {
				createDeskShortCut();
				KcUserConfig.setData(mContext, "ShortCut", false);
			}
			// 从服务器加载短信信息
			KcUtil.startLoadSm(mContext);
			// 退出程序标记为false
			KcUserConfig.setData(mContext,
					"kcexitProgram", false);
			/**
			 * 是否退出时需要显示按钮
			 */
			boolean isLogoutButton = KcUserConfig.getDataBoolean(mContext,
					KcUserConfig.JKEY_ISLOGOUTBUTTON, false);
			// The logout-button flag overrides every other route: go to the login screen and skip
			// the routing below.
			if (isLogoutButton) {
				Intent intent = new Intent(mContext,
						KcWelcomeNewLoginActivity.class);
				startActivity(intent);
				finish();
				return;
			}

			Intent intent = getIntent();
			String action = intent.getAction();
			CustomLog.i(TAG, "action:" + action);

			// 支持快捷方式直接拨打的功能
			String callnumber = intent.getStringExtra("SHORTCUTCALLNUMBER");
			// Shortcut-call extras are checked before the intent data and the message link: dial,
			// then close.
			if (callnumber != null && !"".equals(callnumber)) {
				String callname = intent.getStringExtra("SHORTCUTCALLNAME");
				String locaname = intent.getStringExtra("SHORTCUTCALLLOCAL");
				KcCommStaticFunction.callNumber(callname, callnumber, locaname,
						mContext);
				finish();
				return;
			}

			Uri rui = intent.getData();
			CustomLog.i(TAG, "uri:" + rui);

			// Example: "tel:%2B86123%2045" becomes "tel:12345" after the three removals, and
			// substring(4) drops the four-character scheme to give "12345". "%2B86" is removed
			// before "%2B", so the country code goes along with the plus sign.
			if ((rui != null)) {
				String str = rui.toString();
				// 去掉空格和+86
				String result = str.replaceAll("%20", "");
				result = result.replaceAll("%2B86", "");
				result = result.replaceAll("%2B", "");
				CustomLog.i(TAG, "格式化电话号码:" + result);
				result = result.substring(4);
				CustomLog.i(TAG, "格式化电话号码:" + result);
				// If any other percent-escape is left, nothing is dialled and the normal routing
				// below runs.
				if (result.indexOf("%") == -1) {
					KcCommStaticFunction.callNumber("", result, "", mContext);
					finish();
					return;
				}
			}

			link = intent.getStringExtra("messagelink");

			// Auto-registration starts unless cpcswitch is on and "recordinstall" is still true.
			// Either way, a message link leads to the delayed main screen, and no link leads to
			// the welcome screen.
			if (!KcUserConfig.checkHasAccount(mContext)) {
				if (!DfineAction.cpcswitch
						|| !KcUserConfig.getDataBoolean(mContext,
								"recordinstall", true)) {
					// 注册之前,看看有没有注册过---通过校验接口得知是否注册过或者上次是否注册成功过。
					KcCoreService.StartAutoRegister(mContext);
				}
				// 免注册
				if (link != null && link.length() > 0) {
					unRgisterGO();
				} else {
					dispatcherAty();
				}
			} else {
				/**
				 * 已经注册过 客户端自主免注册
				 */
				unRgisterGO();
				// 下载商品货单
				KcCoreService.loadCofigInfo("goods_cfg", "term_conf",
						"com.eliao.action.term_conf_goods_cfg", mContext);
				// 商品的默认短信模版
				KcCoreService.loadCofigInfo("template_config", "appserver",
						"com.eliao.action.appserver_template_config", mContext);
				// 下载服务配置
				KcCoreService.loadCofigInfo("service_config", "appserver",
						"com.eliao.action.appserver_service_config", mContext);
				// 下载签到配置
				KcCoreService.loadCofigInfo("checkin_config", "appserver",
						"com.eliao.action.appserver_checkin_config", mContext);
			}
		}
	}

	/**
	 * Reads config.properties again. "displaysplash" set to "yes" shows the splashregister layout
	 * and waits 1000 ms. Any other value, or a failure to read, waits 100 ms with no layout set.
	 */
	public void unRgisterGO() {
		try {
			Properties properties = new Properties();
			InputStream config = getAssets().open("config.properties");
			properties.load(config);
			config.close();
			/**
			 * yes:开   no:关
			 */
			String displaySplash = properties.getProperty("displaysplash", "no");
			// 看是否显示 自注册和商品的loading 界面
			if ("yes".equals(displaySplash)) {
				setContentView(R.layout.splashregister);
				showKC2011(1000);
			} else {
				showKC2011(100);
			}
		} catch (Exception e) {
			e.printStackTrace();
			showKC2011(100);
		}
	}

	/**
	 * Writes constants, action strings and DfineAction values into the private "PREFS_KC2011"
	 * store in one batch, so other components can read them under the "Dfine…" keys.
	 */
	private void initBaseDfineData() {
		// Restore preferences
		SharedPreferences settings = mContext.getSharedPreferences(
				"PREFS_KC2011", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DfineAUTOREGMARK",
				DfineAction.AUTO_REG_MARK);
		editor.putString("DfineProjectAUTHORITY",
				DfineAction.projectAUTHORITY);
		editor.putString("DfineV", DfineAction.v);
		editor.putString("DfinePv",
				"android");
		editor.putString("DfineBrandid", "sky");
		editor.putString("DfineKey", "YOUR_API_KEY");
		editor.putString("DfineNewKey", "YOUR_NEW_API_KEY");
		editor.putBoolean("DfineDirectPhone",
				DfineAction.directphone);
		// A JSON body with result -99 and a server-error message, saved as the default response.
		editor.putString("DfineDefaultResult",
				"{\"result\":-99,\"reason\":\"服务器异常,请稍后再试!\"}");
		editor.putString("DfineWAPURI", "http://wap.dialer.example");

		editor
				.putString(
						"DfineCURRENT_LOGD_CONTACTLISTACTION",
						"com.velrilin.currentloadcontentlistaction");
		editor.putString("DfineREFERSHLISTACTION",
				"com.velrilin.refreshlistaction");
		editor.putString("DfinePhoneNumberUrl",
				DfineAction.phoneNumberUrl);
		editor.putString("DfineACTION_SHOW_CALLLOG",
				"com.velrilin.show.calllog");

		editor.putString("DfineInvite",
				DfineAction.invite);
		editor.putString("DfineProduct",
				DfineAction.product);
		editor.putString("DfineGoMainAction",
				DfineAction.goMainAction);
		editor.putString("DfineACTION_SENDSUCCESSREGITMSG",
				"com.velrilin.sendmsg");
		editor.putString("DfineACTION_RECHARGE_INFO",
				"com.velrilin.rechargeinfo");
		editor.putString("DfineSHOWDIALOG",
				"android.intent.action.velrilin.dialogactivity");
		editor.putString("DfineACTION_SHOW_NOTICE",
				"com.velrilin.shownotice");
		editor.putString("DfineACTION_LOAD_NOTICE",
				"com.velrilin.loadnotice");
		editor.putString("DfineSHOWNOTICEACTIVITY",
				"android.intent.action.velrilin.noticeactivity");

		editor
				.putBoolean("DfineIsLoadRrechargePackage",
						DfineAction.isLoadRrechargePackage);
		editor.putString("DfineACTION_UPDATENOTICENUM",
				"com.velrilin.updatenoticenum");
		editor.putString("regsendmoney",
				"com.melrilio.regsendmoeny");
		editor.putString(
				"DfineACTION_UPDATETIPSCONTENT",
				"com.melrilio.updatetipscontent");

		// Resource ids can change between builds; because they are rewritten on every launch, the
		// stored ints match the running build.
		editor.putInt("action_icon_drawablevalue",
				R.drawable.icon);
		editor.putInt("action_news_drawablevalue",
				R.drawable.kc_news);

		editor.putString("moregister_switch", moRegister);
		// Commit the edits!
		editor.commit();
	}

	/**
	 * Passes the bundle's extras to KcCoreService through startService.
	 */
	public void backupContacts(Bundle bundle) {
		Intent intent = new Intent(mContext, KcCoreService.class);
		intent.putExtras(bundle);
		startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The only place that posts GOTO_KCMAIN; tm is the delay in milliseconds, 100 or 1000 from
	 * unRgisterGO.
	 */
	public void showKC2011(int tm) {
		mBaseHandler.sendEmptyMessageDelayed(GOTO_KCMAIN, tm);
	}

	/**
	 * Jumps to the child at index viewid. Flipping is started and stopped around the jump, so the
	 * flipper is left stopped.
	 */
	public void SetFlipperView(int viewid) {
		mFlipper.startFlipping();
		mFlipper.setDisplayedChild(viewid);
		mFlipper.stopFlipping();
	}
}
