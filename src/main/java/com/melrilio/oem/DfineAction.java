/*
 * Holds the app-wide constants that other classes share: broadcast action strings that pair
 * senders with receivers, key names, drawable resource IDs, fixed request values and a default
 * error reply. The static final String fields are compile-time constants, so the compiler copies
 * their values into every class that uses them, and changing one means rebuilding those classes
 * too. The fields from cpcswitch onward are non-final static fields: there is one shared copy per
 * process, any class can reassign it at runtime, and it starts again from the initial value here
 * when the process restarts.
 */
package com.melrilio.oem;

import com.velrilin.R;

/**
 * 全局ACTION定义
 * 
 */
public class DfineAction {

	/**
	 * A broadcast reaches a receiver only when the action strings are exactly equal, so the sender
	 * and the intent filter should both refer to the constant rather than to a copy of its text.
	 */
	public static final String ActionFirstBind = "com.melrilio.oem.action.firstbind"; // 第一次登录账号绑定广播

	public static final String ACTION_TABHOST = "com.velrilin.tabhost";
	public static final String ACTION_SHOW_CALLLOG = "com.velrilin.show.calllog";
	public static final String KC_ACTION_LOCALPUSH_ALARM = "android.alarm.localpush.action.velrilin.oem";

	// 通知图标
	public static final int ACTION_NEWS_GETDRAWABLEVALUE = R.drawable.kc_news;
	//刷新listview通知
	public static final String REFERSHLISTACTION = "com.velrilin.refreshlistaction";
	//加载联系人列表
	public static final String CURRENT_LOGD_CONTACTLISTACTION = "com.velrilin.currentloadcontentlistaction";

	public static final String ACTION_SHOW_DIALOG = "android.intent.action.velrilin.dialogactivity";
	public static final String ACTION_SHOW_NOTICEACTIVITY = "android.intent.action.velrilin.noticeactivity";

	public static final String ACTION_SHOW_NOTICE = "com.velrilin.shownotice";

	public static final String ACTION_UPMOP = "com.velrilin.upmop";

	public static final String ACTION_SENDSUCCESSREGITMSG = "com.velrilin.sendmsg";// 注册成功
	public static final String ACTION_DIAL_CALL = "com.melrilio.dial.call";
	public static final String ACTION_DIAL_BroadcastReceiver = "com.melrilio.dial.call.BroadcastReceiver";

	public static final String ACTION_UPDATETIPSCONTENT = "com.melrilio.updatetipscontent";
	public static final String ACTION_LOAD_NOTICE = "com.velrilin.loadnotice";

	// 充值信息广播
	public static final String ACTION_RECHARGE_INFO = "com.velrilin.rechargeinfo";
	public static final String ACTION_UPDATEPAYINFO = "com.velrilin.payinfoupdate";
	//应用图标
	public static final int ACTION_ICON_GETDRAWABLEVALUE = R.drawable.icon;
	
	public static final String ACTION_REGSENDMONEY = "com.melrilio.regsendmoeny";
	// 注册次数
	public static final String REGISTER_TIMES = "melrilio_register_times";
	// 统计
	public static final String REGISTER_DAY = "melrilio_register_on_which_day";
	// 电信编码
	public static final String REGISTER_SID = "melrilio_register_on_sid";

	/**
	 * 监听用户点击的事件
	 */
	public static final String ACTION_MONITOR_THE_USER_CLICKS = "com.velrilin.count.action";

	/**
	 * Despite the ACTION_ prefix, its value is an underscore name like the REGISTER_ keys above,
	 * not a dotted action string.
	 */
	public static final String ACTION_PHONE_REG = "melrilio_phone_number_register"; // 是否自动获取SIM卡号码的标识

	/**
	 * 更新首页新通知 提示数量的广播
	 */
	public static final String ACTION_UPDATENOTICENUM = "com.velrilin.updatenoticenum";
	public static final String orderListReason_action = "com.velrilin.succeed_getorderlist";

	public static final String key = "YOUR_KEY";
	public static final String new_key = "YOUR_NEW_KEY";
	public static final String brandid = "sky";
	public static final String pv = "android";

	public static final String WAPURI = "http://wap.netcall.example";

	// 请求不到数据时的默认返回结果
	public static final String defaultResult = "{\"result\":-99,\"reason\":\"服务器异常,请稍后再试!\"}";

	public static boolean cpcswitch = false;
	// =====使用这个打开页面进行充值套餐加载
	public static boolean isLoadRrechargePackage = true;

	public static boolean directphone = false;// 直连

	/**
	 * Both the array reference and its elements can be changed, and a change made by any class is
	 * seen by every later reader in the process.
	 */
	public static int[] rechargePaytpye = { 8, 10, 12 };

	public static String uri_prefix = "http://mobilephone.netcall.example:2011";
	public static String v = "2.5.1";
	public static String invite = "2";
	public static String partner = "l";
	public static String product = "SKY";

	/**
	 * Holds the same text as WEIBO_SHARE_CONTENT, but the two are separate fields, so editing one
	 * leaves the other unchanged.
	 */
	public static String InviteFriendInfo = "Hi,我在用SKY网络电话,软件是免费的!国内通话低至4分,推荐你也来试试!http://wap.netcall.example";

	/*
	 * 应用名字提示
	 */
	public static String app_hint = "SKY提示";
	/*
	 * 区分是否是自动注册用户
	 */
	public static String AUTO_REG_MARK = "y";// 默认设为y
	/*
	 * 归属地查询
	 */
	public static String phoneNumberUrl = "http://wap.numlookup.example/location/PhoneNumberQuery.dat";

	// 当前没有网络的提示
	public static String NETWORK_INVISIBLE = "当前网络不可以用，请检查网络!";

	public static String goMainAction = "android.intent.action.velrilin";

	// 分享微博内容
	public static String WEIBO_SHARE_CONTENT = "Hi,我在用SKY网络电话,软件是免费的!国内通话低至4分,推荐你也来试试!http://wap.netcall.example";

	/**
	 * ContentProvider的authority
	 */
	public static String projectAUTHORITY = "com.velrilin.provider.customprovider";

}
