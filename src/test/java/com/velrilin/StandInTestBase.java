package com.velrilin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.TextView;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.DfineAction;
import com.quadalor.base.*;
import com.velrilin.standin.StandInServer;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The stand-in server on loopback with one account on it (stored by logIn), and the way the
 * screens' requests are served: the service starts they ask for run until a condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected static final String PHONE = "13800138000";
	protected static final String PWD = "pwd123";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StandInServer server;
	protected String kcid;

	@Before
	public void startServer() {
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
		kcid = server.addAccount(PHONE, PWD);
		KcCoreService.noticeViewList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void logIn() {
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", kcid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", PWD);
	}

	/** Runs the requested service starts until done holds (bounded). */
	protected void serve(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000; i++) {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				// not the controller: its looper idling would spin in a screen's progress loop
				Robolectric.buildService(KcCoreService.class, started).get().onStartCommand(started, 0, 0);
			}
			if (done.getAsBoolean()) {
				return;
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		fail("timed out");
	}

	protected Intent nextActivity() throws Exception {
		Intent[] next = new Intent[1];
		serve(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of the newest CustomDialog, or null while none is shown. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CustomDialog
				? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
	}
}
