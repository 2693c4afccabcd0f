package com.velrilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilio.oem.contacts.KcContactDetailsActivity;
import com.melrilio.oem.contacts.KcContactsCollectionActivity;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.recommend.KcContactsSelectMainActivity;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.recommend.KcSmsActivity;
import com.quadalor.base.KcCoreService;
import com.velrilin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class ContactsTest {
	private Application app;

	@Before
	public void putContactsIntoTheProvider() {
		app = RuntimeEnvironment.getApplication();
		HostContacts.install("1", "张三", "138 0013 8001", "1", "张三", "13800138011",
				"2", "李四", "13900139002", "3", "Alice", "13700137003");
		KcCoreService.loadContacts(app);
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 3);
	}

	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static Activity child(ActivityGroup group) {
		return group.getLocalActivityManager().getActivity("Module1");
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.contacts_item_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void contactsAreListedByFirstLetterFilteredOnTheKeypadAndOpened() {
		Activity list = child(Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get());
		ListView listView = (ListView) list.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Alice", "李四", "张三"), rows(listView));

		View keys = list.findViewById(R.id.input_keyboard);
		keys.findViewWithTag("9").performClick();
		keys.findViewWithTag("7").performClick();
		assertEquals(Arrays.asList("张三"), rows(listView));
		keys.findViewWithTag("del").performClick();
		keys.findViewWithTag("4").performClick();
		assertEquals(Arrays.asList("张三"), rows(listView));
		keys.findViewWithTag("del").performClick();
		keys.findViewWithTag("del").performClick();
		keys.findViewWithTag("2").performClick();
		keys.findViewWithTag("5").performClick();
		assertEquals(Arrays.asList("Alice"), rows(listView));

		shadowOf(listView).clickFirstItemContainingText("Alice");
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(KcContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("CONTACTID"));
		assertEquals(Arrays.asList("13700137003"), details.getStringArrayListExtra("NUMS"));
	}

	@Test
	public void batchDeleteRemovesTheCheckedContactsFromTheProvider() {
		KcContactsCollectionActivity tab = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		shadowOf(tab).clickMenuItem(Menu.FIRST);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("BATCHREMOVE", false));
		Activity select = child(Robolectric.buildActivity(KcContactsSelectMainActivity.class, pick).setup().get());
		ListView listView = (ListView) select.findViewById(android.R.id.list);
		Button confirm = (Button) select.findViewById(R.id.confirmButton);

		shadowOf(listView).clickFirstItemContainingText("Alice");
		shadowOf(listView).clickFirstItemContainingText("李四");
		shadowOf(listView).clickFirstItemContainingText("李四");
		shadowOf(listView).clickFirstItemContainingText("张三");
		ShadowLooper.idleMainLooper();
		assertEquals("删除(2)", confirm.getText().toString());
		confirm.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		assertEquals("删除(0)", confirm.getText().toString());
		assertEquals(Arrays.asList("李四"), rows(listView));
		Cursor left = app.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
	}

	@Test
	public void smsInviteGoesToTheCheckedMobileNumbersOnly() {
		HostContacts.add("4", "客服", "10086");
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 4);
		Activity makeMoney = Robolectric.buildActivity(KcMakeMoneyActivity.class).setup().get();
		makeMoney.findViewById(R.id.SignInButton).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		Activity select = child(Robolectric.buildActivity(KcContactsSelectMainActivity.class, pick).setup().get());
		ListView listView = (ListView) select.findViewById(android.R.id.list);
		shadowOf(listView).clickFirstItemContainingText("Alice");
		shadowOf(listView).clickFirstItemContainingText("客服");
		shadowOf(listView).clickFirstItemContainingText("李四");
		ShadowLooper.idleMainLooper();
		Button confirm = (Button) select.findViewById(R.id.confirmButton);
		assertEquals("短信邀请(3)", confirm.getText().toString());
		confirm.performClick();

		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("13700137003;13900139002", sms.getStringExtra("smscontact"));
		Activity smsScreen = Robolectric.buildActivity(KcSmsActivity.class, sms).setup().get();
		smsScreen.findViewById(R.id.sms_send).performClick();
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		assertEquals("13900139002", sent.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(DfineAction.InviteFriendInfo, sent.getLastSentTextMessageParams().getText());
		assertTrue(smsScreen.isFinishing());
	}
}
