package com.velrilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melrilio.oem.KcUtil;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Shadows;

public class ConfigNoticeTest extends ServiceTestBase {
	@Test
	public void configAnswersAreStoredUnderTheKeysTheScreensRead() throws Exception {
		request("default_config", "appserver", "com.eliao.action.appserver_default_config", "sn", "1");
		assertEquals("127.0.0.1", KcUserConfig.getDataString(app, "jkey_tcp_host"));
		assertTrue(KcUserConfig.getDataLong(app, "jkey_getdefaulttime") > 0);
		request("service_config", "appserver", "com.eliao.action.appserver_service_config");
		assertEquals("4000000000", KcUserConfig.getDataString(app, "service_phone"));
		assertTrue(KcUserConfig.getDataBoolean(app, "RegAwardSwitch", false));
		request("goods_cfg", "term_conf", "com.eliao.action.term_conf_goods_cfg");
		assertEquals(3, new JSONArray(KcUserConfig.getDataString(app, "RechargeNewGoodsInfo")).length());
		assertEquals("支持移动、联通、电信充值卡", KcUtil.getPayInfo(app));
		server.stop();
		request("checkin_config", "appserver", "com.eliao.action.appserver_checkin_config");
		assertEquals("", KcUserConfig.getDataString(app, "sign_onshow"));
	}

	@Test
	public void noticesLoadOnceAndCountsAreUploaded() throws Exception {
		KcCoreService.noticeViewList.clear();
		call("com.kc.logic.loadnotice");
		call("com.kc.logic.loadnotice");
		assertEquals(1, KcCoreService.noticeViewList.size());
		boolean updated = false;
		for (Intent i : Shadows.shadowOf(app).getBroadcastIntents()) {
			updated |= "com.velrilin.updatenoticenum".equals(i.getAction());
		}
		assertTrue(updated);
		KcCoreService.updateNotice(app, KcCoreService.noticeViewList.get(0).notice_id);
		assertEquals("1", KcCoreService.noticeViewList.get(0).messagetype);

		Resource.appendJsonAction(1002, 1);
		assertEquals("0", call("com.kc.logic.countaction").getString("result"));
		assertEquals(0, Resource.allJsonArrayObject.length());
		Resource.appendJsonAction(1002, 2);
		server.stop();
		assertEquals("-99", call("com.kc.logic.countaction").getString("result"));
		assertFalse(Resource.allJsonArrayObject.length() == 0);
	}
}
