/*
 * Drives the call display screen against the server from StandInTestBase, after logIn in the
 * @Before step. One test turns the service on through the switch and its confirm dialog, then
 * turns it off, checking the toast and the state labels each time. The other test stops the server
 * first and expects the error row in place of the content.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;

import android.view.View;
import com.melrilio.oem.service.KcCallDisplayActivity;
import com.velrilin.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class CallDisplayTest extends StandInTestBase {
	@Before
	public void logInFirst() {
		logIn();
	}


	@Test
	public void openThenStop() throws Exception {
		KcCallDisplayActivity screen = Robolectric.buildActivity(KcCallDisplayActivity.class).setup().get();
		serve(() -> screen.findViewById(R.id.call_display).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.call_display_info_str), text(screen, R.id.call_display_info));

		// Turning the service on goes through a confirmation dialog, and only its positive button
		// makes the change. Afterwards both the service state and the auto-renewal label must read
		// as enabled.
		screen.findViewById(R.id.call_display_switch).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		serve(() -> "来电显示服务已开启".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("（已开启）", text(screen, R.id.call_display_state));
		assertEquals("（已开启）", text(screen, R.id.auto_renewal_state));

		// The test clicks no dialog here: the second click on the same switch must lead straight
		// to the disabled toast and label.
		screen.findViewById(R.id.call_display_switch).performClick();
		serve(() -> "来电显示服务已关闭".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("（已关闭）", text(screen, R.id.call_display_state));
	}

	@Test
	public void serverDownShowsRetryRow() throws Exception {
		// The server is stopped before the activity is built, so the first load fails. The error
		// tip then shows and the call_display block stays GONE.
		server.stop();
		KcCallDisplayActivity screen = Robolectric.buildActivity(KcCallDisplayActivity.class).setup().get();
		serve(() -> screen.findViewById(R.id.error_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.call_display).getVisibility());
	}
}
