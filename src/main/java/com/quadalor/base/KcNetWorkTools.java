/*
 * Reads the active network from ConnectivityManager to tell whether a connection is up. It sorts
 * that connection into Wi-Fi, one of six listed 3G mobile subtypes, or everything else.
 */
package com.quadalor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 */
public class KcNetWorkTools {
	public static final int NO_NETWORK = 0;
	public static final int WIFI_NETWORK = 1;
	public static final int G3_NETWORK = 2;
	public static final int EDGE_NETWORK = 3;

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 网络类型: 1 wifi, 2 3G, 3 EDGE, 0 无网络 */
	public static int getSelfNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager, no active network and a network that is not yet connected
		// all give NO_NETWORK.
		if (info == null || !info.isConnected()) {
			return NO_NETWORK;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI_NETWORK;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return G3_NETWORK;
		// Every subtype not listed above, including newer ones such as LTE, is reported as
		// EDGE_NETWORK, as is a connected non-Wi-Fi network with no listed subtype.
		default:
			return EDGE_NETWORK;
		}
	}
}
