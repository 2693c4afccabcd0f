/*
 * Changes the stored password and the bound phone through their screens for a logged-in
 * StandInServer account. It checks both what the app stores and what the server accepts
 * afterwards: the new password must work for a fresh login, and the rebound number must become the
 * stored phone.
 */
package com.velrilin.account;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.melrilio.oem.service.KcLoginActivity;
import com.melrilio.oem.service.KcRebindActivity;
import com.melrilio.oem.service.KcUpdatePwdActivity;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndPhoneTest extends StandInTestBase {

	@Test
	public void changedPasswordIsStoredAndLogsIn() throws Exception {
		logIn();
		// With isUpdatePwdTip set, the screen fills the old-password field from the stored
		// password, which the next assertion checks.
		Intent tip = new Intent(app, KcUpdatePwdActivity.class).putExtra("isUpdatePwdTip", true);
		KcUpdatePwdActivity update = Robolectric.buildActivity(KcUpdatePwdActivity.class, tip).setup().get();
		assertEquals(PWD, ((EditText) update.findViewById(R.id.update_old_pwd)).getText().toString());
		update.findViewById(R.id.update_pwd_btn).performClick();
		// No new password is entered yet, so the screen refuses locally with a toast.
		assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());

		((EditText) update.findViewById(R.id.update_new_pwd)).setText("new789");
		update.findViewById(R.id.update_pwd_btn).performClick();
		serve(update::isFinishing);
		assertEquals("new789", KcUserConfig.getDataString(app, "PREFS_PASSWORD_OF_KC"));

		// Logging in again with the new password proves the server took the change, not just the
		// preferences.
		KcLoginActivity login = LoginTest.logInWith(PHONE, "new789");
		serve(login::isFinishing);
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boundPhoneBecomesTheCallbackNumber() throws Exception {
		logIn();
		KcRebindActivity rebind = Robolectric.buildActivity(KcRebindActivity.class).setup().get();
		EditText phone = (EditText) rebind.findViewById(R.id.rebind_phone);
		phone.setText("1390");
		rebind.findViewById(R.id.rebind_btn).performClick();
		// A number that is too short fails locally, and nothing is sent.
		assertEquals("请输入新手机号", ShadowToast.getTextOfLatestToast());

		phone.setText("13900139000");
		rebind.findViewById(R.id.rebind_btn).performClick();
		serve(rebind::isFinishing);
		assertEquals("13900139000", KcUserConfig.getDataString(app, "PREFS_PHONE_NUMBER"));
	}
}
