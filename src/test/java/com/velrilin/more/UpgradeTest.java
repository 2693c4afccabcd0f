/*
 * Tests the upgrade screen against versions the server publishes. check builds a fresh screen,
 * hands serve the condition that upgrade_info has text, and then compares that text. Publishing
 * 2.5.1 afterwards must give the already-newest text with the download button hidden.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.melrilio.oem.service.KcUpgradeActivity;
import com.velrilin.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class UpgradeTest extends StandInTestBase {
	@Before
	public void logInFirst() {
		logIn();
	}


	/**
	 * Returns the screen so callers can click or inspect its download button.
	 */
	private KcUpgradeActivity check(String expected) throws Exception {
		KcUpgradeActivity screen = Robolectric.buildActivity(KcUpgradeActivity.class).setup().get();
		serve(() -> text(screen, R.id.upgrade_info).length() > 0);
		assertEquals(expected, text(screen, R.id.upgrade_info));
		return screen;
	}

	@Test
	public void newerVersionOffersDownloadElseNewest() throws Exception {
		String apk = server.url() + "/download/sky-2.6.0.apk";
		server.publishVersion("2.6.0", "新增通话录音", apk);
		KcUpgradeActivity screen = check("发现新版本\n\n新增通话录音");
		screen.findViewById(R.id.upgrade_download).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(apk, view.getDataString());

		// Empty notes and an empty link. The expected text names V 2.5.1 as the current version.
		server.publishVersion("2.5.1", "", "");
		assertEquals(View.GONE, check("当前已是最新版本（V 2.5.1）").findViewById(R.id.upgrade_download).getVisibility());
	}

	@Test
	public void serverDownShowsReason() throws Exception {
		// With the server stopped, the info field must show the server error text.
		server.stop();
		check("服务器异常,请稍后再试!");
	}
}
