/*
 * Singleton that keeps per-user, per-platform sharing credentials and settings in one private
 * SharedPreferences file, and drives the sharing flows that use them. Most keys are built as
 * platform type ("sina", "txwb", "qzone") plus a key name plus the current user id, so each
 * logged-in user keeps separate tokens. The auth launchers start activities with
 * REQUEST_AUTH_ACTIVITY_CODE, and the send methods read stored tokens via initTencent before
 * posting through TencentAPI. Results come back as implicit broadcasts, error codes are turned
 * into toasts by clearAll/clearAutho (blanking stored credentials for some codes), and sendFxJg
 * reports an outcome to the server on a worker thread.
 */
package com.melrilio.oem.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkInfo;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.bakcontact.KcContactOpUtil;
import org.json.JSONException;
import org.json.JSONObject;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.weibo.tencentutil.TencentAPI;
import com.melrilio.oem.weibo.tencentutil.TencentAuthView;
import com.velrilin.R;

public class AuthoSharePreference {
	/**
	 * Lazily created shared instance; getInstance fills it on first call and returns the same
	 * object afterwards.
	 */
	public static AuthoSharePreference preference=null;
	/**
	 * Name of the preferences file that every getter and setter here reads and writes.
	 */
	private String SHAREPREFERENCE_NAME="PREFS_ABOUT_QUADALOR";
	private String KEY_TOKEN="token";
	private String KEY_EXPIRES="expires_in";
	private String KEY_REMIND="remind_in";
	private String KEY_UID="uid";
	private String KEY_OPENID="open_id";
	private String KEY_OPENKEY="open_key";
	private String KEY_BINDING_HINT="binding_hint";
	private String KEY_SCREEN_NAME="screen_name";
	private String KEY_NAME_CON="name_con";
	private String KEY_WEIBO_CON="weibo_con";
	private String fileName="weibofx.jpg";
	private String KEY_IMAGE_URL="image_Url";
	/**
	 * Request code passed to startActivityForResult by both auth launchers, so the caller's
	 * onActivityResult can recognise the auth result.
	 */
	public static final int REQUEST_AUTH_ACTIVITY_CODE = 1;
	private Context context;
	private AuthoSharePreference(){
		// Uses the application context, so the long-lived singleton never holds on to an Activity.
		context= KcApplication.getContext();
	}
	public static AuthoSharePreference getInstance(){
		// Created on first use with no locking.
		if(preference == null){
			preference=new AuthoSharePreference();
		}
		return preference;
	}
	/**
	 * 保存token
	 * @param typeName
	 * @param token
	 * @return
	 */
	public boolean putToken(String typeName,String token){
		// Key is type + "token" + user id, e.g. "sina" + "token" + "12345" gives "sinatoken12345",
		// so switching user ids hides the previous user's token.
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_TOKEN+getUserId(),token);
    	// commit writes synchronously and returns whether the write succeeded; the other setters
    	// return the same flag.
    	return editor.commit();
	}
	/**
	 * 获得之前保存的token
	 * @return
	 */
	public String getToken(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns "" rather than null when nothing was stored, which initTencent relies on as "not
		// authorised".
		return sp.getString(typeName+KEY_TOKEN+getUserId(), "");
	}
	/**
	 * 保存Expires
	 * @param typeName
	 * @param Expires
	 * @return
	 */
	public boolean putExpires(String typeName,String Expires){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_EXPIRES+getUserId(),Expires);
    	return editor.commit();
	}
	/**
	 * 获得之前保存的Expires
	 * @return
	 */
	public String getExpires(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(typeName+KEY_EXPIRES+getUserId(), "");
	}
	/**
	 * 保存Remind
	 * @param typeName
	 * @param Remind
	 * @return
	 */
	public boolean putRemind(String typeName,String Remind){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_REMIND+getUserId(),Remind);
    	return editor.commit();
	}
	/**
	 * 获得之前保存的Remind
	 * @return
	 */
	public String getRemind(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Reads the same key that putBindingExpiresIn writes with putLong.
		return sp.getString(typeName+KEY_REMIND+getUserId(), "");
	}
	/**
	 * 保存Uid
	 * @param typeName
	 * @param Uid
	 * @return
	 */
	public boolean putUid(String typeName,String Uid){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_UID+getUserId(),Uid);
    	return editor.commit();
	}
	/**
	 * 获得之前保存的Uid
	 * @return
	 */
	public String getUid(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(typeName+KEY_UID+getUserId(), "");
	}
	
	/**
	 * 保存OpenID
	 * @param typeName
	 * @param OpenID
	 * @return
	 */
	public boolean putOpenID(String typeName,String OpenID){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_OPENID+getUserId(),OpenID);
    	return editor.commit();
	}
	/**
	 * 获得之前保存的OpenID
	 * @return
	 */
	public String getOpenID(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(typeName+KEY_OPENID+getUserId(), "");
	}
	
	/**
	 * 保存OpenKey
	 * @param typeName
	 * @param OpenKey
	 * @return
	 */
	public boolean putOpenKey(String typeName,String OpenKey){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_OPENKEY+getUserId(),OpenKey);
    	return editor.commit();
	}
	/**
	 * 获得之前保存的OpenKey
	 * @return
	 */
	public String getOpenKey(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(typeName+KEY_OPENKEY+getUserId(), "");
	}
	
	/**
	 * 保存绑定的状态
	 * @param typeName
	 * @param isBind
	 * @return
	 */
	public boolean putBindingHint(String typeName,boolean isBind){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putBoolean(typeName+KEY_BINDING_HINT+getUserId(),isBind);
    	return editor.commit();
	}
	
	/**
	 * 获得绑定的状态
	 * @return
	 */
	public boolean getBindingHint(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to true when no value was stored, so a platform never set counts as showing the
		// hint in sendDisBroadcast.
		return sp.getBoolean(typeName+KEY_BINDING_HINT+getUserId(), true);
	}
	/**
	 * 保存绑定的过期时间
	 * @param typeName
	 * @param expiresIn
	 * @return
	 */
	public boolean putBindingExpiresIn(String typeName,long expiresIn){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putLong(typeName+KEY_REMIND+getUserId(),expiresIn);
    	return editor.commit();
	}
	/**
	 * 保存screen_name
	 * @param typeName
	 * @param ScreenName
	 * @return
	 */
	public boolean putScreenName(String typeName,String ScreenName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	editor.putString(typeName+KEY_SCREEN_NAME+getUserId(),ScreenName);
    	return editor.commit();
	}
	/**
	 * 获得screen_name
	 * @return
	 */
	public String getScreenName(String typeName){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(typeName+KEY_SCREEN_NAME+getUserId(), "");
	}
	/**
	 * 保存NameAndCon
	 * @param NameAndCon
	 * @return
	 */
	public boolean putNameAndCon(String NameAndCon){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	// Per-user key: the name/content text is kept separately for each user id.
    	editor.putString(KEY_NAME_CON+getUserId(),NameAndCon);
    	return editor.commit();
	}
	/**
	 * 获得NameAndCon
	 * @return
	 */
	public String getNameAndCon(){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_NAME_CON+getUserId(), "");
	}
	
	/**
	 * 保存WeiboCon
	 * @param WeiboCon
	 * @return
	 */
	public boolean putWeiboCon(String WeiboCon){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	// No user id in the key, so this share content is common to every user on the device.
    	editor.putString(KEY_WEIBO_CON,WeiboCon);
    	return editor.commit();
	}
	/**
	 * 获得WeiboCon
	 * @return
	 */
	public String getWeiboCon(){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_WEIBO_CON, "");
	}
	/**
	 * 保存小图的URL
	 * @param ImageURL
	 * @return
	 */
	public boolean putImageURL(String ImageURL){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor =sp.edit();
    	// Not per-user; downJpg is the writer shown here and prefixes the value with "url=".
    	editor.putString(KEY_IMAGE_URL,ImageURL);
    	return editor.commit();
	}
	/**
	 * 获得小图的URL
	 * @return
	 */
	public String getImageURL(){
		SharedPreferences sp =context.getSharedPreferences(SHAREPREFERENCE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_IMAGE_URL, "");
	}
	/**
	 * 下载文件存放地址
	 * @return
	 */
	public String getLocFilePath(){
		String url="";
		 try{
			 // Picks external storage when it is mounted, giving <external>/AboutYX/weibofx.jpg.
			 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					url = Environment.getExternalStorageDirectory().getPath()+"/AboutYX/"+fileName;
			 }else{
					// Otherwise falls back to <data dir>/data/<package name>/weibofx.jpg.
					url=Environment.getDataDirectory()+"/data/"+context.getPackageName()+"/"+fileName;
			 }
		 } catch (Exception e) {
	    	
	     }
		// Stays "" if reading the storage state or paths threw.
		return url;
	}
	/**
	 * 下载小图地址
	 * @param locurl
	 */
	public void downJpg(final String locurl){
		// Stored before the Wi-Fi check, so the URL is recorded even when no download happens;
		// after this getImageURL is never "", even for a null locurl ("url=null").
		putImageURL("url="+locurl);
		if(!KcCoreService.isWifi(context)){
			return;
		}
		if(locurl!=null&&locurl.length()>0&&locurl.contains("http://")){
			// Download runs on a new thread so the caller is not held up by network and file I/O.
			new Thread(new Runnable() {
				@Override
				public void run() {
		    	     // Wi-Fi state is read again at download time and passed to the downloader.
		    	     KcContactOpUtil.downloadfile(locurl, getLocFilePath(),KcCoreService.isWifi(context));
		    	     
				}
		    	
		    }).start();
		}
	}
	public void getBindFx(int type,String from){
		StringBuilder uriBuilder= new StringBuilder(DfineAction.uri_prefix);
		String version=KcUserConfig.getDataString(context,"DfineV");
		// Random sequence number from 0 to 1000, e.g. 0.4371 * 1000 rounds to "437".
		String sn=String.valueOf(Math.round(Math.random()*1000));
		// Signature is the MD5 of the sequence number followed by the stored "DfineV" value,
		// letting the server check sn against the same version string sent as v.
		String sign= KcMd5.md5(sn+KcUserConfig.getDataString(context,"DfineV"));
		// Query order is sn, from, type, sign, then pv and v from user config.
		uriBuilder.append("notify?sn="+sn+"&from="+from+"&type="+type+"&sign="+sign)
		.append("&pv=").append(KcUserConfig.getDataString(context, "DfinePv"))
		.append("&v=").append(version);
		String fm_uri= uriBuilder.toString();
		// Skips the request entirely when no network is available; sendFxJg calls this method from
		// a new thread, keeping the request off the caller's thread.
		if(KcNetWorkInfo.isNetworkAvailable(context)){
			JSONObject json=KcHttpTools.getInstance(context).doGetMethod(fm_uri, KcCoreService.isWifi(context));
			if(json!=null){
				try {
					if(json.has("result")){
						// The result field is read but the value does not change anything here.
						json.getInt("result");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
	}
	/**
	 * 去授权(弹出授权的选择)
	 */
	public void goAuthoActivity(Activity activity){
		Intent authorization=new Intent();
		// Implicit action, so the auth screen is whichever activity declares this action in the
		// manifest.
		authorization.setAction("com.velrilin.intent.action.SHARE_WEIBO_webView");
		// CLEAR_TOP brings an existing instance of the auth activity forward instead of stacking a
		// second one.
		authorization.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivityForResult(authorization,REQUEST_AUTH_ACTIVITY_CODE);
	}
	
	/**
	 * 腾讯去授权
	 */
	public void goAuthoTencent(Activity activity,String weiboName){
		// Only "txwb" and "qzone" are handled; any other name does nothing.
		if("txwb".equals(weiboName)){
			// Opens TencentAuthView only when no token/open id pair is stored; if both exist the
			// call returns without UI.
			if(!initTencent("txwb")){
				Intent authorization=new Intent(context,TencentAuthView.class);
				authorization.putExtra("weiboName", weiboName);
				activity.startActivityForResult(authorization,REQUEST_AUTH_ACTIVITY_CODE);
			}
		}else if("qzone".equals(weiboName)){
			if(!initTencent("qzone")){
				Intent authorization=new Intent(context,TencentAuthView.class);
				authorization.putExtra("weiboName", weiboName);
				activity.startActivityForResult(authorization,REQUEST_AUTH_ACTIVITY_CODE);
			}
		}
		
	}
	
	/**
	 * 获得用户ID号
	 * @return
	 */
	public String getUserId(){
		// Current user id from user config; appended to most preference keys, so its value decides
		// whose data is read or written.
		return KcUserConfig.getDataString(context,"PREFS_ID_OF_KC");
	}
	
	/**
	 * 直接跳转到微博分享页
	 */
	public void goWeiboShareActivity(){
		// Shows the network-unavailable toast and stops before reading any content.
		if(!KcNetWorkInfo.isNetworkAvailable(context)){
			Toast.makeText(context, DfineAction.NETWORK_INVISIBLE, Toast.LENGTH_SHORT).show();
			return;
		}
		String con=getWeiboCon();
		// Empty stored content falls back to the default share text.
		if("".equals(con)){
			con=DfineAction.WEIBO_SHARE_CONTENT;
		}
	    Intent intentGoWeiBo=new Intent();
		// Extras array is platform, platform, then content with "/b" and the user id appended,
		// e.g. text + "/b12345".
		intentGoWeiBo.putExtra("AboutBusiness",new String[]{
				"sina",
				"sina",
				con+"/b"+KcUserConfig
						.getDataString(context,
								"PREFS_ID_OF_KC")
		});
		intentGoWeiBo.setAction("com.velrilin.intent.action.SHARE_WEIBO");
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an Activity.
		intentGoWeiBo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intentGoWeiBo);
	}
	/**
	 * 存在token就可以不需要去授权
	 * @return
	 */
	public boolean initTencent(String typeName){
		String mAccessToken=getToken(typeName);
		String mOpenId =getOpenID(typeName);
		// True only when both token and open id are non-empty for the given type; either one
		// missing means authorisation is needed.
		if (mAccessToken != null && mOpenId != null && !mAccessToken.equals("") && !mOpenId.equals("")){
			return true;	
		}else{
			return false;
		}
	}
	/**
	 * 收到授权过期的时候处理
	 */
	public void clearAll(int result,int ret){
		// Defaults to the failure text; only result 0 replaces it with the success text.
		String con=context.getResources().getString(R.string.weibo_fx_fa);
		if(result == 0){
    		con=context.getResources().getString(R.string.weibo_fx_suc);
	    }else if(result == 100014||result == 100015){
	    	putToken("txwb","");
	    	putOpenID("txwb","");
			putScreenName("txwb","");
			putBindingHint("txwb",true);
			putToken("qzone","");
			putOpenID("qzone","");
			putScreenName("qzone","");
			putBindingHint("qzone",true);
	    }else if(result == -106){
	    	con="不能重复发布相同的内容!";
	    }else if(result == -122){
	    	con="发送频率过高，请稍后再试!";
	    }else if(result == 111){
	    	con="授权失败!";
	    }
		if("qzone".equals("qzone")){
			// Toast text is the prefix plus the chosen message, e.g. prefix + success text for
			// result 0.
			Toast.makeText(context,"QQ空间"+con, Toast.LENGTH_SHORT).show();
			CustomLog.i("SHARE", "QQ进来了");
		}
		CustomLog.i("SHARE", "进来了");
	}
	/**
	 * 收到授权过期的时候处理
	 */
	public void clearAutho(Activity activity,int result,boolean isNotice){
		// Starts from the failure text, which stays for any code not listed below.
		String con=context.getResources().getString(R.string.weibo_fx_fa);
		// For these two codes every stored "sina" field is blanked and the binding hint reset to
		// true, so the next share must authorise again.
		if(result == 21315||result == 21327){
		    putToken("sina","");
		    putExpires("sina","");
		    putRemind("sina","");
			putUid("sina","");
			putScreenName("sina","");
			putBindingHint("sina",true);
			con="Token已经过期!";
	    }else if(result == 20017){
			con="不能连续发送相似的内容!";
	    }else if(result == 20019){
			con="不能连续发送完全相同的内容!";
	    }else if(result == 10024){
			con="发送微博频率太高，请稍后再试!";
	    }
		// Message is shown only when the caller asks for it; the clearing above happens either
		// way.
		if(isNotice){
			Toast.makeText(context, "新浪"+con, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 发送广播
	 */
	public void sendBroadcast(String nameb){
		// Broadcast carries only the action string and no extras.
		Intent weiboBind=new Intent(nameb);
		context.sendBroadcast(weiboBind);
	}
	/**
	 * 广播消失绑定图标
	 */
	public void sendDisBroadcast(){
		boolean isSinaBind=getBindingHint("sina");
    	boolean isTxBind=getBindingHint("txwb");
    	boolean isQzoneBind=getBindingHint("qzone");
    	// Fires only when all three platforms have a stored hint of false; because the default is
    	// true, a platform never stored keeps the broadcast from firing.
    	if(!isSinaBind&&!isTxBind&&!isQzoneBind){
    		sendBroadcast("android.intent.action.WEIBO_DISAPPEAR");
    	}
	}
	/**
	 * 获得添加话题需要的参数
	 * @param leix
	 * @param aurl
	 * @param con
	 * @return
	 */
	public Bundle getAddTopicParamter(String leix,String aurl,String con){
		Bundle paraments=null;
		// Returns null for any leix other than "topic", so callers must check before use.
		if("topic".equals(leix)){
			paraments=new Bundle();
			paraments.putString("con", con);
			// Adds the rich-media fields only when an image URL has been stored by downJpg.
			if(!"".equals(getImageURL())){
				paraments.putString("richtype", "1");
				paraments.putString("richval", getImageURL());
			}
		}
		return paraments;
	}
	/**
	 * 获得添加话图的参数
	 * @param isAdd
	 * @param aurl
	 * @param con
	 * @return
	 */
	public Bundle getAddTopicParamter(boolean isAdd,String aurl,String con){
		Bundle paraments=new Bundle();
		paraments.putString("content", con);
		// Picture path is added only when isAdd is true; otherwise the Bundle holds just the
		// content.
		if(isAdd)
		paraments.putString("pic",aurl); 
		return paraments;
	}
	/**
	 * 收听官方微博账号
	 */
	public void addIdol(){
		Bundle paraments=new Bundle();
		// Always follows the same fixed account name; the three callbacks ignore the outcome.
		paraments.putString("name", "example_account");
		TencentAPI.getInstance().addIdol(paraments, new TencentAPI.Callback() {
			
			@Override
			public void onSuccess(Object result) {
				
				
			}
			
			@Override
			public void onFail(int ret, int errcode) {
				
				
			}
			
			@Override
			public void onFail(int ret, String msg) {
				
				
			}
		});	
	}
	/**
	 * 腾讯微博发送
	 * @param cont 自定义内容
	 */
	public void sendTencent(String cont,final boolean needSendBroadcast){
		// Posts nothing and sends no broadcast when no "txwb" token/open id pair is stored.
		if(!initTencent("txwb")) { 
			return; 
		}
		String con="";
    	// Caller text is sent unchanged; only the default path gets the stored or fallback content
    	// plus "/t" and the user id.
    	if(!"".equals(cont)){
    		con=cont;
    	}else{
    		con=getWeiboCon();
			if("".equals(con)){
				con=DfineAction.WEIBO_SHARE_CONTENT;
			}
			con=con+"/t"
					+KcUserConfig
					.getDataString(context,
					"PREFS_ID_OF_KC");
    	}
    	// With isAdd false the local image path is left out, so the post carries text only.
    	Bundle paraments=getAddTopicParamter(false,getLocFilePath(), con);
		TencentAPI.getInstance().
		addPicT(paraments , false, new TencentAPI.Callback() {
			@Override
			public void onSuccess(Object result) {
				if(needSendBroadcast){
				 sendBroadcast("android.intent.action.TENCENT_SEND_SUC");
				 CustomLog.i("SHARE", "onSuccess_tencengweibo");
				}
			}
			@Override
			public void onFail(int ret, String msg) {
				if(needSendBroadcast){
				 sendBroadcast("android.intent.action.TENCENT_SEND_FAL");
				}
			}
			@Override
			public void onFail(int ret, int errcode) {
				if(needSendBroadcast){
				sendBroadcast("android.intent.action.TENCENT_SEND_FAL");
				}
			}
		});
	}
	/**
	 * 发送QQ空间
	 */
	public void sendQzone(final Activity activity,String cont){
		if(!initTencent("qzone")) { 
			return; 
		}
		// Broadcasts are sent only for caller-supplied text; a post built from default content
		// reports nothing.
		final boolean needSendBroadcast=!"".equals(cont);
    	String  con="";
    	if(!"".equals(cont)){
    		con=cont;
    	}else{
    		con=getWeiboCon();
			if("".equals(con)){
				con=DfineAction.WEIBO_SHARE_CONTENT;
			}
			con=con+"/t"
					+KcUserConfig
					.getDataString(context,
					"PREFS_ID_OF_KC");
    	}
    	Bundle paraments=new Bundle();
		// Title and site share the same text built from the product name; url and fromurl both use
		// WeiboShareActivity.content_url.
		paraments.putString("title", DfineAction.product+"网络电话");
        paraments.putString("url", WeiboShareActivity.content_url);
		CustomLog.i("WeiBo", con);
		paraments.putString("summary", con);
		paraments.putString("comment", con);
		paraments.putString("site", DfineAction.product+"网络电话");
		paraments.putString("fromurl", WeiboShareActivity.content_url);
		TencentAPI.getInstance().addTopic("qzone", paraments, new TencentAPI.Callback() {
		@Override
		public void onSuccess(Object result) {
			
			// Each result is handed to the activity's UI thread before broadcasting.
			activity.runOnUiThread(new Runnable() {
			public void run() {
				if(needSendBroadcast){
					sendBroadcast("android.intent.action.QZONE_SEND_SUC");
		    		CustomLog.i("SHARE", "onSuccess");
			    }
			}
		    });
			
		}
		@Override
		public void onFail(int ret, String msg) {
			
			activity.runOnUiThread(new Runnable() {
			public void run() {
					if(needSendBroadcast){
			    	sendBroadcast("android.intent.action.QZONE_SEND_FAL");
					}
			    }
		    });
			
		}
		@Override
		public void onFail(int ret, int errcode) {
			
			activity.runOnUiThread(new Runnable() {
			public void run() {
					if(needSendBroadcast){
				    sendBroadcast("android.intent.action.QZONE_SEND_FAL");
					}
			    }
		  });
			
		}
	    });
	}
	/**
	 * 发送第三方结果
	 */
	public void sendFxJg(final int type,final String from){
		// Wraps getBindFx in a new thread so its network request does not run on the caller's
		// thread; the outcome is not reported back.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

		    	getBindFx(type,from);
		    }
	    }).start();
	}
	
}
