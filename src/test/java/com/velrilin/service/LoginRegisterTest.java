package com.velrilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;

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

	@Test
	public void registerStoresTheNewAccountThatThenLogsIn() throws Exception {
		JSONObject reg = call("com.kc.logic.register", "phone", "13900139000", "invite", "5", "sign", "x");
		assertEquals("0", reg.getString("result"));
		assertTrue(KcUserConfig.checkHasAccount(app));
		String kcid = KcUserConfig.getDataString(app, "PREFS_ID_OF_KC");
		String pwd = KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC");
		assertEquals("0", call("com.kc.logic.login", "account", kcid, "pwd", KcMd5.md5(pwd)).getString("result"));
		assertEquals("-3", call("com.kc.logic.register", "phone", "13900139000").getString("result"));
	}

	@Test
	public void findPasswordKnowsOnlyRegisteredPhones() throws Exception {
		server.addAccount("13800138000", "pwd123");
		assertEquals("0", call("com.kc.logic.findpassword", "phone", "13800138000").getString("result"));
		assertEquals("-2", call("com.kc.logic.findpassword", "phone", "13700137000").getString("result"));
	}

	@Test
	public void autoRegisterSavesAccountAndLoginMessage() throws Exception {
		Resource.loginmsg = "";
		KcCoreService.StartAutoRegister(app);
		for (int i = 0; i < 1000 && !KcUserConfig.checkHasAccount(app); i++) {
			Thread.sleep(20);
		}
		assertTrue(KcUserConfig.checkHasAccount(app));
		assertTrue(Resource.loginmsg.contains(KcUserConfig.getDataString(app, "PREFS_ID_OF_KC")));
	}
}
