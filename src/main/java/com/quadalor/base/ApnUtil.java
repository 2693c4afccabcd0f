/*
 * Reads and changes the device's APN settings through the telephony carriers content provider, and
 * reports network state through ConnectivityManager. loadApnNodes fills the instance list apnNodes
 * with every carrier row. The static finders each build a single ApnNode, either from a filtered
 * query or from the preferred-APN URI. setAsCurrentApn writes the chosen id to the preferred-APN
 * URI and then calls findCurrentApn to confirm the change. Mobile data is read and toggled by
 * reflection on ConnectivityManager's internal service object, and the inner NetworkChangeReceiver
 * unregisters mNChangeReceiver once the mobile network reports the cmwap APN.
 */
package com.quadalor.base;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ApnUtil {
    private static final String TAG = "ApnUtil";

    /**
     * Table URI where each row is one APN; loadApnNodes and findCmwapApnNode query it.
     */
    private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
    /**
     * Preferred-APN URI: querying it yields the current APN row, and updating its apn_id column
     * selects a different one.
     */
    private static final Uri DEFAULT_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Codes returned by getSelfNetworkType; NO_NETWORK is also its fallback for a disconnected or
     * non-wifi, non-mobile network.
     */
    public static final int NO_NETWORK = 0;
    public static final int WIFI_NETWORK = 1;
    public static final int G3_NETWORK = 2;
    public static final int EDGE_NETWORK = 3;
	/**
	 * Receiver that the inner NetworkChangeReceiver unregisters and clears once the mobile APN
	 * reads cmwap; while it is null, no unregister happens.
	 */
	NetworkChangeReceiver mNChangeReceiver;
    private Context context;
        int m_oldNetWorkType=-1;
	/** The APN rows that loadApnNodes read last. */
	List<ApnNode> apnNodes = new ArrayList<ApnNode>();
	/**
	 * Replaces apnNodes with one node per carriers row, in cursor order. A null context returns
	 * early and leaves the list untouched, while a null cursor leaves it empty because the list is
	 * cleared first.
	 */
	public void loadApnNodes(Context context) {
        if (context == null) {
            return ;
        }
        String id = "";
        String name = "";
        String apn = "";
        String proxy = "";
        String port = "";
        String mcc = "";
        String mnc = "";
        String numeric = "";
        String mmsport = "";
        String type = "";
        int authtype = 0;
        int current = 0;

        apnNodes.clear();
        Cursor mCursor = context.getContentResolver().query(APN_TABLE_URI, null, null, null, null);
        if (null != mCursor) {
            while (null != mCursor && mCursor.moveToNext()) {
                id = mCursor.getString(mCursor.getColumnIndex("_id"));
                name = mCursor.getString(mCursor.getColumnIndex("name"));
                // The apn value is lowercased so later comparisons ignore case; a null apn column
                // stays null.
                apn = mCursor.getString(mCursor.getColumnIndex("apn"));
                apn = apn == null ? null : apn.toLowerCase();
                proxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
                port = mCursor.getString(mCursor.getColumnIndex("port"));
                mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
                mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
                numeric = mCursor.getString(mCursor.getColumnIndex("numeric"));
                mmsport = mCursor.getString(mCursor.getColumnIndex("mmsport"));
                // mmsport, type and authtype are read only for the log line below; the node never
                // stores them.
                type = mCursor.getString(mCursor.getColumnIndex("type"));
                authtype = mCursor.getInt(mCursor.getColumnIndex("authtype"));
                current = mCursor.getInt(mCursor.getColumnIndex("current"));
                
                CustomLog.i("loadApnNodes", "default Apn info:" + id + "_" + name + "_" + apn + "_" + proxy + "_" + mmsport + "_" + type + "_" + authtype + "_" + current);
        		ApnNode apnNode = new ApnNode();
        		// A missing or non-numeric _id or port makes parseInt throw; the exception is
        		// swallowed and that setter is simply skipped, so the node is still added.
        		try{
        			apnNode.setId(Integer.parseInt(id));
        		}catch (Exception e) {
        		}
        		try{
        			apnNode.setPort(Integer.parseInt(port));
        		} catch (NumberFormatException e) {
        		}
        		
        		apnNode.setName(name);
        		apnNode.setApn(apn);
        		apnNode.setProxy(proxy);
        		apnNode.setMcc(mcc);
        		apnNode.setMnc(mnc);
        		apnNode.setNumeric(numeric);
        		apnNode.setCurrent(current);
        		apnNodes.add(apnNode);
            }
            mCursor.close();
        }
    }
	/**
	 * Kills the current process outright, so no further activity or application lifecycle
	 * callbacks run.
	 */
	public static void quit() {    
	    android.os.Process.killProcess(android.os.Process.myPid());    
	}
        
        /**
         * True only when the active network's type name is exactly WIFI, case-sensitive; with no
         * active network it returns false.
         */
        public static boolean isWifi(Context mcontext) {
            ConnectivityManager connMng = (ConnectivityManager)mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);    
            NetworkInfo netInf = connMng.getActiveNetworkInfo();
            if (netInf != null && "WIFI".equals(netInf.getTypeName()))    
                return true;
            else
                return false;
        }
        /**
         * 获取网络类型
         */
        public static final int getSelfNetworkType(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            NetworkInfo mobNetInfoActivity = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // Stays -1 when there is no active network, because getSubtype on a null networkInfo
            // throws and the catch keeps the default; that case then returns NO_NETWORK below
            // anyway.
            int networktype = -1;
            try
            {networktype = networkInfo.getSubtype();}
            catch(Exception e)
            {}

            if (networkInfo != null && networkInfo.isConnected())
            {
                    // The type name is compared case-insensitively here, unlike in isWifi.
                    if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName()))
                            return WIFI_NETWORK;
                    else if ("MOBILE".equalsIgnoreCase(networkInfo.getTypeName()))
                    {
                            // GPRS and EDGE give EDGE_NETWORK, and the UMTS, EVDO and HSPA family
                            // gives G3_NETWORK. Any other subtype, including UNKNOWN and any type
                            // not listed, falls to the default and also gives EDGE_NETWORK. For
                            // example, HSDPA returns 2 and LTE returns 3.
                            switch (networktype)
                            {
                            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                            default:                                    
                               return EDGE_NETWORK;
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                    return EDGE_NETWORK;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                                    return G3_NETWORK;
                            }


                    }
            }
            // Reached when the active network is missing or disconnected, or its type is neither
            // WIFI nor MOBILE.
            return NO_NETWORK;        
        }

	/**
	 * 查找代理不为空并且流量通道为1的代理信息
	 * @param context
	 * @return
	 */
	public static ApnNode findCmwapApnNode(Context context) {
        // Returns the first carriers row whose proxy, port and current columns equal the fixed
        // filter values. It returns null when the context or cursor is null or no row matches.
        if (context == null) {
            return null;
        }
        ApnNode apnNode = null;
        String id = "";
        String name = "";
        String apn = "";
        String proxy = "";
        String port = "";
        String mcc = "";
        String mnc = "";
        String numeric = "";
        int current = 0;

        // The provider filters with these selection args, and the loop below tests the same three
        // values again after trimming proxy and port.
        Cursor mCursor = context.getContentResolver().query(APN_TABLE_URI, null, "proxy = ? and port =? and current =?", 
        		new String[]{"10.0.0.172","80","1"}, null );
        if (null == mCursor) {
            return null;
        }
        while (null != mCursor && mCursor.moveToNext()) {
            id = mCursor.getString(mCursor.getColumnIndex("_id"));
            name = mCursor.getString(mCursor.getColumnIndex("name"));
            apn = mCursor.getString(mCursor.getColumnIndex("apn"));
            apn = apn == null ? null : apn.toLowerCase();
            proxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
            port = mCursor.getString(mCursor.getColumnIndex("port"));
            mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
            mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
            numeric = mCursor.getString(mCursor.getColumnIndex("numeric"));
            current = mCursor.getInt(mCursor.getColumnIndex("current"));
            // A null proxy or port skips the row instead of failing on trim.
            if(null!=proxy&&null!=port){
            	proxy = proxy.trim();
            	port = port.trim();
            	 //判断条件
            	if(proxy.equals("10.0.0.172")&&port.equals("80")&&current == 1){
            		 apnNode = new ApnNode();
            		 try{
                 		apnNode.setId(Integer.parseInt(id));
                 		}catch (Exception e) {
                 	}
                 		try{
                 		apnNode.setPort(Integer.parseInt(port));
                 	} catch (NumberFormatException e) {
                 	}
                 	apnNode.setName(name);
                 	apnNode.setApn(apn);
                 	apnNode.setProxy(proxy);
                 	apnNode.setMcc(mcc);
                 	apnNode.setMnc(mnc);
                 	apnNode.setNumeric(numeric);
                 	apnNode.setCurrent(current);
                 	CustomLog.i("findCmwapApnNode", apnNode.toString());
                 	// The cursor is closed before this early return, because the close after the
                 	// loop is skipped on this path.
                 	mCursor.close();
                 	return apnNode;
            	}
            }
        }
        mCursor.close();
        return null;
    }
	
	/**
	 * 取网络配置
	 * @param context
	 * @return
	 */
	
	public static ApnNode findCurrentApn(Context context) {
        // The context must be non-null because it is used directly. Only the first row of the
        // preferred-APN result is read.
        Cursor mCursor = context.getContentResolver().query(DEFAULT_APN_URI, null, null, null, null );
        if (null == mCursor) {
            return null;
        } else if (null != mCursor && mCursor.moveToNext()) {
        	String id = mCursor.getString(mCursor.getColumnIndex("_id"));
            String name = mCursor.getString(mCursor.getColumnIndex("name"));
            String apn = mCursor.getString(mCursor.getColumnIndex("apn"));
            apn = apn == null ? null : apn.toLowerCase();
            String proxy = mCursor.getString(mCursor.getColumnIndex("proxy"));
            String port = mCursor.getString(mCursor.getColumnIndex("port"));
            String mcc = mCursor.getString(mCursor.getColumnIndex("mcc"));
            String mnc = mCursor.getString(mCursor.getColumnIndex("mnc"));
            String numeric = mCursor.getString(mCursor.getColumnIndex("numeric"));
            int current = mCursor.getInt(mCursor.getColumnIndex("current"));
            // The cursor is closed as soon as the columns are read, and the else branch closes it
            // when there is no row, so each non-null cursor is closed.
            mCursor.close();
            
        	ApnNode apnNode = new ApnNode();
    		try{
    			apnNode.setId(Integer.parseInt(id));
    		}catch (Exception e) {
    		}
    		try{
    			apnNode.setPort(Integer.parseInt(port));
    		} catch (NumberFormatException e) {
    		}
    		
    		apnNode.setName(name);
    		apnNode.setApn(apn);
    		apnNode.setProxy(proxy);
    		apnNode.setMcc(mcc);
    		apnNode.setMnc(mnc);
    		apnNode.setNumeric(numeric);
    		apnNode.setCurrent(current);
    	 CustomLog.i("findCurrentApn", apnNode.toString());
    	 
             return apnNode;
        } else {
            mCursor.close();
            return  null;
        }
    }
	/**
	 * 修改当前网络接入点
	 * @param context
	 * @param apnId
	 * @return
	 */
	 public static boolean setAsCurrentApn(Context context, int apnId) {
		 CustomLog.i("setAsCurrentApn", "start set apnId = "+apnId+" as current");
		 // An id of -1 is rejected up front without touching the provider.
		 if (apnId == -1) {
	            return false;
	        }

	        try {

	            // Writes apn_id into the preferred-APN URI. Any exception from the update is
	            // printed and ignored, and the read-back below then reports the failure. For
	            // example, with apnId 7 the update runs, findCurrentApn returns id 7 and the
	            // method returns true; if the row still shows 3, it returns false.
	            ContentResolver resolver = context.getContentResolver();
	            ContentValues values = new ContentValues();
	            values.put("apn_id", apnId);
	            resolver.update(DEFAULT_APN_URI, values,  null, null);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	       
	        // The read-back decides the result: true only when the preferred APN now has this id.
	        ApnNode apnNode = findCurrentApn(context);
	        if(apnNode!=null&&apnNode.getId()==apnId){
	        	CustomLog.i("setAsCurrentApn", "end set apnId = "+apnId+" as current true");
	        	return true;
	        }else{
	        	CustomLog.i("setAsCurrentApn", "end set apnId = "+apnId+" as current false");
	        	return false;
	        }
	    }
	 
	     /** 
	     * 判断手机GPRS数据是否打开 
	     *  
	     *  @return true 已打开 false 未打开 
	     */  
	    @SuppressWarnings("static-access")  
	    public static boolean hasGPRS(Context context) {  
	        Log.e("APN","获取GPRS状态");  
	        // True when the mobile network is CONNECTED or CONNECTING, even if it is not the
	        // active network. With no mobile NetworkInfo the state is null and the result is
	        // false.
	        boolean flag = false;  
	        ConnectivityManager cm = (ConnectivityManager) context  
	                .getSystemService(context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo.State gprs = mobile == null ? null : mobile.getState();  
	        System.out.println(gprs);  
	        flag = (NetworkInfo.State.CONNECTED == gprs) ? true : (NetworkInfo.State.CONNECTING == gprs) ? true  
	                : false;  
	        return flag;  
	    }  
	 /**
	  * 获取运营商
	  */
	private String getSimOperator() {

		// Returns the SIM operator's MCC+MNC string using the instance field context rather than a
		// parameter.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	/**
	 * 通过反射读取移动数据是否开启
	 */
	public static boolean getMobileDataEnabled(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Reaches ConnectivityManager's private mService field and invokes its
			// getMobileDataEnabled method by name. If the field or method is absent or access
			// fails, the catch logs it and returns false.
			Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			Object iConMgr = iConMgrField.get(conMgr);
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			Method getMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);
			Boolean reuslt = (Boolean) getMobileDataEnabledMethod.invoke(iConMgr);
			CustomLog.i(TAG, "getMobileDataEnabled reuslt [" + reuslt + "]");
			return reuslt;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getMobileDataEnabled ex [" + e.getMessage() + "]");
			return false;
		}
	}

	/**
	 * 通过反射开启或关闭移动数据
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Follows the same reflective path to call setMobileDataEnabled(boolean). Failures are
			// only logged, so the caller gets no signal whether the change happened.
			Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			Object iConMgr = iConMgrField.get(conMgr);
			Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConMgr, enabled);
			CustomLog.i(TAG, "run setMobileDataEnabled suucessful");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "setMobileDataEnabled ex [" + e.toString() + "]");
		}
	}

	/**
	 * Non-static inner class, so it can read and clear the outer instance's mNChangeReceiver; it
	 * acts only on CONNECTIVITY_ACTION broadcasts.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("....NetworkChangeReceiver  ." + intent.getAction());
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// getExtraInfo on the mobile NetworkInfo gives the APN name. When it equals cmwap
				// exactly, the stored receiver is unregistered and set to null, so a later
				// broadcast does not unregister it again.
				String apn = networkInfo == null ? null : networkInfo.getExtraInfo();
				System.out.println("receiver   apn=="+apn);
				if("cmwap".equals(apn)){
					if(mNChangeReceiver!=null){
						System.out.println("............success............");
						
						context.unregisterReceiver(mNChangeReceiver);
						mNChangeReceiver = null;
					}
				}
			}
		}
	}
}
