package com.velrilin.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;


import com.melrilio.oem.DfineAction;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcUserConfig;
import com.velrilin.standin.StandInServer;

import org.json.JSONObject;

import java.util.Hashtable;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** 通过 startService(KcCoreService) 向本机替身服务器发请求, 读取广播的应答 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestBase {
	protected Application app;
	protected StandInServer server;

	@Before
	public void startServer() {
		app = RuntimeEnvironment.getApplication();
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 登录一个替身账号(保存到 prefs), 返回 kcid */
	protected String loginAs(String mobile, String pwd) {
		String kcid = server.addAccount(mobile, pwd);
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", kcid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", pwd);
		return kcid;
	}

	/** 启动服务处理 action, 等待同名广播, 返回 "msg" 的 JSON */
	protected JSONObject call(String action, String... keyValues) throws Exception {
		Intent intent = new Intent(app, KcCoreService.class).putExtra("action", action);
		for (int i = 0; i < keyValues.length; i += 2) {
			intent.putExtra(keyValues[i], keyValues[i + 1]);
		}
		app.startService(intent);
		final Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(KcCoreService.class.getName(), started.getComponent().getClassName());
		return answer(action, new Runnable() {
			public void run() {
				Robolectric.buildService(KcCoreService.class, started).create().startCommand(0, 0);
			}
		});
	}

	/** 模块接口 KcCoreService.sendRequest, 等待 action 广播 */
	protected JSONObject request(final String fid, final String bid, final String action, String... keyValues)
			throws Exception {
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
		final String[] msg = new String[1];
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				msg[0] = i.getStringExtra("msg");
			}
		};
		app.registerReceiver(receiver, new IntentFilter(action));
		send.run();
		waitFor(msg);
		app.unregisterReceiver(receiver);
		return new JSONObject(msg[0]);
	}

	/** 有界等待: 工作线程和 HTTP 服务器是真的, 主线程循环在两次短暂休眠之间运行 */
	protected static String waitFor(String[] holder) throws Exception {
		for (int i = 0; i < 1000 && holder[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return holder[0];
	}
}
