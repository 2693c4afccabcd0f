/*
 * Checks the balance screen against the StandInServer account that StandInTestBase sets up. Opened
 * from the recharge tab, the screen refuses with a login prompt until logIn stores credentials,
 * then shows and stores the account's balance. The second test places a call through
 * KcCoreService, waits for the call broadcast, and fetches the bill page whose URL the balance
 * screen hands to KcHtmlActivity, to find the called number in it. serve runs the service starts
 * the screens request until each condition holds.
 */
package com.velrilin.account;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.recharge.KcRechargeMain;
import com.melrilio.oem.service.KcSearchBalanceActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class BalanceAndBillTest extends StandInTestBase {

	@Test
	public void balanceFromTheRechargeTabIsShownAndStored() throws Exception {
		KcRechargeMain recharge = Robolectric.buildActivity(KcRechargeMain.class).setup().get();
		recharge.findViewById(R.id.btn_nav_right).performClick();
		// Without stored credentials, the title button shows only the login-prompt dialog and
		// starts no activity.
		assertEquals(app.getString(R.string.seach_balance_login_prompt), dialogMessage());
		assertNull(Shadows.shadowOf(recharge).getNextStartedActivity());

		logIn();
		recharge.findViewById(R.id.btn_nav_right).performClick();
		Intent toBalance = Shadows.shadowOf(recharge).getNextStartedActivity();
		KcSearchBalanceActivity balance = Robolectric.buildActivity(KcSearchBalanceActivity.class, toBalance).setup().get();
		TextView shown = (TextView) balance.findViewById(R.id.balance);
		// The balance text starts empty and is filled when the service reply arrives, so an empty
		// TextView means the reply is still pending.
		serve(() -> shown.getText().length() > 0);
		// The figures are those of a freshly added account: 0.00 basic and 5.00 given, with the
		// shown balance being their total.
		assertEquals("5.00元", shown.getText().toString());
		assertEquals("基本账户余额:0.00元，赠送账户余额:5.00元。",
				((TextView) balance.findViewById(R.id.balanceinfo)).getText().toString());
		assertEquals(kcid, ((TextView) balance.findViewById(R.id.account)).getText().toString());
		assertEquals("5.00", KcUserConfig.getDataString(app, "total_balance"));
	}

	@Test
	public void billPageListsThePlacedCall() throws Exception {
		logIn();
		String[] placed = new String[1];
		// The receiver catches the broadcast that KcCoreService sends once the call request has an
		// answer; a non-null msg extra ends the wait.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				placed[0] = intent.getStringExtra("msg");
			}
		}, new IntentFilter("com.kc.logic.call"));
		app.startService(new Intent(app, KcCoreService.class).putExtra("action", "com.kc.logic.call")
				.putExtra("kcid", kcid).putExtra("pwd", KcMd5.md5(PWD)).putExtra("called_number", "02012345678"));
		serve(() -> placed[0] != null);

		KcSearchBalanceActivity balance = Robolectric.buildActivity(KcSearchBalanceActivity.class).setup().get();
		serve(() -> ((TextView) balance.findViewById(R.id.balance)).getText().length() > 0);
		balance.findViewById(R.id.check_list).performClick();
		Intent toBill = Shadows.shadowOf(balance).getNextStartedActivity();
		assertEquals(KcHtmlActivity.class.getName(), toBill.getComponent().getClassName());
		assertEquals("话单查询", toBill.getStringExtra("title"));
		// The bill page is fetched over a real connection to the server's URL rather than loaded
		// in the activity, and read whole by using the \A delimiter.
		try (InputStream in = new URL(toBill.getStringExtra("url")).openStream()) {
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page, page.contains("02012345678"));
		}
	}
}
