/*
 * Checks that two entry points open the page that vip_center_url names. The test loads
 * service_config from the server through KcCoreService.loadCofigInfo and waits until the url is
 * stored. It then follows the More tab's VIP row and the offers screen's title button, and each
 * must start KcHtmlActivity.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.melrilio.oem.KcHtmlActivity;
import com.melrilio.oem.service.KcFavourableActivity;
import com.melrilio.oem.ui.KcMoreActivity;
import com.quadalor.base.*;
import com.velrilin.R;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VipCentreTest extends StandInTestBase {
	private static void assertVipPage(Intent open) throws Exception {
		assertEquals(KcHtmlActivity.class.getName(), open.getComponent().getClassName());
		// Fetches the url and reads the whole body. The \A delimiter makes Scanner return
		// everything as one token, which is then checked for the vip_center marker.
		try (InputStream in = new URL(open.getStringExtra("url")).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("vip_center"));
		}
	}

	/** The More tab's VIP row and the offers screen's title icon open the page that service_config names */
	@Test
	public void vipStartsOpenTheConfiguredPage() throws Exception {
		logIn();
		KcCoreService.loadCofigInfo("service_config", "appserver", "com.eliao.action.appserver_service_config", app);
		serve(() -> KcUserConfig.getDataString(app, "vip_center_url").length() > 0);
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_vip_id).performClick();
		assertVipPage(shadowOf(more).getNextStartedActivity());
		more.findViewById(R.id.more_favourate_id).performClick();
		// The offers screen is built from the intent the More tab started, so it receives the same
		// extras.
		KcFavourableActivity offers = Robolectric.buildActivity(KcFavourableActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		offers.findViewById(R.id.btn_nav_right).performClick();
		assertVipPage(shadowOf(offers).getNextStartedActivity());
	}
}
