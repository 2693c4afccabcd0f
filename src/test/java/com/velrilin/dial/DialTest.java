package com.velrilin.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilio.oem.DfineAction;
import com.melrilio.oem.phone.KcCallScreenActivity;
import com.melrilio.oem.view.KcDialActivity;
import com.melrilio.oem.view.KcServiceInfoActivity;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.R;
import com.velrilin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** 拨号盘、联系人匹配、回拨呼叫和通话记录 */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
	/**
	 * Indexed by digit value, so DIGITS[c - '0'] for '5' is index 5, DigitFiveButton.
	 */
	private static final int[] DIGITS = { R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton,
			R.id.DigitThreeButton, R.id.DigitFourButton, R.id.DigitFiveButton, R.id.DigitSixButton,
			R.id.DigitSevenButton, R.id.DigitEightButton, R.id.DigitNineButton };
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;

	/**
	 * These lists are static and survive between tests in one run; without clearing them, counts
	 * asserted in later tests would include earlier rows.
	 */
	@Before
	public void clearStatics() {
		KcCoreService.callLogs.clear();
		KcCoreService.callLogViewList.clear();
		KcCoreService.CONTACTLIST.clear();
		Resource.CONTACTIONFOLIST.clear();
	}

	@After
	public void stopServer() {
		// Only login creates a server, so tests that skip it leave this null.
		if (server != null) {
			server.stop();
		}
	}

	/** 本机替身服务器上的账号, 应用里存的是 storedPwd */
	private void login(String mobile, String pwd, String storedPwd) {
		// storedPwd may differ from pwd: the server keeps pwd while the app sends storedPwd, which
		// is how a refused call is produced.
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
		// The id the server hands back for the new account becomes the app's stored account id.
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", server.addAccount(mobile, pwd));
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", storedPwd);
		KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", mobile);
	}

	/** 运行应用启动的 KcCoreService, 等到 waitBroadcast 广播 */
	private void runService(String waitBroadcast) throws Exception {
		// A one-element array lets the anonymous receiver set a flag from a local that must stay
		// final.
		final boolean[] done = new boolean[1];
		app.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				done[0] = true;
			}
		}, new android.content.IntentFilter(waitBroadcast));
		// Takes the service intent the app queued and gives it exactly one start command.
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		Robolectric.buildService(KcCoreService.class, service).create().startCommand(0, 0);
		// Up to 500 rounds of idling plus 20 ms sleeps, about 10 seconds, so work on other threads
		// can finish and post back; the assert fails if the broadcast never came.
		for (int i = 0; i < 500 && !done[0]; i++) {
			idle();
			Thread.sleep(20);
		}
		assertTrue(done[0]);
	}

	/** 按呼叫: 打开呼叫界面, 它经服务向替身服务器发出回拨请求 */
	private KcCallScreenActivity placeCall(KcDialActivity dial) throws Exception {
		// After the call screen is built, 500 ms of main-looper time lets its delayed posts run
		// before the service is driven to the call broadcast.
		pressCall(dial);
		Intent screen = Shadows.shadowOf(app).getNextStartedActivity();
		KcCallScreenActivity call = Robolectric.buildActivity(KcCallScreenActivity.class, screen).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		runService("com.kc.logic.call");
		return call;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() {
		ShadowLooper.idleMainLooper();
	}

	private static KcDialActivity openDialPad() {
		KcDialActivity dial = Robolectric.buildActivity(KcDialActivity.class).setup().get();
		idle();
		return dial;
	}

	/** 按拨号盘上的键 */
	private static void type(KcDialActivity dial, String keys) {
		for (char c : keys.toCharArray()) {
			// '*' and '#' map to their own buttons; any other character outside '0'..'9' falls
			// outside DIGITS and throws.
			int id = c == '*' ? R.id.DigitFlagButton : c == '#' ? R.id.DigitJingButton : DIGITS[c - '0'];
			dial.findViewById(id).performClick();
		}
		idle();
	}

	/** KC2011 拨号键发出的广播 */
	private static void pressCall(KcDialActivity dial) {
		// The same broadcast the keypad's call key sends, so no button is clicked.
		dial.sendBroadcast(new Intent("com.melrilio.dial.call"));
		idle();
	}

	private static KcCallLogItem call(String name, String number, long time) {
		KcCallLogItem item = new KcCallLogItem();
		item.callName = name;
		item.callNumber = number;
		item.calltimestamp = time;
		// Every built entry has duration "2" and directCall 1; only name, number and time vary.
		item.calltimelength = "2";
		item.directCall = 1;
		return item;
	}

	/**
	 * upper must be non-empty, since its first character becomes the first letter. The digit
	 * fields are keypad digits, e.g. "LiSi" gives L=5, I=4, S=7, I=4, so 5474.
	 */
	private static KcContactItem contact(String name, String number, String upper, String upperDigits, String py,
			String pyDigits) {
		KcContactItem item = new KcContactItem();
		item.mContactName = name;
		item.mContactPhoneNumber = number;
		item.mContactFirstLetter = upper.substring(0, 1);
		item.mContactFirstUpper = upper;
		item.mContactFirstUpperToNumber = upperDigits;
		item.mContactPY = py;
		item.mContactPYToNumber = pyDigits;
		return item;
	}

	private static String rowTitle(ListView list, int position) {
		// Builds a fresh row view from the adapter rather than reading one laid out on screen.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.prog_list_title)).getText().toString();
	}

	@Test
	public void typedNumberIsCalledBackAndLogged() throws Exception {
		login("13800138000", "pwd123", "pwd123");
		KcDialActivity dial = openDialPad();
		type(dial, "13900139000");
		KcCallScreenActivity call = placeCall(dial);
		// The success text carries the caller's own number, not the number dialed, and the typed
		// number is cleared afterwards.
		assertEquals(call.getString(R.string.callrequestok, "13800138000"), text(call, R.id.calling_text));
		assertEquals("", text(dial, R.id.PhoneNumberView));
		ListView log = (ListView) dial.findViewById(R.id.calllog_list);
		assertEquals(1, log.getAdapter().getCount());
		assertEquals("13900139000", rowTitle(log, 0));

		// 回拨来电: 自动接听, 记下通话起止; 15 秒后不再监听, 界面已关闭
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Reset first so a positive value afterwards shows that this ring set it.
		KcUserConfig.CallBackStartTime = 0;
		ring(tm);
		assertTrue(KcUserConfig.CallBackStartTime > 0 && KcUserConfig.CallBackEndTime >= KcUserConfig.CallBackStartTime);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertTrue(call.isFinishing());
		// Reset again, so a zero after this ring shows the second call went unrecorded.
		KcUserConfig.CallBackStartTime = 0;
		ring(tm);
		assertEquals(0, KcUserConfig.CallBackStartTime);
	}

	/** 一次来电: 响铃, 接通, 挂断 */
	private static void ring(TelephonyManager tm) {
		// Drives one full call, ringing then off-hook then idle, each state reported with the same
		// number.
		Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "4000000000");
		Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "4000000000");
		Shadows.shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "4000000000");
	}

	@Test
	public void callRefusedByTheServerShowsItsReason() throws Exception {
		// The app sends "wrong" while the server holds "pwd123", so the server refuses the call.
		login("13800138000", "pwd123", "wrong");
		KcDialActivity dial = openDialPad();
		type(dial, "13900139000");
		KcCallScreenActivity call = placeCall(dial);
		assertEquals("密码错误", text(call, R.id.calling_text));
		// A refused call adds nothing to the call log.
		assertTrue(KcCoreService.callLogs.isEmpty());
	}

	@Test
	public void typedDigitsSuggestContactsAndCallTheTopOne() {
		// Only 李四's pinyin digits equal 5474, so typing 5474 leaves a single suggestion.
		KcCoreService.CONTACTLIST.add(contact("张三", "13800138000", "ZS", "97", "ZhangSan", "94264726"));
		KcCoreService.CONTACTLIST.add(contact("李四", "13900139000", "LS", "57", "LiSi", "5474"));
		KcDialActivity dial = openDialPad();
		type(dial, "5474");
		ListView list = dial.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", rowTitle(list, 0));

		// A long click clears the whole field; "139" then leaves one suggestion, since 张三's number
		// does not contain 139.
		dial.findViewById(R.id.DeleteCharacterButton).performLongClick();
		type(dial, "139");
		assertEquals(1, list.getAdapter().getCount());
		// The call goes to the suggested contact's full number and name, not to the three typed
		// digits.
		pressCall(dial);
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(KcCallScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("13900139000", started.getStringExtra("called_num"));
		assertEquals("李四", started.getStringExtra("called_name"));
	}

	@Test
	public void callLogRowsAreDeletedOneByOneAndAllAtOnce() {
		// Two entries share a number, so the log shows two rows: the pair grouped as "李四 (2)"
		// first, then the nameless entry titled by its number.
		KcCoreService.addCallLog(app, call("", "13800138000", 1000L));
		KcCoreService.addCallLog(app, call("李四", "13900139000", 2000L));
		KcCoreService.addCallLog(app, call("李四", "13900139000", 3000L));
		KcDialActivity dial = openDialPad();
		ListView log = (ListView) dial.findViewById(R.id.calllog_list);
		assertEquals(2, log.getAdapter().getCount());
		assertEquals("李四 (2)", rowTitle(log, 0));
		assertEquals("13800138000", rowTitle(log, 1));

		View row = log.getAdapter().getView(0, null, log);
		// The long click opens a list of actions; item 1 removes the whole group, so only the
		// other row is left.
		row.findViewById(R.id.prog_list_text).performLongClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, log.getAdapter().getCount());
		assertEquals("13800138000", rowTitle(log, 0));

		// Menu item 2 asks for confirmation; accepting it empties both the view and the static
		// call log.
		Shadows.shadowOf(dial).clickMenuItem(2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_positive).performClick();
		idle();
		assertEquals(0, log.getAdapter().getCount());
		assertTrue(KcCoreService.callLogs.isEmpty());
	}

	@Test
	public void callLogIsReadBackAfterARestart() throws Exception {
		KcCoreService.addCallLog(app, call("", "13800138000", 1000L));
		KcCoreService.addCallLog(app, call("李四", "13900139000", 2000L));
		KcCoreService.addCallLog(app, call("李四", "13900139000", 3000L));
		// Only the in-memory list is cleared, so the rows seen after the service runs must be
		// reloaded from what addCallLog stored.
		KcCoreService.callLogs.clear();

		// 启动时 KcUtil.startLoadSm 发出的请求
		app.startService(new Intent(app, KcCoreService.class).putExtra("action", "com.kc.logic.loadcalllog"));
		runService(DfineAction.ACTION_SHOW_CALLLOG);
		KcDialActivity dial = openDialPad();
		ListView log = (ListView) dial.findViewById(R.id.calllog_list);
		assertEquals(2, log.getAdapter().getCount());
		assertEquals("李四 (2)", rowTitle(log, 0));
		// The reloaded group puts its newest entry, time 3000, first.
		assertEquals(3000L, KcCoreService.callLogViewList.get(0).getFirst().calltimestamp);
		assertEquals("13800138000", rowTitle(log, 1));
	}

	@Test
	public void setCallBroadcastWithoutANumberOpensAnEmptyDialPad() {
		KcDialActivity dial = openDialPad();
		// The broadcast carries no number extra, so the field stays empty.
		dial.sendBroadcast(new Intent("com.sangcall.action.setcallphone"));
		idle();
		assertEquals("", text(dial, R.id.PhoneNumberView));
	}

	@Test
	public void secretCodeOpensTheDiagnosticsScreen() {
		// The prefix set here is the server address the diagnostics screen must report.
		KcHttpTools.getInstance(app).setUri_prefix("http://127.0.0.1:2011");
		type(openDialPad(), "*#*#521125#*#*");
		Intent started = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(KcServiceInfoActivity.class.getName(), started.getComponent().getClassName());
		KcServiceInfoActivity info = Robolectric.buildActivity(KcServiceInfoActivity.class, started).setup().get();
		assertTrue(text(info, R.id.servce_info).contains("当前服务器地址:http://127.0.0.1:2011"));
	}
}
