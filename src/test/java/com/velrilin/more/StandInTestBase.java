package com.velrilin.more;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.widget.TextView;
import com.melrilio.oem.DfineAction;
import com.quadalor.base.*;
import com.velrilin.standin.StandInServer;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

/** A logged-in account on the stand-in server; runs the service starts that the screens ask for. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StandInServer server;

	@Before
	public void startServer() {
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", server.addAccount("13800138000", "pwd123"));
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "pwd123");
		KcCoreService.noticeViewList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the requested service starts until done holds (bounded). */
	protected void serve(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400; i++) {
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

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
