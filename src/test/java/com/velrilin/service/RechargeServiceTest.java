package com.velrilin.service;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

public class RechargeServiceTest extends ServiceTestBase {
	@Test
	public void cardOrderStaysUnpaidUntilTheTestPaysIt() throws Exception {
		String kcid = loginAs("13800138000", "pwd123");
		JSONObject order = request("charge", "order", "com.kc.logic.recharge", "account", kcid, "paytype", "8",
				"goodsid", "101", "cardno", "123456789", "cardpwd", "987654321");
		assertEquals("0", order.getString("result"));
		String id = order.getString("orderid");
		assertEquals("1", trace(kcid, id).getString("res"));
		server.setOrderPaid(id);
		assertEquals("0", trace(kcid, id).getString("res"));
		JSONObject noCard = request("charge", "order", "com.kc.logic.recharge", "account", kcid, "cardno", "");
		assertEquals("-1", noCard.getString("result"));
	}

	private JSONObject trace(String kcid, String id) throws Exception {
		JSONObject ret = call("com.kc.logic.traceorder", "uid", kcid, "order_list", URLEncoder.encode(id + "|x"),
				"brandid", "sky", "sign", "x");
		return ret.getJSONArray("order_list").getJSONObject(0);
	}
}
