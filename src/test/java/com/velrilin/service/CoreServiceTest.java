/*
 * Drives KcCoreService and checks what it answers and stores. Each check sends a request in one of
 * two ways: call starts the service with an intent, and request goes through the static
 * sendRequest. Both then hand over to answer, which registers a receiver for the action name and
 * runs the send. It then has waitFor pump the main looper until the broadcast's msg extra arrives,
 * and parses that extra as JSON. Each test stops the inherited server partway through, so its
 * later requests take the failure path against a closed port. app, server, kcid, PWD and logIn
 * come from the base class.
 */
package com.velrilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;


import com.melrilio.oem.KcUtil;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.StandInTestBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Hashtable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * KcCoreService's paths that no screen test takes: the stock answer when the server is down, the
 * config answers' storage and the countaction upload. Requests go through startService(KcCoreService)
 * to the stand-in on loopback and the answer is read from the broadcast.
 */
public class CoreServiceTest extends StandInTestBase {
	@Test
	public void serverDownGivesTheStockAnswer() throws Exception {
		logIn();
		// Checking success while the server is up shows that the false read after the stop comes
		// from the stopped server, not from a flag that was never set.
		KcCoreService.searchBalance(app);
		assertTrue(KcCoreService.isRequestSuccess);
		// From here the loopback port refuses connections, so every request below fails before any
		// answer is parsed.
		server.stop();
		KcCoreService.searchBalance(app);
		assertFalse(KcCoreService.isRequestSuccess);
		// The password goes as the md5 of PWD; the -99 result and its reason are produced by the
		// service itself, since no server answers any more.
		JSONObject down = call("com.kc.logic.call", "kcid", kcid, "pwd", KcMd5.md5(PWD), "called_number", "10086");
		assertEquals("-99", down.getString("result"));
		assertEquals("服务器异常,请稍后再试!", down.getString("reason"));
	}

	@Test
	public void configAnswersAreStoredUnderTheKeysTheScreensRead() throws Exception {
		request("default_config", "appserver", "com.eliao.action.appserver_default_config", "sn", "1");
		assertEquals("127.0.0.1", KcUserConfig.getDataString(app, "jkey_tcp_host"));
		assertTrue(KcUserConfig.getDataLong(app, "jkey_getdefaulttime") > 0);
		request("service_config", "appserver", "com.eliao.action.appserver_service_config");
		assertEquals("4000000000", KcUserConfig.getDataString(app, "service_phone"));
		assertTrue(KcUserConfig.getDataBoolean(app, "RegAwardSwitch", false));
		request("goods_cfg", "term_conf", "com.eliao.action.term_conf_goods_cfg");
		// goods_cfg carries three goods as one JSON string, stored whole under
		// RechargeNewGoodsInfo; pay_info is read back through KcUtil.
		assertEquals(3, new JSONArray(KcUserConfig.getDataString(app, "RechargeNewGoodsInfo")).length());
		assertEquals("支持移动、联通、电信充值卡", KcUtil.getPayInfo(app));
		server.stop();
		// With the server stopped, checkin_config fails, so sign_onshow stays empty although a
		// live server would have sent y.
		request("checkin_config", "appserver", "com.eliao.action.appserver_checkin_config");
		assertEquals("", KcUserConfig.getDataString(app, "sign_onshow"));
	}

	@Test
	public void countsAreUploadedAndKeptWhileTheServerIsDown() throws Exception {
		// The queued entry must be sent and cleared on a successful upload, but kept when the
		// upload fails.
		Resource.appendJsonAction(1002, 1);
		assertEquals("0", call("com.kc.logic.countaction").getString("result"));
		assertEquals(0, Resource.allJsonArrayObject.length());
		Resource.appendJsonAction(1002, 2);
		server.stop();
		assertEquals("-99", call("com.kc.logic.countaction").getString("result"));
		assertFalse(Resource.allJsonArrayObject.length() == 0);
	}

	/** 启动服务处理 action, 等待同名广播, 返回 "msg" 的 JSON */
	private JSONObject call(String action, String... keyValues) throws Exception {
		Intent intent = new Intent(app, KcCoreService.class).putExtra("action", action);
		// keyValues alternates key and value; an odd count throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		app.startService(intent);
		// Robolectric only records the start, so the recorded intent is popped here and run by
		// hand below.
		final Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(KcCoreService.class.getName(), started.getComponent().getClassName());
		return answer(action, new Runnable() {
			public void run() {
				// Running the service inside the Runnable lets answer register its receiver first,
				// so the broadcast cannot be sent before anyone listens.
				Robolectric.buildService(KcCoreService.class, started).create().startCommand(0, 0);
			}
		});
	}

	/** 模块接口 KcCoreService.sendRequest, 等待 action 广播 */
	private JSONObject request(final String fid, final String bid, final String action, String... keyValues)
			throws Exception {
		// A Hashtable takes no null keys or values, so a null in keyValues throws here.
		final Hashtable<String, String> params = new Hashtable<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return answer(action, new Runnable() {
			public void run() {
				KcCoreService.sendRequest(fid, bid, params, action, app);
			}
		});
	}

	private JSONObject answer(String action, Runnable send) throws Exception {
		// A one-slot array lets the anonymous receiver hand its result back, since captured locals
		// cannot be reassigned.
		final String[] msg = new String[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				msg[0] = i.getStringExtra("msg");
			}
		};
		// Registered before send.run so that an early broadcast is not lost.
		app.registerReceiver(receiver, new IntentFilter(action));
		send.run();
		// There is no separate timeout check: if nothing arrived, msg[0] is still null when it is
		// parsed below, and the test fails there.
		waitFor(msg);
		// Unregistering keeps a later call with the same action from writing into this call's
		// array.
		app.unregisterReceiver(receiver);
		return new JSONObject(msg[0]);
	}

	/** 有界等待: 工作线程和 HTTP 服务器是真的, 主线程循环在两次短暂休眠之间运行 */
	private static String waitFor(String[] holder) throws Exception {
		// At most 1000 rounds of 20 ms sleep, about 20 s; each round idles the main looper, which
		// delivers pending broadcasts to the receiver.
		for (int i = 0; i < 1000 && holder[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return holder[0];
	}
}
