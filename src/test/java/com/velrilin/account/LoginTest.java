/*
 * Drives the login, registration and password-recovery screens through their buttons against the
 * StandInServer account. Bad input is answered at once with a toast, and accepted input goes to
 * the server through the service starts that serve runs. A successful login must store id,
 * password and phone and clear the logout mark. A wrong password must keep the screen open and
 * store nothing.
 */
package com.velrilin.account;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.melrilio.oem.service.KcFindPwdActivity;
import com.melrilio.oem.service.KcLoginActivity;
import com.melrilio.oem.service.KcRegisterActivity;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTestBase {

	/**
	 * Also used by PasswordAndPhoneTest; it fills in the account and password and presses login,
	 * leaving any server round trip to the caller's serve.
	 */
	static KcLoginActivity logInWith(String account, String pwd) {
		KcLoginActivity login = Robolectric.buildActivity(KcLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.e_acount)).setText(account);
		((EditText) login.findViewById(R.id.e_pwd)).setText(pwd);
		login.findViewById(R.id.e_login).performClick();
		return login;
	}

	@Test
	public void logInStoresTheAccountAndClearsTheLogoutMark() throws Exception {
		// Set to true first, so the later assertFalse with a default of true proves that login
		// wrote false rather than leaving the key absent.
		KcUserConfig.setData(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, true);
		KcLoginActivity login = logInWith(PHONE, "");
		// An empty password is rejected locally with a toast, before any request is made.
		assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.e_pwd)).setText(PWD);
		login.findViewById(R.id.e_login).performClick();
		// The screen finishes itself on success, so isFinishing marks the end of the round trip.
		serve(login::isFinishing);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(kcid, KcUserConfig.getDataString(app, "PREFS_ID_OF_KC"));
		assertEquals(PWD, KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));
		// Logging in with the phone number stores the server's account id, which differs from the
		// phone, under PREFS_ID_OF_KC.
		assertEquals(PHONE, KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
		assertFalse(KcUserConfig.getDataBoolean(app, KcUserConfig.JKEY_ISLOGOUTBUTTON, true));
	}

	@Test
	public void wrongPasswordShowsTheReasonAndStoresNothing() throws Exception {
		KcLoginActivity login = logInWith(PHONE, "wrong1");
		serve(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The empty default shows that no id was saved.
		assertEquals("", KcUserConfig.getDataString(app, "PREFS_ID_OF_KC"));
	}

	@Test
	public void registerByPhoneShowsTheSubmittedDialog() throws Exception {
		KcRegisterActivity register = Robolectric.buildActivity(KcRegisterActivity.class).setup().get();
		EditText phone = (EditText) register.findViewById(R.id.e_acount);
		// A four-digit number fails the local phone check with a toast, and nothing is sent.
		phone.setText("1390");
		register.findViewById(R.id.e_login).performClick();
		assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());

		phone.setText("13900139000");
		register.findViewById(R.id.e_login).performClick();
		// Waits for any CustomDialog to appear, then checks that it carries the
		// submitted-registration message.
		serve(() -> dialogMessage() != null);
		assertEquals(app.getString(R.string.register_successsumbitmsg), dialogMessage());
	}

	@Test
	public void findPasswordSendsTheSms() throws Exception {
		KcFindPwdActivity find = Robolectric.buildActivity(KcFindPwdActivity.class).setup().get();
		EditText phone = (EditText) find.findViewById(R.id.e_acount);
		phone.setText("138");
		find.findViewById(R.id.e_login).performClick();
		// Three digits fail the phone check before any request is made.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		phone.setText(PHONE);
		find.findViewById(R.id.e_login).performClick();
		serve(() -> "请求成功，请稍后查看短信！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
