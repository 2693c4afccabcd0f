/*
 * Robolectric tests of the contact backup screen, each starting from a logged-in account. A test
 * installs a phone contacts store, presses a backup or restore row, accepts the confirm dialog and
 * waits for the result dialog, then checks dialog text, screen labels, sharing and the restored
 * rows. One test cuts the network and drives the backup service by hand to check that the progress
 * bar closes, and one checks the warning shown with no contacts.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.TextView;
import com.melrilio.oem.CustomDialog;
import com.melrilio.oem.KcTestAccessPoint;
import com.melrilio.oem.service.KcBakContactActivity;
import com.melrilio.oem.ui.KcDialogActivity;
import com.melrilio.oem.ui.KcSigninDialog;
import com.quadalor.base.*;
import com.velrilin.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class BackupTest extends StandInTestBase {
	@Before
	public void logInFirst() {
		logIn();
	}


	/**
	 * Reads a text view from whichever dialog was shown last.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Clicking a row opens a confirm dialog once the looper idles; after accepting, serve waits
	 * until the latest dialog is a CustomDialog with the expected title, which tells the result
	 * dialog apart from the confirm dialog.
	 */
	private void confirm(KcBakContactActivity screen, int row, String resultTitle) throws Exception {
		screen.findViewById(row).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		serve(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && dialogText(R.id.dialog_title).equals(resultTitle));
	}

	@Test
	public void backupThenRestoreTwoContacts() throws Exception {
		PhoneContacts phone = PhoneContacts.install();
		phone.add("张三", "13900000001");
		phone.add("李四", "13900000002");
		// The screen's "2人" local count comes from this stored value, so it is set from the two
		// rows just added.
		KcUserConfig.setData(app, "ContactLocalNum", KcHttpTools.getContactsCount(app));
		KcBakContactActivity screen = Robolectric.buildActivity(KcBakContactActivity.class).setup().get();
		assertEquals("2人", text(screen, R.id.backup_phone_num));

		confirm(screen, R.id.manual_backup_id, "备份成功");
		assertEquals("成功备份2个联系人", dialogText(R.id.dialog_message));
		assertEquals("2人", text(screen, R.id.backup_phone_servernum));
		// Date label is year, month and day with a trailing space, e.g. "2020年01月02日 ".
		assertTrue(text(screen, R.id.backup_phone_time).matches("\\d{4}年\\d\\d月\\d\\d日 "));
		// A successful backup also opens a share dialog; accepting it shares with the account id
		// and sets bak_share_judge.
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(KcSigninDialog.class.getName(), share.getComponent().getClassName());
		KcSigninDialog dialog = Robolectric.buildActivity(KcSigninDialog.class, share).setup().get();
		dialog.findViewById(R.id.share_dialog_ok).performClick();
		ShareTest.assertShared(shadowOf(dialog).getNextStartedActivity(), kcid);
		assertTrue(KcUserConfig.getDataBoolean(app, "bak_share_judge", false));

		phone.clear(); // a new phone
		confirm(screen, R.id.renew_backup_id, "恢复成功");
		// Restoring refills the cleared store, so the local count is two again.
		assertEquals("2人", text(screen, R.id.backup_phone_num));
		Cursor c = phone.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		for (String row : new String[] { "李四13900000002", "张三13900000001" }) { // backed up in name order
			c.moveToNext();
			assertEquals(row, c.getString(1) + c.getString(2));
		}
	}

	@Test
	public void backupUnansweredWithNoNetworkClosesItsProgressBar() throws Exception {
		PhoneContacts.install().add("张三", "13900000001");
		KcBakContactActivity screen = Robolectric.buildActivity(KcBakContactActivity.class).setup().get();
		KcHttpTools.getInstance(app).setUri_prefix("http://127.0.0.1:1"); // no answer: the service replies -99
		// Marks the access point as having no network, matching the unanswered server prefix
		// above.
		KcUserConfig.setData(app, "jkey_testaccesspointstate", KcTestAccessPoint.MSG_NONETWORK);
		screen.findViewById(R.id.manual_backup_id).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// one task at a time: idling would spin in the bar's update loop while it stays open
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.runOneTask();
		Dialog bar = ShadowDialog.getLatestDialog();
		assertTrue(bar.isShowing());
		// The backup service is built and handed its intent directly, without create().
		Intent backup = shadowOf(app).getNextStartedService();
		Robolectric.buildService(KcCoreService.class, backup).get().onStartCommand(backup, 0, 0);
		// Up to 500 tasks with 10 ms sleeps, stopping as soon as an activity is queued; peeking
		// does not consume it, so the next line reads the same one.
		for (int i = 0; i < 500 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			main.runOneTask();
			Thread.sleep(10);
		}
		assertEquals(KcDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(bar.isShowing());
	}

	@Test
	public void backupWithNoContactsOnlyWarns() {
		// No rows are added, so the store is empty and accepting the backup gives only a toast.
		PhoneContacts.install();
		KcBakContactActivity screen = Robolectric.buildActivity(KcBakContactActivity.class).setup().get();
		screen.findViewById(R.id.manual_backup_id).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals("请确认联系人是否为空。", ShadowToast.getTextOfLatestToast());
	}
}
