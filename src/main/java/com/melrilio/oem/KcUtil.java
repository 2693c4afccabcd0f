/*
 * Static helpers for phone-number checks and clean-up, two small preference stores for favourable
 * and pay text, dialog builders, highlight markup for search results, relative time labels, and a
 * link-code dispatcher that switches tabs on KC2011 or opens screens. The network-facing helpers
 * do not do the work themselves. They either pack a Bundle with an "action" string and pass it to
 * KcCoreService through startService, or call KcCoreService.sendRequest. startLoadSm chains
 * several of them on a worker thread after contacts are loaded.
 */
package com.melrilio.oem;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcLocalNameFinder;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.melrilio.oem.commonlyused.KcCommStaticFunction;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.service.KcBakContactActivity;
import com.melrilio.oem.service.KcCallDisplayActivity;
import com.melrilio.oem.service.KcCustomerServiceActivity;
import com.melrilio.oem.service.KcFavourableActivity;
import com.melrilio.oem.service.KcFindPwdActivity;
import com.melrilio.oem.service.KcLoginActivity;
import com.melrilio.oem.service.KcNoticeMsgActivity;
import com.melrilio.oem.service.KcRebindActivity;
import com.melrilio.oem.service.KcRegisterActivity;
import com.melrilio.oem.service.KcSearchBalanceActivity;
import com.melrilio.oem.service.KcSettingActivity;
import com.melrilio.oem.service.KcSigninFirstActivity;
import com.melrilio.oem.service.KcUpdatePwdActivity;
import com.melrilio.oem.service.KcUpgradeActivity;
import com.melrilio.oem.sildingscreen.KcWelcomeNewMainActivity;
import com.melrilio.oem.weibo.WeiboActivity;
import com.velrilin.R;

import it.sauronsoftware.base64.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All members are static and there is no per-instance state; _id_map and title_info are mutable
 * statics shared by every caller in the process.
 */
public class KcUtil {
	public final static String TAG = "KcUtil";
	/**
	 * String.matches must cover the whole string, so this accepts only strings made entirely of
	 * ASCII digits; validate rules out the empty string first.
	 */
	private static String REG_EXP = "[0-9]*";
	/**
	 * Parsed once at class load from the string form of the platform API level; for example "8"
	 * becomes 8.
	 */
	public static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	public static Map<String, String> _id_map = new HashMap<String, String>();
	public static boolean title_info = false;
	
	/**
	 * Returns tempStr unchanged when validate accepts it, otherwise null; mContext is not read.
	 * For example "13800000000" comes back as is, while "138-0000" or a 25-digit string gives
	 * null.
	 */
	public static String getValidPhoneNumber(Context mContext , String tempStr) {
		CustomLog.i(TAG, "Entering KcUtil.getValidPhoneNumber(Context context,String tempStr)...");
		boolean tempflag = validate(tempStr);
		if (tempflag) {
			return tempStr;
		} else {
			return null;
		}
	}
	/**
	 * Rejects the empty string and anything longer than 24 characters before the digit-only test.
	 * A null number throws NullPointerException at the length check.
	 */
	private static boolean validate(String number) {
		boolean valid = false;
		if ("".equals(number)) {
			valid = false;
		} else if (number.length() > 24) {
			valid = false;
		} else {
			valid = number.matches(REG_EXP);
		}
		return valid;
	}
	
	/**
	 * 获取SIM卡的电话号码
	 * @param mContext
	 * @return
	 */
	public static String getPhoneNumber(Context mContext) {
		// getLine1Number can return null or an empty string when the SIM does not expose the
		// number, so callers must handle both.
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  
		return tm.getLine1Number();
	}

	/**
	 * 删除优惠信息
	 * @param mContext
	 */
	public static void removeFavourableInfo(Context mContext) {
		CustomLog.i(TAG, "Entering UserInfo.removeFavourableInfo()...");
		// Favourable and pay info live in separate preference files under the same "content" key,
		// so each remover clears only its own file.
		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("content");
		// commit writes synchronously before returning, so a following getFavourableInfo already
		// sees the removal.
		editor.commit();
	}

	/**
	 * 保存优惠信息
	 * @param mContext
	 */
	public static void saveFavourableInfo(Context mContext, String content) {
		CustomLog.i(TAG, "Entering UserInfo.saveFavourableInfo(Context context, String content)...");
		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("content", content);
		editor.commit();
	}

	/**
	 * 获取优惠信息
	 * @param mContext
	 * @return
	 */
	public static String getFavourableInfo(Context mContext) {
		CustomLog.i(TAG, "Entering KcUtil.getFavourableInfo(Context context)...");

		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_FAVOURABLE_INFO, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when nothing has been saved or after
		// removeFavourableInfo.
		return settings.getString("content", "");
	}

	/**
	 * 删除支付信息
	 * @param mContext
	 */
	public static void removePayInfo(Context mContext) {
		CustomLog.i(TAG, "Entering KcUtil.removePayInfo(Context mContext)...");
		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("content");
		editor.commit();
	}
	
