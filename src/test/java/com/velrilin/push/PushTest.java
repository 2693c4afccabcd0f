/*
 * Exercises KcCoreService's push channel and its local reminders against StandInServer. start
 * points both DfineAction.uri_prefix and KcHttpTools at the server and stores the product name and
 * notice action. connect adds an account, boots the service through the boot broadcast and waits
 * for tcpsid. Tests then queue notices, kick or drop the channel, split packets, or drive
 * KcLocalPush alarms, and inspect the shadowed notifications and alarms. waitFor is the only
 * synchronisation: it idles and sleeps until a condition holds or about ten seconds pass.
 */
package com.velrilin.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.service.KcShowMsg;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcNoticeItem;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.quadalor.msg.KcLocalPush;
import com.velrilin.standin.StandInServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The push channel to the stand-in's TCP server, pushed notices and the local reminders. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * The shared JSON prefix of a pushed notice, left open after push_id. Each test appends
	 * display_type and content and closes the brace.
	 */
	private static final String NOTICE = "{\"msg_id\":\"9\",\"title\":\"\",\"redirect_target\":\"200\","
			+ "\"button_text\":\"去看看\",\"redirect_type\":\"in\",\"push_id\":\"p1\",";
	private Application app;
	private StandInServer server;
	/**
	 * Set by bootService or by the register test and destroyed in stop. It stays null for tests
	 * that start no service.
	 */
	private ServiceController<KcCoreService> service;
	private String kcid;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		server = StandInServer.start();
		// Both the static prefix and the KcHttpTools instance are pointed at this run's server, so
		// requests made through either one reach it.
		DfineAction.uri_prefix = server.url();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
		// what SplashActivity.initBaseDfineData stores
		KcUserConfig.setData(app, "DfineProduct", "测试");
		// The product name stored here is where the expected notification titles below get their
		// leading "测试".
		KcUserConfig.setData(app, "DfineSHOWNOTICEACTIVITY", "android.intent.action.velrilin.noticeactivity");
	}

	@After
	public void stop() {
		if (service != null) {
			// The service is destroyed before the server stops.
			service.destroy();
		}
		server.stop();
	}

	/** A logged-in account, then the boot; waits for the push server's login answer. */
	private void connect() throws Exception {
		kcid = server.addAccount("13800138000", "pwd123");
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", kcid);
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "pwd123");
		bootService();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-empty tcpsid is the sign that the push server's login answer has arrived.
				return KcUserConfig.getDataString(app, "tcpsid").length() > 0;
			}
		});
	}

	/** The boot broadcast: KcPhoneIntensityBroadcastReceiver starts the service without an action. */
	private void bootService() {
		// The broadcast goes to the app's receiver, and idling lets it run. Robolectric only
		// records the service start, so the service is rebuilt here from that intent and taken
		// through create and startCommand by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(KcCoreService.class, started).create().startCommand(0, 0);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of idle plus a 20 ms sleep, about 10 s in all. Sleeping gives work on
		// other threads time, and idling delivers what they post to the main looper. The final
		// call turns a timeout into a failed assertion.
		for (int i = 0; i < 500 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	private Notification waitForNotification() throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(nm).getAllNotifications().size() > 0;
			}
		});
		// Returns the first posted notification, and each test expects only one.
		return Shadows.shadowOf(nm).getAllNotifications().get(0);
	}

	private String opens(Notification n) {
		// Resolves the tap's saved intent to the activity class it would open.
		Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		return app.getPackageManager().resolveActivity(tap, 0).activityInfo.name;
	}

	@Test
	public void pushedNoticesReachTheNoticeListAndTheStatusBar() throws Exception {
		connect();
		server.queueNotice(kcid, NOTICE + "\"display_type\":\"msgcenter\",\"content\":\"充值送话费\"}");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return KcCoreService.noticeViewList.size() > 0
						&& "充值送话费".equals(KcCoreService.noticeViewList.get(0).messagebody);
			}
		});
		// Index 0 is the pushed notice: its push_id becomes messageid and its type is "0".
		KcNoticeItem item = KcCoreService.noticeViewList.get(0);
		assertEquals("p1", item.messageid);
		assertEquals("0", item.messagetype);

		// A sysbroadcast notice must appear as a status bar notification. Tapping it opens
		// KcShowMsg, with the content carried as messagebody.
		server.queueNotice(kcid, NOTICE + "\"display_type\":\"sysbroadcast\",\"content\":\"系统维护\"}");
		Notification n = waitForNotification();
		assertEquals("测试信息", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("系统维护", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(KcShowMsg.class.getName(), opens(n));
		assertEquals("系统维护", Shadows.shadowOf(n.contentIntent).getSavedIntent().getStringExtra("messagebody"));
	}

	@Test
	public void kickOutClosesTheChannel() throws Exception {
		connect();
		// kick returns true while the account is connected. Once the client has disconnected, a
		// second kick returns false.
		assertTrue(server.kick(kcid));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Resource.isConnectPush;
			}
		});
		assertFalse(server.kick(kcid));
	}

	private void waitForNotice(final String content) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return KcCoreService.noticeViewList.size() > 0
						&& content.equals(KcCoreService.noticeViewList.get(0).messagebody);
			}
		});
	}

	@Test
	public void aChannelTheServerClosesIsOpenedAgainByTheKeepalive() throws Exception {
		connect();
		// drop closes the connection from the server side. The notice queued afterwards can only
		// arrive once the keepalive start has reconnected.
		assertTrue(server.drop(kcid));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !Resource.isConnectPush;
			}
		});
		server.queueNotice(kcid, NOTICE + "\"display_type\":\"msgcenter\",\"content\":\"重连之后\"}");
		// Starts the running service again with keepalive set to true.
		service.withIntent(new Intent(app, KcCoreService.class).putExtra("keepalive", true)).startCommand(0, 0);
		waitForNotice("重连之后");
	}

	@Test
	public void aNoticeArrivingInTwoPartsIsRead() throws Exception {
		connect();
		// splitPacks makes the server send each pack in two parts, so the client must join them
		// before it can read the notice.
		server.splitPacks = true;
		server.queueNotice(kcid, NOTICE + "\"display_type\":\"msgcenter\",\"content\":\"分两段到达\"}");
		waitForNotice("分两段到达");
	}

	@Test
	public void registeringArmsTheT2ReminderWhoseAlarmPostsANotification() throws Exception {
		// a first start without an account (SplashActivity) arms T1
		assertTrue(KcLocalPush.isStartLocalPush(app, "sky", "YOUR_API_KEY"));
		KcUserConfig.setData(app, "jkey_action_localpush_alarm", "android.alarm.localpush.action.velrilin.oem");
		// Before registering, isStartLocalPush is true and T1 is armed with the alarm action
		// stored above.
		KcLocalPush.getInstance().startT1Alarm(app);

		Intent register = new Intent(app, KcCoreService.class).putExtra("action", "com.kc.logic.register")
				.putExtra("phone", "13900139000");
		// The register action starts the service directly, and the reminders fired after it are
		// the pushaction 1 kind.
		service = Robolectric.buildService(KcCoreService.class, register).create().startCommand(0, 0);
		// the first firing builds the schedule, the next one posts the reminder
		fireReminder();
		// After the first firing, isStartLocalPush must report false.
		assertFalse(KcLocalPush.isStartLocalPush(app, "sky", "YOUR_API_KEY"));
		fireReminder();
		Notification n = waitForNotification();
		assertEquals("测试送话费", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(KcShowMsg.class.getName(), opens(n));
		assertTrue(Shadows.shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("localpush", false));
	}

	/** The armed reminder alarm of a kind (pushaction: 1 = T2, 3 = T2_1), once it is armed. */
	private ShadowAlarmManager.ScheduledAlarm reminder(final int pushaction) throws Exception {
		// A one-element array lets the anonymous Callable store the match. The scan repeats on
		// each waitFor round and keeps the last matching alarm.
		final ShadowAlarmManager.ScheduledAlarm[] found = new ShadowAlarmManager.ScheduledAlarm[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
					// Reads the saved intent of each alarm's PendingIntent. Only the reminder
					// action with the requested pushaction counts as a match.
					Intent fired = Shadows.shadowOf(alarm.operation).getSavedIntent();
					if ("android.alarm.localpush.action.velrilin.oem".equals(fired.getAction())
							&& fired.getIntExtra("pushaction", -1) == pushaction) {
						found[0] = alarm;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private ShadowAlarmManager alarms() {
		return Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private void fireReminder() throws Exception {
		// Fires the pushaction 1 alarm once it is armed, then idles so the broadcast it sends gets
		// handled.
		alarms().fireAlarm(reminder(1));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void bootRearmsTheNextReminderRoundWithItsBackoffCount() throws Exception {
		// T2 ended while the phone was off: its schedule is used up
		KcUserConfig.setData(app, "jkey_action_localpush_alarm", "android.alarm.localpush.action.velrilin.oem");
		KcUserConfig.setData(app, "jkey_localpushstate", 3);
		bootService();
		// Booting with state 3 must arm a pushaction 3 alarm and set the T2_1 send count to 1.
		reminder(3);
		assertEquals(1, KcUserConfig.getDataInt(app, KcUserConfig.JKey_AlarmT2_1PushSendCount));
	}

	@Test
	public void bootRearmsTheBackoffWaitOfT2_1() throws Exception {
		// T2_1 waits out its 2-day backoff after the day's schedule
		KcUserConfig.setData(app, "jkey_action_localpush_alarm", "android.alarm.localpush.action.velrilin.oem");
		KcUserConfig.setData(app, "jkey_localpushstate", 31);
		KcUserConfig.setData(app, KcUserConfig.JKey_AlarmT2_1PushSendCount, 2);
		bootService();
		// With state 31 and a send count already at 2, booting must still arm a pushaction 3
		// alarm.
		reminder(3);
	}

	@Test
	public void aRechargeAfterT2EndedCancelsTheBackoffReminder() throws Exception {
		KcUserConfig.setData(app, "jkey_action_localpush_alarm", "android.alarm.localpush.action.velrilin.oem");
		KcUserConfig.setData(app, "jkey_localpushstate", 3);
		KcUserConfig.setData(app, KcUserConfig.JKey_PushSendIndex, 2);
		KcUserConfig.setData(app, "jkey_localpushdates", "1,2,");
		// the T2 alarm fires with its schedule used up: T2_1 is armed
		KcLocalPush.getInstance().localPushBroadcast(app, 1);
		reminder(3);
		KcLocalPush.getInstance().setRecSucceedState(app);
		// After setRecSucceedState, no alarm of any kind may remain scheduled.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}
}
