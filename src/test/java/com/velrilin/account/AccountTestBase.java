package com.velrilin.account;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.DfineAction;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;
import com.velrilin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The stand-in server on loopback, one account on it, and the way a screen's request is served. */
abstract class AccountTestBase {
	static final String PHONE = "13800138000";
	static final String PWD = "pwd123";

	StandInServer server;
	String kcid;
	Application app;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		kcid = server.addAccount(PHONE, PWD);
		app = RuntimeEnvironment.getApplication();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void logIn() {
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", kcid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", PWD);
	}

	/** Runs the request the screen handed to KcCoreService and waits for its answer to show. */
	void serveUntil(BooleanSupplier shown) throws InterruptedException {
		Intent request = Shadows.shadowOf(app).getNextStartedService();
		Robolectric.buildService(KcCoreService.class, request).create().startCommand(0, 0);
		waitUntil(shown);
	}

	/** The text of the newest CustomDialog, or null while none is shown. */
	static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CustomDialog
				? ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString() : null;
	}

	static void waitUntil(BooleanSupplier shown) throws InterruptedException {
		for (int i = 0; i < 800 && !shown.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(shown.getAsBoolean());
	}
}
