package com.velrilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;

import org.json.JSONObject;
import org.junit.Test;

public class BalanceCallTest extends ServiceTestBase {
	@Test
	public void searchBalanceAnswersTheBalanceFieldsOrUnknownAccount() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		JSONObject ok = call("com.kc.logic.search_balance", "kcid", kcid, "pwd", KcMd5.md5("pwd123"), "sign", "x");
		assertEquals("0", ok.getString("result"));
		assertEquals("5.00", ok.getString("balance"));
		assertEquals(0, ok.getJSONArray("packagelist").length());
		JSONObject none = call("com.kc.logic.search_balance", "kcid", "999", "pwd", KcMd5.md5("pwd123"));
		assertEquals("-2", none.getString("result"));
	}

	@Test
	public void callbackIsPlacedForAValidAccountOnly() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		JSONObject ok = call("com.kc.logic.call", "kcid", kcid, "pwd", KcMd5.md5("pwd123"), "called_number", "02088888888");
		assertEquals("0", ok.getString("result"));
		JSONObject bad = call("com.kc.logic.call", "kcid", kcid, "pwd", KcMd5.md5("x"), "called_number", "02088888888");
		assertEquals("-1", bad.getString("result"));
	}

	@Test
	public void serverDownGivesTheStockAnswer() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		KcCoreService.searchBalance(app);
		assertTrue(KcCoreService.isRequestSuccess);
		server.stop();
		KcCoreService.searchBalance(app);
		assertFalse(KcCoreService.isRequestSuccess);
		JSONObject down = call("com.kc.logic.call", "kcid", kcid, "pwd", KcMd5.md5("pwd123"), "called_number", "10086");
		assertEquals("-99", down.getString("result"));
		assertEquals("服务器异常,请稍后再试!", down.getString("reason"));
	}
}