	/**
	 * 保存支付信息
	 * @param mContext
	 */
	public static void savePayInfo(Context mContext, String content) {
		CustomLog.i(TAG, "Entering UserInfo.savePayInfo(Context mContext, String string)...");
		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("content", content);
		editor.commit();
	}
	
	/**
	 * 获取支付信息
	 * @param mContext
	 * @return
	 */
	public static String getPayInfo(Context mContext) {
		CustomLog.i(TAG, "Entering KcUtil.getFavourableInfo(Context context)...");

		SharedPreferences settings = mContext.getSharedPreferences(Resource.PREFS_NAME_PAY_INFO, Context.MODE_PRIVATE);
		// Same default as getFavourableInfo: an empty string when no pay info is stored.
		return settings.getString("content", "");
	}
	
	/**
	 * query the system database to load the call log
	 * @param mContext
	 * @param timestamp only calls after this time are returned
	 * @return
	 */
	public static Cursor getCallLogCursor(Context mContext, long timestamp) {
		ContentResolver cr = mContext.getContentResolver();
		// The comparison is strictly greater, so a call stamped exactly at timestamp is excluded,
		// and rows come back oldest first. The caller owns the returned cursor and must close it;
		// the query may also return null.
		return cr.query(CallLog.Calls.CONTENT_URI, null, "date>?",
				new String[] { String.valueOf(timestamp) }, "date");
	}

