package com.velrilin.service;

import static org.junit.Assert.assertEquals;

import com.quadalor.base.KcMd5;

import org.json.JSONObject;
import org.junit.Test;

public class SignInServiceTest extends ServiceTestBase {
	@Test
	public void checkInRewardsOncePerDay() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		String pwd = KcMd5.md5("pwd123");
		JSONObject front = call("com.kc.logic.sign_in_front", "uid", kcid, "pwd", pwd, "sign", "x");
		assertEquals("0", front.getString("result"));
		assertEquals("每日签到送话费", front.getString("sign_header"));
		JSONObject first = request("checkin", "appserver", "com.kc.logic.sign_in", "uid", kcid, "pwd", pwd, "sign", "x");
		assertEquals("0", first.getString("result"));
		assertEquals("1", first.getJSONObject("sign_result").getString("total_day"));
		JSONObject again = request("checkin", "appserver", "com.kc.logic.sign_in", "uid", kcid, "pwd", pwd, "sign", "x");
		assertEquals("1", again.getString("result"));
	}

	@Test
	public void callerIdOpensWhileTheBalanceCoversIt() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		String pwd = KcMd5.md5("pwd123");
		JSONObject open = call("com.kc.logic.openservice", "uid", kcid, "pwd", pwd, "operate", "open", "sn", "1");
		assertEquals("0", open.getString("result"));
		assertEquals("1", open.getString("status"));
		JSONObject cancel = call("com.kc.logic.openservice", "uid", kcid, "pwd", pwd, "operate", "cancel", "sn", "2");
		assertEquals("1", cancel.getString("flag")); // 1: auto-renewal off, as KcCallDisplayActivity reads it
		// 赠送的 5 元已用完, 再开通提示余额不足
		assertEquals("-1", call("com.kc.logic.openservice", "uid", kcid, "pwd", pwd, "operate", "open").getString("result"));
	}
}
