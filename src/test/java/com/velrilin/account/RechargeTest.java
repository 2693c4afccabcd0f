/*
 * Walks the recharge flow from the main screen's tab to a card-payment screen and submits card
 * orders to the StandInServer. It then follows the order trace that the screen runs about a minute
 * later. The host shadows let the tab activities run inside KC2011. An order the server leaves
 * unpaid must stay pending and leave the balance alone. An order the test marks paid must be
 * announced, set FirstRechargeState and raise the basic balance by the package price. trace
 * interrupts the screen's waiting threads so the trace runs without the minute's delay.
 */
package com.velrilin.account;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melrilio.oem.KC2011;
import com.melrilio.oem.recharge.KcRechargeAll;
import com.melrilio.oem.recharge.KcRechargeMain;
import com.melrilio.oem.recharge.KcRechargePayTypes;
import com.melrilio.oem.service.KcSearchBalanceActivity;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.R;
import com.velrilin.start.HostShadows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealTabActivity.class, HostShadows.RealActivityGroup.class, HostShadows.RealTabHost.class,
		HostShadows.RealTabSpec.class, HostShadows.NoSandboxActivity.class })
public class RechargeTest extends StandInTestBase {
	// Set by unicomCardScreen and used by balanceScreen, so a test must call them in that order.
	KcRechargeMain recharge;

	/** Main screen's recharge tab, first listed package, Unicom card (kind 702: 15-digit serial, 19-digit password). */
	KcRechargeAll unicomCardScreen() {
		logIn();
		// Clears the static order state that Resource keeps across tests, so an earlier test's
		// orders are not traced here.
		Resource.order_list = Resource.uid_list = Resource.uid_pwd = Resource.legacyOrderId = "";
		KC2011 main = Robolectric.buildActivity(KC2011.class).setup().get();
		// Tab index 2 is the recharge tab, whose activity runs inside the tab host.
		main.getTabHost().setCurrentTab(2);
		recharge = (KcRechargeMain) main.getCurrentActivity();
		ListView packages = (ListView) recharge.findViewById(R.id.charge_package_listview);
		packages.getAdapter().getView(0, null, packages).performClick();
		Intent toPayTypes = Shadows.shadowOf(app).getNextStartedActivity();
		KcRechargePayTypes payTypes = Robolectric.buildActivity(KcRechargePayTypes.class, toPayTypes).setup().get();
		// Row 1 of the pay types is card payment; the intent it starts carries pay type "10" and
		// goods "102", which the next lines check.
		Shadows.shadowOf((ListView) payTypes.findViewById(R.id.pay_types_list)).performItemClick(1);
		Intent toCard = Shadows.shadowOf(payTypes).getNextStartedActivity();
		assertEquals("10", toCard.getStringExtra("mPayType"));
		assertEquals("102", toCard.getStringExtra("goodsid"));
		return Robolectric.buildActivity(KcRechargeAll.class, toCard).setup().get();
	}

	String submit(KcRechargeAll card, String serial) throws Exception {
		((EditText) card.findViewById(R.id.InputSerialField)).setText(serial);
		((EditText) card.findViewById(R.id.InputPwdField)).setText("1234567890123456789");
		// Keeping the dialog shown before the click lets the wait tell the new result dialog from
		// an older one, such as the first submit's dialog on the second call.
		Dialog before = ShadowDialog.getLatestDialog();
		card.findViewById(R.id.DoChargeButton).performClick();
		serve(() -> ShadowDialog.getLatestDialog() != before && dialogMessage() != null);
		assertEquals("订单已经提交，1分钟后将返回充值结果提示，您可以查询余额确认金额！", dialogMessage());
		// The screen saves the order id it received under ORDERID; it is returned so the caller
		// can match it or pay it.
		return KcUserConfig.getDataString(app, "ORDERID");
	}

	/** The balance screen opened from the recharge tab's title icon, once it shows the balance */
	KcSearchBalanceActivity balanceScreen() throws Exception {
		recharge.findViewById(R.id.btn_nav_right).performClick();
		KcSearchBalanceActivity balance = Robolectric.buildActivity(KcSearchBalanceActivity.class,
				Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
		// Waits until the balance text has been filled by the service reply.
		serve(() -> text(balance, R.id.balance).length() > 0);
		return balance;
	}

	/** Wakes the screen's thread that waits a minute before tracing the order, and serves the trace until done. */
	void trace(BooleanSupplier done) throws Exception {
		serve(() -> {
			// Each thread with a stack frame from an inner class of KcRechargeAll is interrupted
			// to cut its wait short; the scan repeats on every serve round, so a thread started
			// later is woken too.
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : t.getValue()) {
					if (frame.getClassName().startsWith(KcRechargeAll.class.getName() + "$")) {
						t.getKey().interrupt();
					}
				}
			}
			return done.getAsBoolean();
		});
	}

	@Test
	public void cardOrderStaysUnpaidUntilTheTestPaysIt() throws Exception {
		KcRechargeAll card = unicomCardScreen();
		((EditText) card.findViewById(R.id.InputSerialField)).setText("1234567890123");
		((EditText) card.findViewById(R.id.InputPwdField)).setText("1234567890123456789");
		card.findViewById(R.id.DoChargeButton).performClick();
		// A 13-digit serial fails the 15-digit length check at once, with a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("充值卡序列号位数不对"));

		String order = submit(card, "123456789012345");
		// The trace has run once the screen stores the order id in Resource.legacyOrderId.
		trace(() -> order.equals(Resource.legacyOrderId));
		// An unpaid order sets nothing: FirstRechargeState stays false, the balance stays at the
		// account's 5.00, and no package row is shown.
		assertFalse(KcUserConfig.getDataBoolean(app, "FirstRechargeState", false));
		assertEquals(order, KcUserConfig.getDataString(app, "ORDERID"));
		KcSearchBalanceActivity balance = balanceScreen();
		assertEquals("5.00元", text(balance, R.id.balance));
		assertEquals(View.GONE, balance.findViewById(R.id.bytc01).getVisibility());

		// the trace is sent only after a submit: a second card, paid by the test, is traced as paid
		// and told on the main screen; the unpaid one stays a pending order
		server.setOrderPaid(submit(card, "987654321098765"));
		// String.valueOf turns a missing dialog's null into "null", so contains simply yields
		// false while the wait goes on.
		trace(() -> String.valueOf(dialogMessage()).contains("已经充值成功"));
		assertTrue(KcUserConfig.getDataBoolean(app, "FirstRechargeState", false));
		assertTrue(dialogMessage().contains("987654321098765"));
		// The announcement names only the paid card; the unpaid first card is not reported.
		assertFalse(dialogMessage().contains("卡号为:123456789012345"));
		// After the report, Resource holds no UID text and an order count of zero.
		assertEquals("", Resource.return_UID_true_string);
		assertEquals(0, Resource.showOrderNum);
		// the paid goods raise the basic balance and stand as the account's package
		balance = balanceScreen();
		// The account's 5.00 plus the paid 50 package gives 55.00, and the package now appears
		// with its start time.
		assertEquals("55.00元", text(balance, R.id.balance));
		assertEquals(View.VISIBLE, balance.findViewById(R.id.bytc01).getVisibility());
		assertTrue(text(balance, R.id.bytc_info01).startsWith("50元套餐\n开始时间:"));
	}
}
