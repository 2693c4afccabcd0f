package com.velrilin.dial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilio.oem.phone.KcCallScreenActivity;
import com.melrilio.oem.view.KcDialActivity;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcContactItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.Resource;
import com.velrilin.R;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 拨号盘、联系人匹配、回拨呼叫和通话记录 */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
	private static final int[] DIGITS = { R.id.DigitZeroButton, R.id.DigitOneButton, R.id.DigitTwoButton,
			R.id.DigitThreeButton, R.id.DigitFourButton, R.id.DigitFiveButton, R.id.DigitSixButton,
			R.id.DigitSevenButton, R.id.DigitEightButton, R.id.DigitNineButton };

	@Before
	public void clearStatics() {
		KcCoreService.callLogs.clear();
		KcCoreService.callLogViewList.clear();
		KcCoreService.CONTACTLIST.clear();
		Resource.CONTACTIONFOLIST.clear();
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
			int id = c == '*' ? R.id.DigitFlagButton : c == '#' ? R.id.DigitJingButton : DIGITS[c - '0'];
			dial.findViewById(id).performClick();
		}
		idle();
	}

	/** KC2011 拨号键发出的广播 */
	private static void pressCall(KcDialActivity dial) {
		dial.sendBroadcast(new Intent("com.melrilio.dial.call"));
		idle();
	}

	private static KcCallLogItem call(String name, String number, long time) {
		KcCallLogItem item = new KcCallLogItem();
		item.callName = name;
		item.callNumber = number;
		item.calltimestamp = time;
		item.calltimelength = "2";
		item.directCall = 1;
		return item;
	}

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
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.prog_list_title)).getText().toString();
	}

	@Test
	public void invalidNumberIsRefusedOnThePad() {
		KcDialActivity dial = openDialPad();
		type(dial, "12*3");
		assertEquals("12*3", ((TextView) dial.findViewById(R.id.PhoneNumberView)).getText().toString());
		pressCall(dial);
		assertEquals(dial.getString(R.string.invalide_phone), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void typedDigitsSuggestContactsAndCallTheTopOne() {
		KcCoreService.CONTACTLIST.add(contact("张三", "13800138000", "ZS", "97", "ZhangSan", "94264726"));
		KcCoreService.CONTACTLIST.add(contact("李四", "13900139000", "LS", "57", "LiSi", "5474"));
		KcDialActivity dial = openDialPad();
		type(dial, "5474");
		ListView list = dial.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("李四", rowTitle(list, 0));

		dial.findViewById(R.id.DeleteCharacterButton).performLongClick();
		type(dial, "139");
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KcCallScreenActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("13900139000", started.getStringExtra("called_num"));
		assertEquals("李四", started.getStringExtra("called_name"));
	}

	@Test
	public void callLogRowsAreDeletedOneByOneAndAllAtOnce() {
		KcCoreService.addCallLog(RuntimeEnvironment.getApplication(), call("", "13800138000", 1000L));
		KcCoreService.addCallLog(RuntimeEnvironment.getApplication(), call("李四", "13900139000", 2000L));
		KcCoreService.addCallLog(RuntimeEnvironment.getApplication(), call("李四", "13900139000", 3000L));
		KcDialActivity dial = openDialPad();
		ListView log = (ListView) dial.findViewById(R.id.calllog_list);
		assertEquals(2, log.getAdapter().getCount());
		assertEquals("李四 (2)", rowTitle(log, 0));
		assertEquals("13800138000", rowTitle(log, 1));

		View row = log.getAdapter().getView(0, null, log);
		row.findViewById(R.id.prog_list_text).performLongClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(1, log.getAdapter().getCount());
		assertEquals("13800138000", rowTitle(log, 0));

		Shadows.shadowOf(dial).clickMenuItem(2);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_positive).performClick();
		idle();
		assertEquals(0, log.getAdapter().getCount());
		assertTrue(KcCoreService.callLogs.isEmpty());
	}
}
