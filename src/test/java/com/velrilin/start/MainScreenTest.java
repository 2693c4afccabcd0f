package com.velrilin.start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KC2011;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.recharge.KcRechargeMain;
import com.melrilio.oem.ui.KcDialogActivity;
import com.melrilio.oem.view.KcDialActivity;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tab rules and the network-error dialog */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private StartFlow flow;

	@Before
	public void startServer() throws Exception {
		flow = new StartFlow();
	}

	@After
	public void stop() throws InterruptedException {
		flow.stop();
	}

	/**
	 * Tapped again, the dial tab shows or hides the dial pad; with a number typed it is the call
	 * control, and the dial screen takes its tap as a call (a too short number is refused)
	 */
	@Test
	public void dialTabTogglesPadAndTurnsIntoCallControl() throws Exception {
		KC2011 main = flow.show(KC2011.class, new Intent(flow.app, KC2011.class));
		Activity dial = main.getCurrentActivity();
		View dialTab = main.getTabWidget().getChildTabViewAt(0);
		int pad = KcDialActivity.mDialLayout.getVisibility();
		dialTab.performClick();
		assertNotEquals(pad, KcDialActivity.mDialLayout.getVisibility());
		dialTab.performClick();
		assertEquals(pad, KcDialActivity.mDialLayout.getVisibility());
		dial.findViewById(R.id.DigitOneButton).performClick();
		dial.findViewById(R.id.DigitTwoButton).performClick();
		assertEquals("[呼叫]", StartFlow.texts(dialTab));
		dialTab.performClick();
		flow.runServices();
		assertEquals(dial.getString(R.string.invalide_phone), ShadowToast.getTextOfLatestToast());
		assertEquals(pad, KcDialActivity.mDialLayout.getVisibility());
	}

	/** A link that picks a tab before the main screen exists (KcUtil 305: recharge) opens it there */
	@Test
	public void tabPickedBeforeMainScreenExistsIsShownWhenItOpens() {
		KcUtil.showActivity("305", false, flow.app);
		KC2011 main = flow.show(KC2011.class, new Intent(flow.app, KC2011.class));
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof KcRechargeMain);
	}

	/** After a failed request the dialog tells no network, no internet and no server apart */
	@Test
	public void networkErrorDialogExplainsTheProbeState() {
		int[] states = { KcTestAccessPoint.MSG_NONETWORK, KcTestAccessPoint.MSG_NOLINKNETWORK,
				KcTestAccessPoint.MSG_CONVERTNETWORK };
		String[] messages = { DfineAction.NETWORK_INVISIBLE, "当前网络无法访问互联网，请检查网络设置后再试!",
				"无法连接到服务器，请稍后再试!" };
		for (int i = 0; i < states.length; i++) {
			KcUserConfig.setData(flow.app, "jkey_testaccesspointstate", states[i]);
			assertFalse(KcTestAccessPoint.isCurrentNetworkAvailable(flow.app));
			Activity dialog = flow.show(KcDialogActivity.class, shadowOf(flow.app).getNextStartedActivity());
			assertEquals(messages[i], ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		}
	}
}
