package com.velrilin.service;

import static org.junit.Assert.assertEquals;

import com.quadalor.base.KcMd5;

import org.json.JSONObject;
import org.junit.Test;

public class LoginRegisterTest extends ServiceTestBase {
	@Test
	public void loginAnswersKcidAndRejectsWrongPassword() throws Exception {
		String kcid = server.addAccount("13800138000", "pwd123");
		JSONObject ok = call("com.kc.logic.login", "account", "13800138000", "pwd", KcMd5.md5("pwd123"), "sign", "x");
		assertEquals("0", ok.getString("result"));
		assertEquals(kcid, ok.getString("kcid"));
		assertEquals("13800138000", ok.getString("mobile"));
		JSONObject bad = call("com.kc.logic.login", "account", kcid, "pwd", KcMd5.md5("nope"), "sign", "x");
		assertEquals("-1", bad.getString("result"));
		assertEquals("密码错误", bad.getString("reason"));
	}
}
