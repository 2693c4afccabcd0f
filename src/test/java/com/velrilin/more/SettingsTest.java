/*
 * Tests the settings screen with a logged-in account seeded in @Before and no server. The first
 * test handles the password tip dialog shown on open, then clicks each row and checks the started
 * activity or its url extra, and finally logs out. The second test clears the password to reach
 * the login prompt. The click helper returns the next started activity, or null when a row starts
 * none.
 */
package com.velrilin.more;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.service.*;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loggedIn() {
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", "1001");
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "pwd123");
	}

	private KcSettingActivity open() {
		return Robolectric.buildActivity(KcSettingActivity.class).setup().get();
	}

	/**
	 * Reading the next started activity removes it from the shadow's queue, so each call sees only
	 * what its own click started.
	 */
	private Intent click(KcSettingActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void passwordTipThenEachRowOpensItsScreenThenLogOut() {
		KcUserConfig.setData(app, "pay_onshow", "yes");
		KcSettingActivity a = open();
		// While UpdatePwdTip is not yet false, opening the screen shows a dialog that quotes the
		// stored password. Confirming opens a screen with isUpdatePwdTip set and stores false for
		// the tip.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()
				.contains("pwd123"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isUpdatePwdTip", false));
		assertFalse(KcUserConfig.getDataBoolean(app, "UpdatePwdTip", true));
		// The account row's label is how the test tells the logged-in state apart from the "登录账号"
		// label of the logged-out case.
		assertEquals("切换账号", ((TextView) a.findViewById(R.id.accounttext)).getText().toString());
		// Each pair maps a row id to the activity class that row must start. The loop relies on
		// click consuming each started intent.
		Object[][] rows = { { R.id.set_check_money_id, KcSearchBalanceActivity.class },
				{ R.id.set_find_pwd_id, KcFindPwdActivity.class }, { R.id.set_update_pwd_id, KcUpdatePwdActivity.class },
				{ R.id.set_register_id, KcRegisterActivity.class }, { R.id.set_login_id, KcLoginActivity.class },
				{ R.id.set_bind_phone_id, KcRebindActivity.class }, { R.id.set_call_disp_id, KcCallDisplayActivity.class },
				{ R.id.set_keypad_tone_id, KcSetKeypadToneActivity.class }, { R.id.set_def_call_id, KcDefCallActivity.class },
				{ R.id.set_customerservice_id, KcCustomerServiceActivity.class },
				{ R.id.set_upgrade_id, KcUpgradeActivity.class }, { R.id.set_about_id, KcAboutActivity.class } };
		for (Object[] row : rows) {
			assertEquals(((Class<?>) row[1]).getName(), click(a, (Integer) row[0]).getComponent().getClassName());
		}
		// Each info row must open KcHtmlActivity. The first three pass a bundled asset page as
		// url, and the pay log row passes an empty url.
		Object[][] pages = { { R.id.set_cost_info_id, "file:///android_asset/price.html" },
				{ R.id.set_recharge_info_id, "file:///android_asset/recharge.html" },
				{ R.id.set_help_id, "file:///android_asset/help.html" }, { R.id.set_pay_log_id, "" } };
		for (Object[] page : pages) {
			Intent i = click(a, (Integer) page[0]);
			assertEquals(KcHtmlActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(page[1], i.getStringExtra("url"));
		}
		// The site url must use https and carry the account id 1001, seeded in @Before, as a path
		// segment.
		String site = click(a, R.id.set_guanwang_id).getStringExtra("url");
		assertTrue(site.startsWith("https://") && site.contains("/userId/1001/"));

		a.findViewById(R.id.setting_exit_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// Logging out must empty the stored password, set JKEY_ISLOGOUTBUTTON and finish the
		// screen.
		assertEquals("", KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		assertTrue(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, false));
		assertTrue(a.isFinishing());
	}

	@Test
	public void loggedOutUserIsAskedToLogIn() {
		// Setting UpdatePwdTip to false suppresses the password dialog, so the latest dialog
		// afterwards is the login prompt.
		KcUserConfig.setData(app, "UpdatePwdTip", false);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "");
		KcSettingActivity a = open();
		assertEquals("登录账号", ((TextView) a.findViewById(R.id.accounttext)).getText().toString());
		// When logged out, the call display row starts nothing and shows a dialog instead. Its
		// positive button leads to KcLoginActivity.
		assertNull(click(a, R.id.set_call_disp_id));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals(KcLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
