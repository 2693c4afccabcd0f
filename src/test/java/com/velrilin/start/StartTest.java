/*
 * Drives the app's start from the launcher to the welcome screens and the main screen. Before each
 * test a new StartFlow starts the loopback server and points the app at it; after each test it is
 * stopped. In between, a test launches activities and lets flow.next and flow.dialog pump the
 * app's services and main looper until the next activity or non-progress dialog appears. Screens
 * are read through their view ids and StartFlow.texts. Accounts are either registered by the app
 * itself or made first with server.addAccount and stored under the KcUserConfig keys the app reads
 * at start.
 */
package com.velrilin.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import com.melrilio.oem.KC2011;
import com.melrilio.oem.sildingscreen.KcWelcomeNewLoginActivity;
import com.melrilio.oem.sildingscreen.KcWelcomeNewMainActivity;
import com.melrilio.oem.sildingscreen.KcWelcomeNewRegisterActivity;
import com.melrilio.oem.view.KcDialActivity;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashActivity from the launcher to the welcome screens and the main screen */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A new flow per test, so no server state or started intents carry over.
	 */
	private StartFlow flow;

	@Before
	public void startServer() throws Exception {
		flow = new StartFlow();
	}

	@After
	public void stopServer() throws InterruptedException {
		// Stopping also waits for the app's leftover threads, so that they do not reach the next
		// test's server.
		flow.stop();
	}

	/** KC2011 with its four tabs, the dial tab open */
	private static void assertMainScreen(Activity activity) {
		assertTrue(activity instanceof KC2011);
		KC2011 main = (KC2011) activity;
		TabWidget tabs = main.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		// texts concatenates every visible label in view order, so this checks both the tab count
		// and the tab order.
		assertEquals("[拨号][联系人][充值][更多]", StartFlow.texts(tabs));
		assertTrue(main.getCurrentActivity() instanceof KcDialActivity);
	}

	private static void tapOk(Dialog dialog) {
		dialog.findViewById(R.id.dialog_positive).performClick();
	}

	@Test
	public void firstStartRegistersWithOneKeyAndOpensMainScreen() throws Exception {
		flow.launch();
		Activity welcome = flow.next(5000);
		assertTrue(welcome instanceof KcWelcomeNewMainActivity);
		welcome.findViewById(R.id.welcome_onekey_register_btn).performClick();
		// The account must already be saved while the success dialog is still showing, before OK
		// is tapped.
		Dialog dialog = flow.dialog(10000);
		assertTrue(StartFlow.texts(dialog).startsWith("[注册成功]"));
		assertTrue(KcUserConfig.checkHasAccount(welcome));
		tapOk(dialog);
		KC2011 main = (KC2011) flow.next(5000);
		assertMainScreen(main);
		// the first start loads no service config; opened again from the launcher, the app loads it
		// and the dial tab already open shows the registration reward until a digit is typed
		Activity dial = main.getCurrentActivity();
		View banner = dial.findViewById(R.id.userleadl_id);
		// The first start fetched no service config, so the reward banner starts hidden.
		assertEquals(View.GONE, banner.getVisibility());
		flow.launch();
		// The callable gives null while the banner is hidden, which makes until keep pumping for
		// up to 5 s.
		assertTrue(flow.until(5000, () -> banner.getVisibility() == View.VISIBLE ? true : null));
		assertEquals("新用户注册送话费", ((TextView) dial.findViewById(R.id.userleadltextview)).getText().toString());
		assertEquals("0", ((TextView) dial.findViewById(R.id.free_call_minutes)).getText().toString());
		// The seconds field holds a single digit from 1 to 7.
		assertTrue(((TextView) dial.findViewById(R.id.free_call_seconds)).getText().toString().matches("[1-7]"));
		dial.findViewById(R.id.DigitOneButton).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void firstStartShakeRegistersLikeTheButton() throws Exception {
		SensorManager sensors = (SensorManager) flow.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		flow.launch();
		assertTrue(flow.next(5000) instanceof KcWelcomeNewMainActivity);
		// Two accelerometer readings, first still and then with a 30 on x, make the jump that
		// counts as a shake.
		for (float x : new float[] { 0f, 30f }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { x, 0f, 9.8f }).build());
		}
		Dialog dialog = flow.dialog(10000);
		assertTrue(StartFlow.texts(dialog).startsWith("[注册成功]"));
		// No listener is left afterwards, so the welcome screen stopped listening once it had
		// registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void startWithAccountShowsSplashThenMainScreen() throws Exception {
		// A server account plus the stored id and password make this a returning user, so the
		// splash skips the welcome screens.
		String kcid = flow.server.addAccount("13800138000", "pwd123");
		KcUserConfig.setData(flow.app, "PREFS_ID_OF_KC", kcid);
		KcUserConfig.setData(flow.app, "PREFS_PASSWORD_OF_KC", "pwd123");
		Activity splash = flow.launch();
		assertTrue(StartFlow.texts(splash).contains("正在加载"));
		Activity main = flow.next(5000);
		// The extra defaults to true here, so the check passes only if the app set isNormalFlow to
		// false.
		assertFalse(main.getIntent().getBooleanExtra("isNormalFlow", true));
		assertMainScreen(main);
	}

	@Test
	public void startAfterLogoutOpensLogin() throws Exception {
		KcUserConfig.setData(flow.app, KcUserConfig.JKEY_ISLOGOUTBUTTON, true);
		flow.launch();
		assertTrue(flow.next(5000) instanceof KcWelcomeNewLoginActivity);
	}

	/**
	 * The welcome screen opens manual register when one-key register got no account in 30 s;
	 * against the stand-in the automatic register always succeeds, so the test opens it as that
	 * timeout does.
	 */
	@Test
	public void manualRegisterWithPhoneNumber() throws Exception {
		// regfail is the extra the welcome screen's timeout passes when it opens this screen.
		Intent intent = new Intent(flow.app, KcWelcomeNewRegisterActivity.class).putExtra("regfail", true);
		Activity register = flow.show(KcWelcomeNewRegisterActivity.class, intent);
		((EditText) register.findViewById(R.id.welcome_manual_number_etv)).setText("139001390");
		register.findViewById(R.id.welcome_manual_register_btn).performClick();
		assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());
		((EditText) register.findViewById(R.id.welcome_manual_number_etv)).setText("13900139000");
		register.findViewById(R.id.welcome_manual_register_btn).performClick();
		Dialog dialog = flow.dialog(10000);
		assertTrue(StartFlow.texts(dialog).startsWith("[注册成功]"));
		assertEquals("13900139000", KcUserConfig.getDataString(register, "PREFS_PHONE_NUMBER"));
		tapOk(dialog);
		assertMainScreen(flow.next(5000));
	}

	@Test
	public void welcomeLoginRefusesWrongPasswordAndTakesRightOne() throws Exception {
		String kcid = flow.server.addAccount("13800138000", "pwd123");
		flow.launch();
		final Activity welcome = flow.next(5000);
		// the automatic register of the first start ends first
		assertEquals(Boolean.TRUE, flow.until(20000, new Callable<Boolean>() {
			public Boolean call() {
				return KcUserConfig.checkHasAccount(welcome) ? true : null;
			}
		}));
		welcome.findViewById(R.id.title_right_txt).performClick();
		Activity login = flow.next(5000);
		assertTrue(login instanceof KcWelcomeNewLoginActivity);
		((EditText) login.findViewById(R.id.welcome_logon)).setText("13800138000");
		((EditText) login.findViewById(R.id.welcome_logon_pwd)).setText("wrong");
		login.findViewById(R.id.welcome_manual_login_btn).performClick();
		// The toast is polled because it comes only after the server has answered.
		assertEquals("密码错误", flow.until(20000, new Callable<String>() {
			public String call() {
				return "密码错误".equals(ShadowToast.getTextOfLatestToast()) ? "密码错误" : null;
			}
		}));
		// After the refusal the stored id is still the one from the automatic register, not the
		// account tried.
		assertFalse(kcid.equals(KcUserConfig.getDataString(login, "PREFS_ID_OF_KC")));
		((EditText) login.findViewById(R.id.welcome_logon_pwd)).setText("pwd123");
		login.findViewById(R.id.welcome_manual_login_btn).performClick();
		assertMainScreen(flow.next(5000));
		// Only the right password replaces the stored id with the account's kcid.
		assertEquals(kcid, KcUserConfig.getDataString(login, "PREFS_ID_OF_KC"));
		assertEquals("保存成功！您现在就可以拨打电话啦！", ShadowToast.getTextOfLatestToast());
	}
}
