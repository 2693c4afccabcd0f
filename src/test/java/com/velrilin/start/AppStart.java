package com.velrilin.start;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melrilio.oem.KC2011;
import com.velrilin.R;

import static org.junit.Assert.assertTrue;

/**
 * The README's start command: the app in its host here, Robolectric, against the stand-in
 * server. A new user starts it from the launcher, registers with one key and reaches the main
 * screen; each step prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void run() throws Exception {
		StartFlow flow = new StartFlow();
		try {
			System.out.println("stand-in server: " + flow.server.url());
			Activity splash = flow.launch();
			show(splash);
			Activity welcome = flow.next(5000);
			show(welcome);
			System.out.println("-- tap [一键注册]");
			welcome.findViewById(R.id.welcome_onekey_register_btn).performClick();
			Dialog dialog = flow.dialog(35000);
			System.out.println("== dialog: " + StartFlow.texts(dialog));
			System.out.println("-- tap [" + ((android.widget.TextView) dialog.findViewById(R.id.dialog_positive)).getText() + "]");
			dialog.findViewById(R.id.dialog_positive).performClick();
			Activity main = flow.next(5000);
			show(main);
			assertTrue(main instanceof KC2011);
		} finally {
			flow.stop();
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + StartFlow.texts(activity));
	}
}
