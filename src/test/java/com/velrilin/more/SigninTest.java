/*
 * Walks through daily sign-in from the More tab to the shake screen and the result screen, then
 * repeats it on the same day. A fake accelerometer is registered before the More tab is built, and
 * two readings are sent to count as a shake. The main looper is then advanced two seconds before
 * the started activity is read. The second round uses the shake screen's button and expects the
 * already-signed message.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static com.melrilio.oem.commonlyused.KcCommStaticFunction.ToDBC;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.hardware.*;
import android.os.Looper;
import com.melrilio.oem.service.*;
import com.melrilio.oem.ui.*;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

public class SigninTest extends StandInTestBase {
	@Before
	public void logInFirst() {
		logIn();
	}


	@Test
	public void shakeChecksInThenSecondCheckInSameDaySaysSigned() throws Exception {
		// "y" for sign_onshow makes the sign-in row visible, the same flag MoreTabTest checks.
		KcUserConfig.setData(app, "sign_onshow", "y");
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added to the shadow manager before the activity starts, so the screen's
		// listener can register against it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_signin_id).performClick();
		Intent shake = nextActivity();
		assertEquals(KcShakeActivity.class.getName(), shake.getComponent().getClassName());

		KcShakeActivity shaker = Robolectric.buildActivity(KcShakeActivity.class, shake).setup().get();
		assertEquals(ToDBC("每日签到送话费"), text(shaker, R.id.SigninTitleNotice));
		// The readings (0,0,0) and then (20,20,0) give a jump of 20 on two axes between events,
		// and the screen is expected to take that as a shake.
		for (float v : new float[] { 0, 20 }) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { v, v, 0 }).build());
		}
		// Advancing the looper clock two seconds lets delayed work posted after the shake run
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent first = shadowOf(shaker).getNextStartedActivity();
		ActivityController<KcSigninFirstActivity> signin = Robolectric.buildActivity(KcSigninFirstActivity.class, first).setup();
		serve(() -> text(signin.get(), R.id.SigninNoticeViewFirst).startsWith(ToDBC("签到成功")));
		assertEquals(ToDBC("累计签到1天") + "\n\n", text(signin.get(), R.id.TotalGive_First));
		// After the first day's check-in, the result screen also starts KcSigninDialog with
		// SIGNSHARE set to true.
		Intent share = nextActivity(); // day 1: a share day
		assertEquals(KcSigninDialog.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getBooleanExtra("SIGNSHARE", false));
		// The controller is kept so this screen can be taken through pause, stop and destroy
		// before the second round starts.
		signin.pause().stop().destroy();

		more.findViewById(R.id.more_signin_id).performClick(); // same day: straight to the shake screen
		shaker = Robolectric.buildActivity(KcShakeActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
		shaker.findViewById(R.id.SignInButton_now_first).performClick();
		KcSigninFirstActivity again = Robolectric.buildActivity(KcSigninFirstActivity.class,
				shadowOf(shaker).getNextStartedActivity()).setup().get();
		// sign_again turning true marks the repeat check-in. The notice must then read as already
		// signed, and the button must offer to earn more.
		serve(() -> KcUserConfig.getDataBoolean(app, "sign_again", false));
		assertEquals(ToDBC("今天已经签到过了\n"), text(again, R.id.SigninNoticeViewFirst));
		assertEquals("赚取更多话费", text(again, R.id.SignInButton_now_first));
	}
}