	/**
	 * 显示常规对话框，(左按钮为“确定”，右按钮为“取消”)
	 * @param titleResId
	 * @param message
	 * @param mContext
	 */
	public static void showMessageDialog(int titleResId, String message, int dialogId, 
			DialogInterface.OnClickListener okBtmListener, 
			DialogInterface.OnClickListener cancelBtnListener,
			Context mContext) {
		// This variant ignores dialogId and has no try block, so a bad titleResId throws to the
		// caller.
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(mContext.getResources().getString(titleResId));
		builder.setMessage(message);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消", cancelBtnListener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示常规对话框，(自定义左右按钮）
	 * @param titleResId
	 * @param message
	 * @param mContext
	 */
	public static void showMessageDialog(int titleResId, String message, int dialogId, 
			DialogInterface.OnClickListener okBtmListener, 
			DialogInterface.OnClickListener cancelBtnListener
			, Context mContext, String okbutton,String cancelButton) {
		// Any exception while building or showing the dialog is printed and swallowed, so the
		// caller gets no sign that nothing appeared.
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(titleResId));
			builder.setMessage(message);
			builder.setPositiveButton(okbutton, okBtmListener);
			builder.setNegativeButton(cancelButton, cancelBtnListener);
			CustomDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示常规对话框，(自定义左按钮，无右按钮）
	 * @param titleResId
	 * @param message
	 * @param mContext
	 */
	public static void showMessageDialog(int titleResId, String message, int dialogId, 
			DialogInterface.OnClickListener okBtmListener , Context mContext,String okbutton, DialogInterface.OnCancelListener onCancelListener) {
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setTitle(mContext.getResources().getString(titleResId));
			builder.setMessage(message);
			builder.setPositiveButton(okbutton, okBtmListener);
			builder.setOnCancelListener(onCancelListener);
			CustomDialog dialog = builder.create();
			// Only this single-button variant passes dialogId on to the dialog; the other two
			// accept it but never use it.
			dialog.setDialogId(dialogId);
			dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param sub
	 * @param py
	 * @param input 关键字
	 * @param pyToNumber 拼音序列
	 * @param index
	 */
	public static Spanned formatHtml(String sub, String py, String input, String pyToNumber, int index) {
		// Returns null whenever the chosen branch throws or index is outside 0 to 3, so callers
		// must be ready for a null Spanned.
		Spanned spanned  =null;

	    char[] chars;
	    String newString = null;
	    switch (index) {
	        case 0:
	        case 1:
	        	try {
	        		// Finds the keyword in the digit sequence and takes the same span out of sub.
	        		// If input is absent, i is -1, substring throws, and the method returns null.
	        		int i = pyToNumber.indexOf(input);
	        		newString = sub.substring(i, i + input.length());
	        		
	        		chars = newString.toCharArray();
	        	    int c = 0;
	        	    
	        	    StringBuffer sbf = new StringBuffer();
	        	    // Walks py once and highlights each character that matches the next unmatched
	        	    // character of newString, in order. Example: sub and py "zhangsan", pyToNumber
	        	    // "94264726", input "426": i is 2 and newString is "ang". The a, n, g at
	        	    // positions 2 to 4 are bolded; the later a and n are not, because c has
	        	    // already reached 3.
	        	    char[] pyChar = py.toCharArray();
	        	    for (int n = 0; n < py.length(); n++) {
	        	        if (c < chars.length && pyChar[n] == chars[c]) {
	        	            c++;
	        	            sbf.append("<b><font color=#32b7e8>" + pyChar[n] + "</font></b>");
	        	        } else {
	        	            sbf.append(pyChar[n]);
	        	        }
	        	    }
	
	        	    spanned = Html.fromHtml(sbf.toString());
	        	} catch (Exception e) {
	        	}
	
	        	break;
	        case 2:
	            try {
	                StringBuffer regxString = new StringBuffer();
	                try {
	                    // Turns each typed digit into a character class taken from
	                    // KcSearchSql.array. The index is the digit's code minus 50, so '2' maps
	                    // to 0 and '9' to 7.
	                    for (int j = 0; j < input.length(); j++) {
	                        char digit = input.charAt(j);
	                        // A digit such as '0' or '1' gives a negative index. The exception
	                        // ends the loop, and the classes built so far are still used.
	                        int keyIndex = digit - 50;
	                        regxString.append("[" + KcSearchSql.array[keyIndex] + "]");
	                    }
	                } catch (Exception e) {
	                }
	
	                // Only the first run of characters matching the classes is wrapped; with no
	                // match the text passes through unchanged. An empty input gives the pattern
	                // "()", which matches an empty span at the start and inserts empty tags.
	                spanned = Html.fromHtml(sub.replaceFirst("(" + regxString + ")",
	                        "<b><font color=#32b7e8>$1</font></b>"));
	            } catch (Exception e) {
	            }
	
	            break;
	        case 3:
	            try {
	                // Pattern.quote makes the keyword a literal, so characters like '+' or '.' do
	                // not act as regex syntax. Only the first occurrence is coloured and, unlike
	                // the other cases, it is not bolded.
	                spanned = Html.fromHtml(sub.replaceFirst("(" + Pattern.quote(input) + ")",
	                        "<font color=#32b7e8>$1</font>"));
	            } catch (Exception e) {
	            }
	
	            break;
	        default:
	        	break;
	    }
	    return spanned;
	}
	
	
	/**
	 * 判断号码类型：固话/手机号码/无效号码
	 * @param num  号码
	 */
	public static String isFixedPhone(String num){
		// Returns one of three marker strings rather than a boolean. A null num throws at the
		// replace call.
		String finalNumber = "";
		// Dashes and plus signs are dropped first, so "+86-010..." and "86010..." normalise alike;
		// spaces are kept.
		String oldString = num.replace("-", "").replace("+", "");
		// Any leading "86" is removed even when it is not a country prefix; for example "8612345"
		// becomes "12345".
		if(oldString.matches("^86.*")) {
			oldString = oldString.substring("86".length());
		}
		// Each alternative is five characters long, so dropping the length of "12593" strips
		// whichever of the four prefixes matched.
		if(oldString.matches("^12593.*|17951.*|17909.*|17911.*")){
			oldString = oldString.substring("12593".length());
		}
		// A digits-only number starting with 0 is a landline candidate. Example: "+86-01012345678"
		// reduces to "01012345678", which has 11 digits, so the result is is_phone_number.
		if (oldString.matches("^(0){1}[0-9]*$")) {
			if (oldString.matches("[0-9]{8,12}")) {
				CustomLog.v(TAG, "isFixedPhone5");
				finalNumber = "is_phone_number";
			} else {
				// Shorter or longer 0-prefixed numbers are still accepted when
				// KcLocalNameFinder.isITT returns true.
				if(!KcLocalNameFinder.isITT(oldString)){
					CustomLog.v(TAG, "isFixedPhone6");
					finalNumber = "invalid_phone_number";
				}else{
					finalNumber = "is_phone_number";
				}
			}
		}else {
			CustomLog.v(TAG, "isFixedPhone7");
			// Everything else, including strings with letters, is judged on length alone:
			// "13800000000" is a mobile number, while "12345" and an empty string are invalid.
			if(oldString.length() >= 9){
				finalNumber = "is_mobile_phone_number";
			}else{
				finalNumber = "invalid_phone_number";
			}
		}
		return finalNumber;
	}
	
	/**
	 * 格式化电话号码
	 * @param num  号码
	 */
	public static String formatFreeCallNum(String num){
		// Returns the cleaned number, or null when it is rejected. It strips the same prefixes as
		// isFixedPhone but applies stricter rules to 0- and 1-prefixed numbers.
		String finalNumber = "";
		String oldString = num.replace("-", "").replace("+", "");
		// Length is checked after dashes and plus signs are removed but before the prefixes are,
		// so "86" alone returns null while "861" goes on as "1" and is rejected later.
		if(oldString.length() < 3){
			return null;
		}
		if(oldString.matches("^86.*")){
			oldString = oldString.substring("86".length());
		}
		if(oldString.matches("^12593.*|17951.*|17909.*|17911.*")){
			oldString = oldString.substring("12593".length());
		}
		// Only a 0 followed by digits 1 to 9 enters this branch: "02112345678" has 11 digits and
		// is returned, while "0211" is too short and gives null. A 0-prefixed number with another
		// 0 inside, such as "01012345678", skips this branch and is returned unchanged by the
		// final else.
		if(oldString.matches("^(0){1}[1-9]*$")){
			if(oldString.matches("[0-9]{8,12}")){
				finalNumber = oldString;
				CustomLog.v("numformat", "match 0****"+oldString);
			}else{
				CustomLog.v("numformat", "not macth 0****"+oldString);
				finalNumber = null;
			}
		}else if(oldString.startsWith("1")){
			// Numbers starting with 13, 14, 15 or 18 must be exactly 11 digits. Any other
			// 1-prefixed number, such as "17012345678", gives null.
			if(oldString.matches("^13.*|14.*|15.*|18.*")){
				if(oldString.matches("[0-9]{11}")){
					CustomLog.v("numformat", "macth 13 14 15 18****"+oldString);
					finalNumber = oldString;
				}else{
					finalNumber = null;
				}
			}else{
				finalNumber = null;
			}
		}else{
			// Numbers that start with neither 0 nor 1 are returned as cleaned, with no length or
			// digit check.
			finalNumber = oldString;
		}
		
		return finalNumber;
	}
	
	/**
	 * 发送指定action的广播
	 * @param what 广播action
	 */
	public static void sendSpecialBroadcast(Context mContext ,String what){
		// The intent carries only the action, so receivers get no extras, and the broadcast is not
		// limited to one package.
		Intent specialintent = new Intent(what);
		mContext.sendBroadcast(specialintent);
	}
	
	/**
	 * Formats a millisecond timestamp as a label: time only for today, "昨天" plus the time for
	 * yesterday, and otherwise month and day with leading zeros removed. A null oldtime throws
	 * when unboxed.
	 */
	public static String kc_times_conversion(Long oldtime)
	{		
        CustomLog.i(TAG, "timestamp=" + oldtime + "=");
	    Calendar cal = Calendar.getInstance();
	    // Today and yesterday are compared as date strings in the default time zone, so the label
	    // follows local midnight rather than a 24-hour window.
	    String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	    cal.add(Calendar.DAY_OF_MONTH, -1);
	
	    String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	    String OldDay = new SimpleDateFormat("yyyy-MM-dd").format(
	            new java.util.Date(oldtime));
	    SimpleDateFormat sdf;
	    String showTime;
	    if (OldDay.equals(Tday)) {
	        sdf = new SimpleDateFormat("HH:mm");
	        showTime = sdf.format(new java.util.Date(oldtime));
	    } else if (OldDay.equals(Yday)) {
	        sdf = new SimpleDateFormat("HH:mm");
	        showTime = "昨天 " + sdf.format(new java.util.Date(oldtime));
	    } else {
	        // Example: 5 March at 14:20 formats as "03月05日 14:20". Removing the day's leading zero
	        // gives "03月5日 14:20", then removing the month's gives "3月5日 14:20".
	        sdf = new SimpleDateFormat("MM月dd日 HH:mm");
	        showTime = sdf.format(new java.util.Date(oldtime));
	        // Index 3 is the day's tens digit because "MM月" takes three characters. The day is
	        // trimmed before the month so this index still points at it.
	        if ('0' == showTime.charAt(3)) {
	            showTime = showTime.substring(0, 3) + showTime.substring(4);
	        }
	
	        if ('0' == showTime.charAt(0)) {
	            showTime = showTime.substring(1);
	        }
	    }
	    
		return showTime;
	}

	/**
	 * Shorter variant for call-log rows: yesterday shows only the word with no time, and older
	 * dates show month/day without a year.
	 */
	public static String kc_times_conversion_forcallog(Long oldtime)
	{
        CustomLog.i(TAG, "timestamp=" + oldtime + "=");
	    Calendar cal = Calendar.getInstance();
	    String Tday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());// 今天
	    cal.add(Calendar.DAY_OF_MONTH, -1);// 退回一天
	    String Yday = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()); // 昨天
	
	    String OldDay = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(
	            oldtime));
	    SimpleDateFormat sdf;
	    String showTime;
	    if (OldDay.equals(Tday)) {
	        sdf = new SimpleDateFormat("HH:mm");
	        showTime = sdf.format(new java.util.Date(oldtime));
	    } else if (OldDay.equals(Yday)) {
	        // The trailing space is part of the returned label.
	        showTime = "昨天 ";
	    } else {
	        sdf = new SimpleDateFormat("MM/dd");
	        showTime = sdf.format(new java.util.Date(oldtime));
	    	// For "03/05", index 3 is the day's tens digit, which gives "03/5"; removing the
	    	// month's zero then gives "3/5". "12/25" is left untouched.
	    	if ('0' == showTime.charAt(3)) {
	            showTime = showTime.substring(0, 3) + showTime.substring(4);
	        }
	
	        if ('0' == showTime.charAt(0)) {
	            showTime = showTime.substring(1);
	        }
	    }
	    
		return showTime;
	}
	
