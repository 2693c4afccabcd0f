/*
 * Holds process-wide state and constants as public static fields with no accessors or locking:
 * JSON key names, server action codes, screen and network flags, contact lists and login values.
 * The only helper that changes state is appendJsonAction, which adds records to
 * allJsonArrayObject. convertDate compares a timestamp string with the current clock. getAlpha
 * picks an index letter for a name. phoneSubFooter11 trims a phone string to its last eleven
 * characters.
 */
package com.quadalor.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class Resource {

	public static final String RESULT				= "result";
	public static final String REASON				= "reason";
	public static final String MSG					= "msg";

	public static String  CREATE_CONTACT			= "添加联系人";
	public static String  ADD_CURRENT_CONTACT		= "添加到已有联系人";
	/**
	 * KcNoticeBroadcastReceiver appends the body of each msgcenter or tips message here.
	 */
	public static List<String> tips_List 			= new ArrayList<String>();


	public static boolean isConnectPush 			= false;


	/**
	 * These fields hold key names whose values are the same text as the field names.
	 */
	public static String     msg_id 				= "msg_id";
	public static String     display_type 			= "display_type";
	public static String     title 					= "title";
	public static String     content 				= "content";
	public static String     button_text 			= "button_text";
	public static String     redirect_type    		= "redirect_type";
	public static String     redirect_target 		= "redirect_target";

	public static JSONArray  sipAddrJsonArr			= new JSONArray();//sipaddr返回的UIDarray
	public static JSONArray  sipPortJsonArr			= new JSONArray();//sipaddr返回的CustomPortarry

	public static String SOCKET_HOST 		= "203.0.113.10";

	public static int  	 SOCKET_PORT 			= 8098;

	public static String CURRENT_USER_NUM_TCP 	= "";

	public static String dialPhoneNumber             = "";  //外呼电话


	public static String  ISREADSYSMSGID        		     = "ISREADSYSMSGID";  //系统公告msgid

	public static ArrayList<KcContactItem> CONTACTIONFOLIST  = new ArrayList<KcContactItem>();

	//备份通讯录
	public static String BACKUP_CONTACTS 					 = "BACKUP_CONTACTS";

	public static String UserDialSettingValue 				 = "UserDialSettingValue";//外呼权限 0 无权限 1 有权限

	public static List<KcContactItem> SEARCH_LIST 			 = new ArrayList<KcContactItem>();
	public static List<KcContactItem> SEARCH_LIST_Select	 = new ArrayList<KcContactItem>();



	public static String  model				 		 = "";
	public static String  relesase					 = "";

	public static String order_list					 = "";
	public static String uid_list					 = "";
	public static String uid_pwd					 = "";
	public static int    showOrderNum				 = 0;
    public static String legacyOrderId               = "";
    public static String legacyUid                   = "";
	public static String legacyPwd                   = "";
	//关闭下行自动添加号码到本地通讯录弹出对话框返回uid和pwd
	public static String return_UID_true                   = "";
	public static String return_PWD_true                   = "";
	public static String return_UID_false                  = "";
	public static String return_PWD_false                  = "";
	//关闭下行弹出对话框 注册流程中用到的uid pwd
	public static String return_UID_true_string                   = "";
	public static String return_PWD_true_string                   = "";
	public static String return_UID_false_string                  = "";
	public static String return_PWD_false_string                  = "";

	public static int    server_num					 = 0;
	/**
	 * Every appendJsonAction call adds one {A, T} object to this array.
	 */
	public static JSONArray allJsonArrayObject 		 = new JSONArray();
	public static List<KcContactItem> allContactsList= new ArrayList<KcContactItem>();
	public static List<String> allContactsPhone      = new ArrayList<String>();//用来筛选掉重复号码

	public static String sign_header			     = "";
	public static String sign_explain			     = "";
	public static String sign_mode                   = "";
	public static String contacts_type			     = "anto";

	public static int phonecalltype		             = 0; //用户选择拨打电话的方式   0 首选直播  1 首选云呼叫

	public final static String EXCEPTION          = "Exception";
	public final static String EXCEPTION_EPIPE    = "EPIPE";
	public static  String msgBodyId   = "1";

	public static boolean defaultWifi      = true;
	public static boolean defaultAPNIsCmwap = true;
	public static boolean is3Gwap 			= false;

	public static boolean bTest = false;

	public static final int DENSITY_LDPI 	= 0;
	public static final int DENSITY_MDPI	= 1;
	public static final int DENSITY_HDPI 	= 2;

	/**
	 * Holds one of the three DENSITY_ constants above and starts at DENSITY_HDPI.
	 */
	public static int screenDensity = DENSITY_HDPI;
	public static String mobilesid 	= "";
	public static int nDisplayWidth 	= 0;
	public static int nDisplayHeight	= 0;

	/**
	 * KcDataPack.writePack uses this as the RC4 key for bodies whose logId is LOG_ID_SOCKET.
	 */
	public static final String Tcp_key				=		"TCP_KEY_PLACEHOLDER";		//TCP加密的KEY
	public static int TEXT_SIZE_DEFAULT = 18;
	/**
	 * The large and small sizes stay 0 until something assigns them, unlike TEXT_SIZE_DEFAULT.
	 */
	public static int TEXT_SIZE_LARGE;
	public static int TEXT_SIZE_SMALL;
	public static boolean bWifiConnected = false;



	public static boolean isProxy = false;
	public static String proxyHost = "";
	public static int proxyPort = -1;



	public static String ICONVIPDATE		= "";

	public static final String PREFS_NAME1				= "REGISTER_TIMES_FILE";
	public static String loginmsg 				= "";
	public static String needshownotices 		= "yes";//判断是否需要每次弹出未读公告
	public static String update_info			= "";
	public static String RupdateUrl 			= ""; //下载呼保的URL
	public static String GnumberAddress 		= "";
	public static String SMSSERVICESPHONE		= "";
	public static String inComingPhoneNumber 	= "";

	public static String validity				= "";

	/**
	 * Integer action codes like these can be passed to appendJsonAction, which records the code
	 * under key A.
	 */
	public final static int action_1001		= 1001;//厂商登陆信息
	public final static int action_1002		= 1002;//EFL注册模式(免费)

	public final static int action_1011		= 1011;//验证号码
	public final static int action_1012		= 1012;//用户注册(包月定制)

	public final static int action_1021		= 1021;//注册成功余额告警一次

	public final static int action_1026 	= 1026;
	public final static int action_1027 	= 1027;
	public final static int action_1028 	= 1028;

	public final static int action_1041		= 1041;//通话计费时长

	public final static int action_1051		= 1051;//余额告警设置

	public final static int action_1061		= 1061;//获取开关设置
	public final static int action_1062		= 1062;//开关设置

	public final static int action_1071 	= 1071;//添加历史联系人
	public final static int action_1073 	= 1073;//获取历史联系人

	public final static int action_1081 	= 1081;//添加黑名单
	public final static int action_1083 	= 1083;//获取黑名单

	public final static int action_1091 	= 1091;//使用返回
	public final static int action_1093 	= 1093;//获取最后一通电话

	public final static int action_1101 	= 1101;//添加通讯录

	public final static int action_1111 	= 1111;//获取极信设置

	public final static int action_1121		= 1121;//添加vip通知
	public final static int action_1122		= 1122;//渠道VIP
	public final static int action_1123		= 1123; //直接领取VIP

	public final static int action_1134 	= 1134;


	public final static int action_1146	  	= 1146;//免费订购送VIP

	public final static int action_2003		= 2003;//签到
	public final static int action_2013		= 2013;//分享到微博

	public final static int action_2063		= 2063;
	public final static int action_2072		= 2072;//打开微信

	public final static int action_2084		= 2084;//TCP通道心跳
	public final static int action_2085		= 2085;//TCP数据统计上报

	public final static int action_2092		= 2092;

	public final static int action_2094		= 2094;//获取积分接口调整

	public final static int action_2102		= 2102;//获取积分详情

	public final static int action_2112		= 2112;

	public final static int action_2124		= 2124;

	public final static int action_2135		= 2135;

	public final static int action_2147		= 2147;

	/**
	 * Builds a two-key object, with A holding the action code and T the caller's start time, and
	 * appends it to allJsonArrayObject. For example, appendJsonAction(2084, t) adds
	 * {"A":2084,"T":t}. A JSONException is only printed, so that record is skipped and the call
	 * still returns normally.
	 */
	public  static void appendJsonAction(int action, long startTime)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("A", action);
			json.put("T", startTime);

			allJsonArrayObject.put(json);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}



	// 当前时间晚于 checktime 时返回 true
	@SuppressWarnings("deprecation")
	public static boolean convertDate(String checktime){
		Date d1=null;
		Date d2=null;
		// Both instants go through the same pattern, so milliseconds are dropped and never decide
		// the result.
		SimpleDateFormat   sdf   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Formatting the current time and parsing it back gives a Date with the same
			// one-second precision as checktime.
			String d=sdf.format(new Date(System.currentTimeMillis()));
			d1=sdf.parse(d);
			d2=sdf.parse(checktime);
		} catch (Exception e) {
			// checktime 格式不对时无从比较, 不算晚于
			return false;
		}
		// getYear returns the year minus 1900 and getMonth is zero-based. Both sides get the same
		// offset, so comparing the fields still orders the two times correctly.
		int y1=d1.getYear();
		int M1=d1.getMonth()+1;
		int day1=d1.getDate();
		int h1=d1.getHours();
		int m1=d1.getMinutes();
		int s1=d1.getSeconds();
		int y2=d2.getYear();
		int M2=d2.getMonth()+1;
		int day2=d2.getDate();
		int h2=d2.getHours();
		int m2=d2.getMinutes();
		int s2=d2.getSeconds();

		// Fields are compared from year down to second, and the first field that differs decides.
		// For example, if both times fall in the same minute, with now at second 30 and checktime
		// at second 15, every earlier field ties and the final test 30>15 returns true.
		if(y1>y2){
			return true;
		}
		else if(y1<y2){
			return false;
		}
		else
		{
			if(M1>M2){
				return true;
			}
			else if(M1<M2){
				return false;
			}
			else
			{
				if(day1>day2){
					return true;
				}
				else if(day1<day2){
					return false;
				}
				else
				{
					if(h1>h2){
						return true;
					}
					else if(h1<h2){
						return false;
					}
					else
					{
						if(m1>m2){
							return true;
						}
						else if(m1<m2){
							return false;
						}
						else
						{
							// Equal seconds return false, so a checktime of exactly now does not
							// count as passed.
							return s1>s2;
						}
					}
				}
			}
		}
	}


	/**
	 * Returns the upper-cased first non-blank character when it is an ASCII letter, and "#"
	 * otherwise, including for null or blank input. For example, " bob" gives "B", "9lives" gives
	 * "#", and a name starting with a Chinese character gives "#".
	 */
	public static String getAlpha(String str) {
		if (str == null) {
			return "#";
		}
		if (str.trim().length() == 0) {
			return "#";
		}
		// trim has already removed leading whitespace and control characters, so this is the first
		// visible character.
		char c = str.trim().substring(0, 1).charAt(0);

		// The pattern is tested against a one-character string, so it acts as a single
		// ASCII-letter check and the + never matters.
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		}
		return "#";
	}

	/**
	 * Returns null for null input. Otherwise it removes every hyphen and keeps only the last 11
	 * characters, and shorter strings pass through unchanged. For example, "+86-123-4567-8901"
	 * becomes "+8612345678901", which is 14 long, and then "12345678901".
	 */
	public static String phoneSubFooter11(String phoneStr) {
		String tempPhone = phoneStr;
		if (tempPhone == null) {
			return null;
		}
		tempPhone = tempPhone.replace("-", "");
		int length = tempPhone.length();
		// Spaces, plus signs and other separators are not removed and count toward the 11.
		if (length > 11) {
			tempPhone = tempPhone.substring(length - 11);
		}

		return tempPhone;
	}

	public static String PREFS_NAME_FAVOURABLE_INFO = "PREFS_FAVOURABLE_INFO";
	public static String PREFS_NAME_PAY_INFO = "PREFS_PAY_INFO";
}
