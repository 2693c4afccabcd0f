package com.velrilin.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.SplashActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.velrilin.standin.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric the way a user meets it: starts the stand-in server, launches
 * SplashActivity as the launcher does, runs the services the app starts, follows the activities
 * it starts and reads what the screen shows. Used by the start tests and by AppStart.
 */
class StartFlow {
	final Application app = RuntimeEnvironment.getApplication();
	final StandInServer server;
	private final List<ActivityController<? extends Activity>> shown = new ArrayList<ActivityController<? extends Activity>>();

	StartFlow() throws Exception {
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
	}

	/** SplashActivity started from the launcher */
	Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, SplashActivity.class);
		return show(SplashActivity.class, intent);
	}

	/** An activity started with the intent, created and shown */
	<T extends Activity> T show(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shown.add(controller);
		return controller.get();
	}

	/**
	 * Closes the activities shown, waits (bounded) for the threads the start left running
	 * (KcTestAccessPoint, KcUtil's loader) so that they meet neither the next test's server nor
	 * none, and stops the server
	 */
	void stop() throws InterruptedException {
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (!shown.get(i).get().isDestroyed()) {
				shown.get(i).pause().stop().destroy();
			}
		}
		long end = System.currentTimeMillis() + 20000;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().matches(".*\\.(KcTestAccessPoint|KcUtil)(\\$.*)?")) {
					thread.getKey().join(Math.max(1, end - System.currentTimeMillis()));
					break;
				}
			}
		}
		server.stop();
	}

	/** Runs the app's services and main looper until the step gives a value (or null at timeout) */
	<T> T until(long timeoutMs, Callable<T> step) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			runServices();
			T value = step.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The next activity the app starts, created and shown */
	Activity next(long timeoutMs) throws Exception {
		Intent started = until(timeoutMs, new Callable<Intent>() {
			public Intent call() {
				return shadowOf(app).getNextStartedActivity();
			}
		});
		if (started == null) {
			return null;
		}
		return show(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
	}

	/** The next dialog shown that is not a progress dialog */
	Dialog dialog(long timeoutMs) throws Exception {
		return until(timeoutMs, new Callable<Dialog>() {
			public Dialog call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
			}
		});
	}

	void runServices() {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(KcCoreService.class, service).create().startCommand(0, 0);
		}
		// the main looper's clock goes on with the real time the app is given
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The visible texts of a window, EditTexts by their hint when empty */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				sb.append('[').append(shown).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}
}