	/**
	 * Decides from the SIM operator code alone, and a null operator counts as true.
	 */
	public static boolean ismobile(Context mContext) {
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telManager.getSimOperator();
        if (operator != null) {
			// Only these two operator codes give false; every other code, including an empty
			// string, gives true.
			if (operator.equals("46001")) {
				return false;
			} else if (operator.equals("46003")) {
				return false;
			} else {
				return true;
			}
		}
        return true;
	}
	
	/**
	 * Maps a link code to a screen, and most destinations accept both a three-digit and a
	 * four-digit code. When isstart is true, KC2011 is started before the tab switch; otherwise
	 * only KC2011.changeTab runs. An unknown code does nothing, and a null link throws.
	 */
	public static void showActivity(String link, boolean isstart, Context mContext){
		if(link.equals("000") || link.equals("001") || link.equals("0000") || link.equals("0001")){
			if(isstart){
				Intent intent=new Intent(mContext, KC2011.class);
				mContext.startActivity(intent);
			}
			// startActivity only queues the launch, so changeTab runs before the started KC2011 is
			// shown.
			KC2011.changeTab(0);//切换到拨号页面
		}else if(link.equals("100") || link.equals("1000")){
			if(isstart){
				Intent intent=new Intent(mContext, KC2011.class);
				mContext.startActivity(intent);
			}
			KC2011.changeTab(1);//切换到联系人界面
			// Appends an action id stamped with the current time in seconds through
			// Resource.appendJsonAction.
			Resource.appendJsonAction(1051, System.currentTimeMillis()/1000);
		}else if(link.equals("200") || link.equals("2000")){
			if(isstart){
				Intent intent=new Intent(mContext, KC2011.class);
				mContext.startActivity(intent);
			}
			KC2011.changeTab(2);
			Resource.appendJsonAction(1061, System.currentTimeMillis()/1000);
		}else if(link.equals("2001")){
			// 此链接不做处理
		}else if(link.equals("300") || link.equals("3000")){
			if(isstart){
				Intent intent=new Intent(mContext, KC2011.class);
				mContext.startActivity(intent);
			}
			KC2011.changeTab(3);
		}else if(link.equals("301") || link.equals("3001")){
			// For these codes the tab switches to 3 and the detail screen opens without starting
			// KC2011, whatever the value of isstart.
			KC2011.changeTab(3);
			Intent intent = new Intent(mContext, KcFavourableActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("302") || link.equals("3006")){
			KC2011.changeTab(3);
			Intent intent = new Intent(mContext, KcSigninFirstActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("303") || link.equals("3002")){
			KC2011.changeTab(3);
			Intent intent = new Intent(mContext, KcMakeMoneyActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("304") || link.equals("3008")){
			KC2011.changeTab(3);
			Intent intent=new Intent(mContext, KcBakContactActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("305") || link.equals("3004")){
			// 305 and 3004 only switch to tab 2 and open nothing.
			KC2011.changeTab(2);
		}else if(link.equals("306")){
			KC2011.changeTab(3);
			Intent intent=new Intent(mContext, KcNoticeMsgActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("400") || link.equals("3011")){
			Intent intent=new Intent(mContext, KcSettingActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("401") || link.equals("3012")){
			Intent intent=new Intent(mContext, KcRegisterActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("402") || link.equals("3013")){
			Intent intent=new Intent(mContext, KcLoginActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("403") || link.equals("3014")){
			// isLogin shows the login prompt itself when there is no account, so in that case this
			// branch simply does nothing more.
			if(isLogin(R.string.bind_phone_login_prompt,mContext)){
				Intent intent=new Intent(mContext, KcRebindActivity.class);
				mContext.startActivity(intent);
			}
		}else if(link.equals("404") || link.equals("3015")){
			String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_TARIFF);
			if (urlTo == null || urlTo.length() == 0) {
				// A stored URL takes precedence; a missing or empty one falls back to the bundled
				// asset page.
				urlTo = "file:///android_asset/price.html";
			}
			Intent intent= new Intent();
			intent.putExtra("flag","true");
			intent.putExtra("url",urlTo);
			intent.putExtra("title","资费说明");
			intent.setClass(mContext,KcHtmlActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("405") || link.equals("3016")){
			if(isLogin(R.string.seach_balance_login_prompt,mContext)){
				Intent intent=new Intent(mContext, KcSearchBalanceActivity.class);
				mContext.startActivity(intent);
			}
		}else if(link.equals("406") || link.equals("3017")){
			Intent intent= new Intent();
			String id = KcUserConfig.getDataString(mContext,"PREFS_ID_OF_KC");
			// The stored password is hashed with KcMd5 before use, and the same hash goes into
			// both the pwd segment and the signature.
			String md5psw = KcMd5.md5(KcUserConfig.getDataString(mContext,"PREFS_PASSWORD_OF_KC"));
			String targetUrl = "index.php";
			// The target path is Base64-encoded before it becomes one segment of the auto-login
			// URL.
			String encodedTargetUrl = Base64.encode(targetUrl);
			// The signature is the MD5 of id, hashed password and encoded target, in that order.
			// Changing the order or any input changes the key segment.
			String sign = KcMd5.md5(id+md5psw+encodedTargetUrl);
			String urlTo = "https://wap.portal.example/index.php?autoLogin/index/userId/" + id + "/pwd/" + md5psw + "/targetUrl/" + encodedTargetUrl + "/key/" + sign;
			intent.putExtra("flag","false");
			intent.putExtra("url",urlTo);
			intent.putExtra("title",DfineAction.product+"官网");
			intent.setClass(mContext,KcHtmlActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("407") || link.equals("3018")){
			Intent intent=new Intent(mContext, KcCustomerServiceActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("408") || link.equals("3019")){
			String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_HELP);
			if (urlTo == null || urlTo.length() == 0) {
				urlTo = "file:///android_asset/help.html";
			}
			Intent intent= new Intent();
			intent.putExtra("flag","false");
			intent.putExtra("url",urlTo);
			intent.putExtra("title","帮助中心");
			intent.setClass(mContext,KcHtmlActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("409") || link.equals("3020")){
			Intent intent=new Intent(mContext, KcUpgradeActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("410") || link.equals("3021")){
			Intent intent=new Intent(mContext, KcFindPwdActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("411") || link.equals("3022")){
			if(isLogin(R.string.update_pwd_login_prompt,mContext)){
				Intent intent=new Intent(mContext, KcUpdatePwdActivity.class);
				mContext.startActivity(intent);
			}
		}else if(link.equals("412") || link.equals("3023")){
			String urlTo = KcUserConfig.getDataString(mContext, KcUserConfig.JKEY_URL_CHARGE);
			if (urlTo == null || urlTo.length() == 0) {
				urlTo = "file:///android_asset/recharge.html";
			}
			Intent intent= new Intent();
			intent.putExtra("flag","true");
			intent.putExtra("url",urlTo);
			intent.putExtra("title","充值说明");
			intent.setClass(mContext,KcHtmlActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("413") || link.equals("3024")){
			if(isLogin(R.string.seach_bill_login_prompt,mContext)){
				Resource.appendJsonAction(1073, System.currentTimeMillis()/1000);
				// Only this entry hands off to KcCommStaticFunction.QueyAllCallLog instead of
				// starting an activity, and it records the action only when an account exists.
				KcCommStaticFunction.QueyAllCallLog(mContext);
			}
		}else if(link.equals("414") || link.equals("3025")){
			if(isLogin(R.string.call_display_login_prompt,mContext)){
				Intent intent=new Intent(mContext, KcCallDisplayActivity.class);
				mContext.startActivity(intent);
			}
		}else if(link.equals("500")){
			Intent intent=new Intent(mContext, KcWelcomeNewMainActivity.class);
			mContext.startActivity(intent);
		}else if(link.equals("3003")){
			// The reward text is HTML. WeiboActivity receives it as the third element of the
			// AboutBusiness array, after "0" and the title.
			String weibo_award_str =  "通过以上方式分享"+DfineAction.product+"，对方成功激活后，您将获得<font color=red>1.5元/人</font>奖励；对方若成功充值,您还可获得该<font color=red>充值金额10%</font>的奖励。<br/><br/>"
			+"<font color=#269920>注：对方需通过分享地址注册，登录软件后算激活成功。</font>";
			Intent intent = new Intent();
			String AboutBusiness[] = { "0", "分享奖励", weibo_award_str };
			intent.putExtra("AboutBusiness", AboutBusiness);
			intent.setClass(mContext, WeiboActivity.class);
			mContext.startActivity(intent);
		}
	}
	/**
	 * 判断是否已经登录，如果没有登录，弹出提示进入登录界面对话框，否则什么都不做
	 * @param msgid	提示用户登录个某些功能的内容id
	 * @param context
	 * @return
	 */
	public static boolean isLogin(int msgid,Context context){
		// Returns true when an account exists. Otherwise it shows a prompt whose OK button opens
		// the login screen and returns false at once, without waiting for the user.
		boolean retbool = true;
		if (!KcUserConfig.checkHasAccount(context)) {
			retbool = false;
			showYesNoDialog(R.string.lb_alter, msgid, new LoginBtnClickListener(),null, context );
		}
		return retbool;
	}
	
	/**
	 * 确认对话框,左按钮为“确定”,右按钮为“取消”.
	 * @param titleResId 标题
	 * @param messageId 内容
	 */
	protected static void showYesNoDialog(int titleResId,int messageId,
			DialogInterface.OnClickListener okBtmListener,DialogInterface.OnClickListener cancelBtnListener
			,Context context) {
		// Unlike showMessageDialog, title and message are passed as resource ids straight to the
		// builder.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(titleResId);
		builder.setMessage(messageId);
		builder.setPositiveButton("确定", okBtmListener);
		builder.setNegativeButton("取消",cancelBtnListener);
		CustomDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 *  登录按钮响应事件
	 */
	private static class LoginBtnClickListener implements DialogInterface.OnClickListener{
		/**
		 * Uses the application context rather than the dialog's context to start the login screen,
		 * after recording the action.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Resource.appendJsonAction(1011, System.currentTimeMillis()/1000);
			Intent intent = new Intent();
			intent.setClass(KcApplication.getContext(), KcLoginActivity.class);
			// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
			// without it startActivity throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KcApplication.getContext().startActivity(intent);
		}
	}
	
	/**
	 * 反馈
	 */
	public static void StartfeedBack(Context mContext,String push_id,String ext_flag){
		// A null or empty push_id sends nothing.
		if(push_id!=null && push_id.length()>0){
			Intent intent = new Intent(mContext, KcCoreService.class);
			Bundle data = new Bundle();
			// The same sn goes into both the bundle and the signature; generating it twice would
			// make them disagree.
			String sn = KcCoreService.generateSID(mContext);
			data.putString("action", "com.kc.logic.feedback");
			data.putString("uid", KcUserConfig.getDataString(mContext,"PREFS_ID_OF_KC"));
			data.putString("pwd", KcMd5.md5(KcUserConfig.getDataString(mContext,"PREFS_PASSWORD_OF_KC")));
			data.putString("push_id", push_id);
			data.putString("ext_flag", ext_flag);
			data.putString("sn", sn);
			// The signature input order is brand id, user id, push_id, sn, then key; any change to
			// the order or inputs gives a different sign.
			data.putString("sign", KcMd5.md5( KcUserConfig.getDataString(mContext,"DfineBrandid") +
					KcUserConfig.getDataString(mContext,"PREFS_ID_OF_KC") + push_id + sn +
					KcUserConfig.getDataString(mContext,"DfineKey")));
			intent.putExtras(data);
			mContext.startService(intent);
		}
	}
	/**
	 * 访问统计
	 */
	public static void PostCountAction(Context mContext){
		// The service receives only the action name, with no account data attached.
		Intent intent = new Intent(mContext, KcCoreService.class);
		Bundle data = new Bundle();
		data.putString("action", "com.kc.logic.countaction");
		intent.putExtras(data);
		mContext.startService(intent);
	}
	/**
	 * 启动线程
	 */
	public static void startLoadSm(Context mContext) {
		// KcCoreService.loadContacts is called on the calling thread; everything below runs on a
		// new thread.
		KcCoreService.loadContacts(mContext);
		new Thread(new Runnable() {
	        public void run() {
				try {
					// The worker waits one second before its first request. An exception in any
					// step is printed and skips all remaining steps.
					Thread.sleep(1000);
					loadCallLog(mContext);
					KcUserConfig.setData(mContext, "ContactLocalNum", KcHttpTools.getContactsCount(mContext));
					loadDefaultConfigInfo("default_config", "appserver", "com.eliao.action.appserver_default_config", mContext);
					loadNotice(mContext);
					// With cpcswitch set, the install is reported through the cpcactive request
					// instead of recordinstall. In both cases this happens only while the
					// "recordinstall" flag, true by default, stays set.
					if (DfineAction.cpcswitch) {
						if(KcUserConfig.getDataBoolean(mContext, "recordinstall", true))
						getInviteBy("cpcactive", "sas", "com.sky.action.sas_cpcactive", mContext);// 判断CPC是否激活
					} else if (KcUserConfig.getDataBoolean(mContext, "recordinstall", true)) {
						KcCoreService.recordinstall(mContext);

					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }).start();
	}
	/**
	 * Sends uid, the device MAC address and the unionpay value to KcCoreService.sendRequest under
	 * fid and bid, passing action along unchanged.
	 */
	private static void getInviteBy(String fid,String bid, String action,Context mContext) {
		Hashtable<String, String> bizparams = new Hashtable<String, String>();
		String kcid = KcUserConfig.getDataString(mContext, "PREFS_ID_OF_KC");
		bizparams.put("uid", kcid);
		bizparams.put("maci", KcCoreService.getLocalMacAddress(mContext));
		bizparams.put("unionpay", "YOUR_UNIONPAY_ID");
		KcCoreService.sendRequest(fid, bid, bizparams, action,mContext);
	}
	/**
	 * Limits the default-config request to once per hour. Timestamps are in seconds, and a stored
	 * 0 means the request was never sent.
	 */
	private static void loadDefaultConfigInfo(String fid,String bid, String action, Context context) {
		// 距上次请求不足一小时则不再请求
		if (KcUserConfig.getDataLong(context, "getBootinDefaultTime") == 0
				|| (System.currentTimeMillis() / 1000 - KcUserConfig.getDataLong(context, "getBootinDefaultTime")) >= 3600L) {
			// The time is saved before sending, so a request that fails still blocks retries for
			// an hour. Example: with a last stamp of 1000, a current time of 4599 gives 3599 and
			// is skipped; at 4600 the request goes out.
			KcUserConfig.setData(context, "getBootinDefaultTime", System.currentTimeMillis() / 1000);
			Hashtable<String, String> bizparams = new Hashtable<String, String>();

			String sn = KcCoreService.generateSID(context);
			// The sign is the MD5 of brand id, sn and key concatenated, and the same sn is also
			// sent as a parameter.
			String sign = KcMd5.md5(KcUserConfig.getDataString(context, "DfineBrandid") + sn + KcUserConfig.getDataString(context, "DfineKey"));
			bizparams.put("sn", sn);
			bizparams.put("sign", sign);
			bizparams.put("unionpay", "YOUR_UNIONPAY_ID");
			bizparams.put("package_name",context.getPackageName());
			KcCoreService.sendRequest(fid, bid, bizparams, action,context);
		}	
	}
	/**
	 * 加载推送消息
	 */
	private static void loadNotice(Context mContext) {
		// Only the action string differs from loadCallLog and PostCountAction; KcCoreService does
		// the actual work.
		Intent intent = new Intent(mContext, KcCoreService.class);
		Bundle data = new Bundle();
		data.putString("action", "com.kc.logic.loadnotice");
		intent.putExtras(data);
		mContext.startService(intent);
	}
	/**
	 * 加载通话记录
	 */
	private static void loadCallLog(Context mContext) {
		Intent intent = new Intent(mContext, KcCoreService.class);
		Bundle data = new Bundle();
		data.putString("action", "com.kc.logic.loadcalllog");
		intent.putExtras(data);
		mContext.startService(intent);
	}
	
	/**
	 * add new contact
	 * @param mContext
	 * @param phone
	 */
	public static void addContact(Context mContext,String phone){
		// "phone" is the key that ContactsContract.Intents.Insert.PHONE uses, so a contacts editor
		// can prefill the number.
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		addContactIntent.putExtra("phone", phone);
		mContext.startActivity(addContactIntent);
	}
	
	public static void addCurrentContact(Context mContext, String phone) {
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		addContactIntent.setType("vnd.android.cursor.item/person");
		addContactIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		// Each setType call replaces the previous type, so only the RawContacts item type is sent.
		addContactIntent.setType(ContactsContract.RawContacts.CONTENT_ITEM_TYPE);

		addContactIntent.putExtra("phone", phone);
		mContext.startActivity(addContactIntent);
	}
	
	/**
	 * update contact
	 * @param mContext
	 * @param id
	 */
	public static void updateContact(Context mContext,String id){
		// A null id is only logged, while an empty id still builds a URI ending in "/contacts/".
		if(id==null){
			CustomLog.i("Error", "updateContact id is null");
		}else{
			Intent intent = new Intent(Intent.ACTION_EDIT,Uri.parse("content://com.android.contacts/contacts/"+ id));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * @param contactIdList
	 * @return true if every delete succeeded
	 */
	public static boolean deleteContactByContactId(Context context ,
			ArrayList<String> contactIdList) {
		// Deletes in batches of up to 100 operations; an empty list returns true.
		int failDeleteCount = 0;
		int mOperationCount = 100;
		int size = contactIdList.size();
		int i = 0, j = 0;
		ArrayList<ContentProviderOperation> operations;
		for (i = 0; i < size;) {
			operations = new ArrayList<ContentProviderOperation>(
					mOperationCount);
			for (j = 0; j < mOperationCount && i < size; j++) {
				// Null or empty ids are skipped but still use up a slot, because continue runs the
				// j++ step, so a batch may hold fewer than 100 operations.
				if( contactIdList.get(i) == null||contactIdList.get(i).length() <=0){
					i++;
					continue;
				}
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newDelete(ContactsContract.RawContacts.CONTENT_URI);
				// Every raw contact under the given contact id is deleted, not just one row.
				builder.withSelection(
						ContactsContract.RawContacts.CONTACT_ID + " = ?",
						new String[] { contactIdList.get(i) });
				i++;
				operations.add(builder.build());
			}
			try {
				ContentProviderResult[] results = null;
				if (operations != null && operations.size() > 0) {
					results = context.getContentResolver().applyBatch(
							ContactsContract.AUTHORITY, operations);
				}
				// A batch where every id was skipped has nothing to apply and counts no failure.
				// The outer loop still advances because i has already moved.
				if (results == null || results.length == 0) {
					continue;
				}
				for (j = 0; j < results.length; j++) {
					// A null result or a zero count is counted as a failure.
					if (results[j] != null
							&& results[j].count.intValue() != 0) {
						continue;
					}
					failDeleteCount++;
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				// On a provider error, the whole batch is counted as failed.
				failDeleteCount += operations.size();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				failDeleteCount += operations.size();
			}
		}
		// Example: 250 ids run as batches of 100, 100 and 50, and a single zero-count result
		// anywhere makes the answer false.
		return failDeleteCount == 0;
	}
	
	
	/**
	 * ask the user, then add a launcher shortcut for calling the contact
	 * @param name
	 * @param local
	 * @param number	phone number
	 */
	public static void addShortcut(final Context mcontext, final String name ,final String number, final String local) {

		// The shortcut is built only inside the OK handler of the confirmation dialog.
		CustomLog.i("coder", "------createShortCut--------");
		
		showYesNoDialog(R.string.kc_alt, R.string.iscreate_contactshort, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

				// Setting "duplicate" to false asks the launcher not to add a second shortcut with
				// the same name.
				shortcutIntent.putExtra("duplicate", false);

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

				// The cast requires contact_photo to be a bitmap drawable.
				Bitmap icon = ((BitmapDrawable) mcontext.getResources()
						.getDrawable(R.drawable.contact_photo)).getBitmap();

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,icon);

				// The shortcut reopens SplashActivity as a launcher entry and carries name, local
				// and number as extras.
				Intent callIntent = new Intent(mcontext.getApplicationContext(),
						SplashActivity.class);

				callIntent.setAction("android.intent.action.MAIN");

				callIntent.addCategory("android.intent.category.LAUNCHER");

				callIntent.putExtra("SHORTCUTCALLNAME", name);

				callIntent.putExtra("SHORTCUTCALLLOCAL", local);

				callIntent.putExtra("SHORTCUTCALLNUMBER", number);

				shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, callIntent);

				// Delivered as a broadcast with the launcher's install-shortcut action, so only a
				// launcher that handles that action creates the shortcut.
				mcontext.sendBroadcast(shortcutIntent);

			}
		}, null, mcontext);
	}

}
