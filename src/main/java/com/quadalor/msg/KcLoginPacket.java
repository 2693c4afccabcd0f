/*
 * Supplies the login body for the socket channel. toJSON gathers the device MAC address, the
 * stored uid and password, the version, the invite value, a network-type byte and a brand byte
 * into one JSON object. KcDataPack.writePack then encrypts and sends it. CreateDataPack creates
 * this class for lord function 0 with time function TIME_FUNECTGION_LOGIN.
 */
package com.quadalor.msg;

import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import org.json.JSONException;
import org.json.JSONObject;

public class KcLoginPacket extends KcDataPack {


	public KcLoginPacket() {
	}

	@Override
	public String toJSON() {
		byte net_type = getNetType();
		byte brandid = getBrandId();
		JSONObject json = new JSONObject();
		try {
			String mac = KcCoreService.getLocalMacAddress(KcApplication.getContext());
			json.put("deviceid", mac);
			json.put("brandid", brandid);
			json.put("uid", KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_ID_OF_KC"));
			json.put("password", KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_PASSWORD_OF_KC"));
			json.put("netmode", net_type);
			json.put("pv", LOGIN_PV_THREE);
			json.put("v", KcUserConfig.getDataString(KcApplication.getContext(), "DfineV"));
			json.put("invite", KcUserConfig.getDataString(KcApplication.getContext(), "invited", KcUserConfig.getDataString(KcApplication.getContext(), "DfineInvite")));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();

	}

	/**
	 * Maps WIFI to 1, EDGE to 2 and 3G to 3; any other network type gives 0.
	 */
	public byte getNetType() {
		byte net_type = 0;
		int type = KcNetWorkTools.getSelfNetworkType(KcApplication.getContext());
		if (type == KcNetWorkTools.WIFI_NETWORK) {
			net_type = 1;
		} else if (type == KcNetWorkTools.G3_NETWORK) {
			net_type = 3;
		} else if (type == KcNetWorkTools.EDGE_NETWORK) {
			net_type = 2;
		}
		return net_type;
	}

	/**
	 * Maps the DfineBrandid setting to 0 through 6, in the order kc, uu, sky, efl, 3g, feiin,
	 * yxin, and stores the number in the static LOGIN_BRAND_THREE. An unlisted id leaves that
	 * field unchanged, so the last matched value is returned, or 0 if none has matched yet.
	 */
	public byte getBrandId() {
		String bid = KcUserConfig.getDataString(KcApplication.getContext(), "DfineBrandid");
		if (bid.equals("kc"))
			LOGIN_BRAND_THREE = 0;
		else if (bid.equals("uu"))
			LOGIN_BRAND_THREE = 1;
		else if (bid.equals("sky"))
			LOGIN_BRAND_THREE = 2;
		else if (bid.equals("efl"))
			LOGIN_BRAND_THREE = 3;
		else if (bid.equals("3g"))
			LOGIN_BRAND_THREE = 4;
		else if (bid.equals("feiin"))
			LOGIN_BRAND_THREE = 5;
		else if (bid.equals("yxin"))
			LOGIN_BRAND_THREE = 6;
		return LOGIN_BRAND_THREE;
	}

}
