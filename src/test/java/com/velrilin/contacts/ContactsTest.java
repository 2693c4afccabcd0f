/*
 * Exercises the contact screens without StandInTestBase. Each test starts with three contacts put
 * into the provider through HostContacts and loaded into KcCoreService.CONTACTLIST: 张三 with two
 * numbers, 李四 and Alice. Listing, keypad filtering, batch delete, SMS invites, the details screen
 * and the frequent-contacts tab are driven through their views, and waitFor idles the main looper
 * until a condition holds. Tests that place calls first run signIn, which starts a StandInServer
 * and stores an account.
 */
package com.velrilin.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilio.oem.contacts.KcContactDetailsActivity;
import com.melrilio.oem.contacts.KcContactsCollectionActivity;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.KcUtil;
import com.melrilio.oem.phone.KcCallScreenActivity;
import com.melrilio.oem.recommend.KcContactsSelectActivity;
import com.melrilio.oem.recommend.KcContactsSelectMainActivity;
import com.melrilio.oem.recommend.KcMakeMoneyActivity;
import com.melrilio.oem.recommend.KcSmsActivity;
import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCallLogListItem;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;
import com.velrilin.standin.StandInServer;
import com.velrilin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.velrilin.start.HostShadows.NoSandboxActivity.class)
public class ContactsTest {
	private Application app;
	/**
	 * Null unless signIn ran, which is why stopServer checks it before stopping.
	 */
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Before
	public void putContactsIntoTheProvider() {
		app = RuntimeEnvironment.getApplication();
		// CONTACTLIST is static and outlives a test, so it is emptied before reloading.
		KcCoreService.CONTACTLIST.clear();
		// Arguments come in threes: contact id, name, number. Contact 1 appears twice, which gives
		// 张三 two numbers, one written with spaces, so four rows make three contacts.
		HostContacts.install("1", "张三", "138 0013 8001", "1", "张三", "13800138011",
				"2", "李四", "13900139002", "3", "Alice", "13700137003");
		KcCoreService.loadContacts(app);
		// The wait allows the list to be filled after loadContacts returns.
		waitFor(() -> KcCoreService.CONTACTLIST.size() == 3);
	}

	static void waitFor(BooleanSupplier done) {
		// Up to 400 rounds of 50 ms, about 20 s in all; each round first runs pending main-looper
		// work so posted results land, and the final assert fails the test if time ran out.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	static Activity child(ActivityGroup group) {
		// The collection screens are activity groups, and their list lives in the child activity
		// registered as Module1.
		return group.getLocalActivityManager().getActivity("Module1");
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Builds each row through the adapter rather than from the laid-out list, so rows off
		// screen are read too.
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
		// Sorted by the first letter of the name: A for Alice, L for 李四, Z for 张三.
		assertEquals(Arrays.asList("Alice", "李四", "张三"), rows(listView));
		((ViewGroup) list.findViewById(R.id.contacts_az_index)).getChildAt(25).performClick(); // "Z"
		// The 26th index button, "Z", selects the first row under Z, which is position 2.
		assertEquals(2, listView.getSelectedItemPosition());
		assertEquals("Z", ((TextView) list.findViewById(R.id.contacts_current_letter)).getText().toString());

		View keys = list.findViewById(R.id.input_keyboard);
		// Digits match letters on the keys: 9 and 7 match the initials Z and S of Zhang San, 9 and
		// 4 match the Zh of the full spelling, and 2 and 5 match the Al of Alice.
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

		// Opening Alice passes her contact id and her single number to the details screen.
		shadowOf(listView).clickFirstItemContainingText("Alice");
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(KcContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3", details.getStringExtra("CONTACTID"));
		assertEquals(Arrays.asList("13700137003"), details.getStringArrayListExtra("NUMS"));
	}

	@Test
	public void tipsStripShowsTheFirstTipAndClosesItAfterThreeSeconds() {
		KcContactsCollectionActivity tab = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		// Tips are static in Resource, so the list is reset before the broadcast asks the tab to
		// show them.
		Resource.tips_List.clear();
		Resource.tips_List.addAll(Arrays.asList("充值送话费", "邀请好友"));
		app.sendBroadcast(new Intent("com.melrilio.updatetipscontent"));
		// Runs the broadcast's receiver, which shows the strip with the first tip.
		ShadowLooper.idleMainLooper();
		View strip = tab.findViewById(R.id.contacttips_userleadllayout);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals("充值送话费", ((TextView) tab.findViewById(R.id.contacttips_ChargetipsContent)).getText().toString());
		// Moving the looper clock on three seconds runs the delayed close, which also removes the
		// shown tip from the list.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(Arrays.asList("邀请好友"), Resource.tips_List);
	}

	@Test
	public void batchDeleteRemovesTheCheckedContactsFromTheProvider() {
		KcContactsCollectionActivity tab = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		// Menu.FIRST is the batch-delete item; it opens the picker with BATCHREMOVE set.
		shadowOf(tab).clickMenuItem(Menu.FIRST);
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("BATCHREMOVE", false));
		Activity select = child(Robolectric.buildActivity(KcContactsSelectMainActivity.class, pick).setup().get());
		ListView listView = (ListView) select.findViewById(android.R.id.list);
		Button confirm = (Button) select.findViewById(R.id.confirmButton);
		Button all = (Button) select.findViewById(R.id.selectAllButton);
		// Select-all toggles: the first press checks all three rows, and the second unchecks them
		// all.
		all.performClick();
		assertEquals("删除(3)", confirm.getText().toString());
		assertTrue(((CheckBox) listView.getAdapter().getView(1, null, listView).findViewById(R.id.contacts_item_check)).isChecked());
		all.performClick();
		assertEquals("删除(0)", confirm.getText().toString());

		shadowOf(listView).clickFirstItemContainingText("Alice");
		shadowOf(listView).clickFirstItemContainingText("李四");
		// A row click toggles its check, so 李四 clicked twice ends unchecked while Alice and 张三
		// stay checked, for a count of 2.
		shadowOf(listView).clickFirstItemContainingText("李四");
		shadowOf(listView).clickFirstItemContainingText("张三");
		// The count label is updated through posted work, so the looper is idled first.
		ShadowLooper.idleMainLooper();
		assertEquals("删除(2)", confirm.getText().toString());
		confirm.performClick();
		// Confirming in the dialog starts the delete and a reload, which ends with one contact
		// left; the next wait relies on that.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

		waitFor(() -> KcCoreService.CONTACTLIST.size() == 1);
		assertEquals("删除(0)", confirm.getText().toString());
		assertEquals(Arrays.asList("李四"), rows(listView));
		// The Phone table is queried directly to prove that the provider itself, not just the
		// list, lost the two contacts.
		Cursor left = app.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
	}

	/** A provider that refuses a batch, as a provider does when an operation fails. */
	public static class RefusingContacts extends HostContacts {
		/**
		 * Fails every batch, so deleteContactByContactId meets an OperationApplicationException.
		 */
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			throw new OperationApplicationException("refused");
		}
	}

	@Test
	public void aRefusedBatchDeleteIsReportedAsFailed() {
		// Registers the refusing provider under the contacts authority, so the delete below
		// reaches it.
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		// The refused batch must come back as false rather than as an exception.
		assertFalse(KcUtil.deleteContactByContactId(app, new ArrayList<String>(Arrays.asList("2"))));
	}

	@Test
	public void smsInviteGoesToTheCheckedMobileNumbersOnly() {
		// Adds a fourth contact whose number is a short number, not a mobile one.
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
		// Three rows are checked, so the count shows 3 even though one of them is not a mobile.
		assertEquals("短信邀请(3)", confirm.getText().toString());
		confirm.performClick();

		Intent sms = shadowOf(app).getNextStartedActivity();
		// Only the two mobile numbers reach the SMS screen, joined by ';', and the short number is
		// dropped.
		assertEquals("13700137003;13900139002", sms.getStringExtra("smscontact"));
		Activity smsScreen = Robolectric.buildActivity(KcSmsActivity.class, sms).setup().get();
		smsScreen.findViewById(R.id.sms_send).performClick();
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		// The shadow keeps only the last message sent, which goes to the second of the two
		// numbers.
		assertEquals("13900139002", sent.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(DfineAction.InviteFriendInfo, sent.getLastSentTextMessageParams().getText());
		// The SMS screen closes itself after sending.
		assertTrue(smsScreen.isFinishing());
	}

	@Test
	public void invitePageShowsAStoredDetailOfTwoLines() {
		// The stored detail has two lines; the page shows the second line in its second text view.
		KcUserConfig.setData(app, "friend_detail", "注册\n邀请");
		Activity page = Robolectric.buildActivity(KcMakeMoneyActivity.class).setup().get();
		assertEquals("邀请", ((TextView) page.findViewById(R.id.SecondSignContentView)).getText().toString());
	}

	@Test
	public void closedPickerLeavesNoReceiverBehind() {
		// Taking the picker through its whole lifecycle to destroy must unregister its receiver
		// for the contact-update broadcast.
		Robolectric.buildActivity(KcContactsSelectActivity.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("contactphoneandiddataupdate")).isEmpty());
	}

	/** Opens the details of a contact from the all-contacts tab, as the list row does. */
	private Activity details(KcContactsCollectionActivity tab, String name) {
		// Clicking the row only records the started intent, so that intent is taken and built into
		// the details activity here.
		shadowOf((ListView) child(tab).findViewById(android.R.id.list)).clickFirstItemContainingText(name);
		return Robolectric.buildActivity(KcContactDetailsActivity.class, shadowOf(app).getNextStartedActivity())
				.setup().get();
	}

	/** Lets the call screen that callNumber started place its call through the service and the stand-in. */
	private void callReachesTheStandIn(String number, int calls) {
		// The call must have started the call screen for exactly this number.
		Intent screen = shadowOf(app).getNextStartedActivity();
		assertEquals(KcCallScreenActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals(number, screen.getStringExtra("called_num"));
		ActivityController<KcCallScreenActivity> call = Robolectric.buildActivity(KcCallScreenActivity.class, screen).setup();
		// Moves main-looper time on by 600 ms so the call screen's delayed work runs and starts
		// the service that the next line picks up.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		// The service start the screen requested is built and run by hand.
		Robolectric.buildService(KcCoreService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 0);
		// Waits until the log holds the expected count for this number; for example, the second
		// call to 张三 in frequentContactsListTheMostCalledFirst waits for 2.
		waitFor(() -> calls(number) == calls);
		// Ends the call screen's lifecycle before the next call starts another one.
		call.pause().stop().destroy();
	}

	private static int calls(String number) {
		// Call logs are grouped by number, so a group's size is that number's call count, and an
		// unknown number counts 0.
		for (KcCallLogListItem group : KcCoreService.callLogs) {
			if (((KcCallLogItem) group.getChilds().get(0)).callNumber.equals(number)) {
				return group.getChilds().size();
			}
		}
		return 0;
	}

	private void signIn() {
		server = StandInServer.start();
		DfineAction.uri_prefix = server.url();
		// Both the static prefix and the singleton's own copy are pointed at the server, since
		// KcHttpTools keeps its own prefix once created.
		KcHttpTools.getInstance(app).setUri_prefix(server.url());
		KcUserConfig.setData(app, "PREFS_ID_OF_KC", server.addAccount("13500135000", "pwd123"));
		KcUserConfig.setData(app, "PREFS_PASSWORD_OF_KC", "pwd123");
		KcUserConfig.setData(app, "PREFS_PHONE_NUMBER", "13500135000");
		// callLogs is static, so calls from earlier tests would skew the counts.
		KcCoreService.callLogs.clear();
	}

	@Test
	public void detailsShowBothNumbersAndCallTheTappedOne() {
		signIn();
		Activity details = details(Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get(), "张三");
		assertEquals("张三", ((TextView) details.findViewById(R.id.contact_name)).getText().toString());
		ListView numbers = (ListView) details.findViewById(R.id.contact_number);
		// Both numbers of 张三 are listed.
		assertEquals(2, numbers.getAdapter().getCount());
		shadowOf(numbers).clickFirstItemContainingText("13800138011");
		callReachesTheStandIn("13800138011", 1);
	}

	@Test
	public void detailsOpenedWithOnePlaceCallTheSecondNumber() {
		// as the frequent tab opens them: two numbers, one LOCAL
		Intent often = new Intent(app, KcContactDetailsActivity.class).putExtra("NAME", "张三").putExtra("LOCAL", "")
				.putExtra("NUMS", new ArrayList<String>(Arrays.asList("13800138001", "13800138011")));
		Activity details = Robolectric.buildActivity(KcContactDetailsActivity.class, often).setup().get();
		// Tapping the second number must start the call screen with that number, not the first
		// one.
		shadowOf((ListView) details.findViewById(R.id.contact_number)).clickFirstItemContainingText("13800138011");
		assertEquals("13800138011", shadowOf(app).getNextStartedActivity().getStringExtra("called_num"));
	}

	@Test
	public void callLogDetailsWithNoContactsAddTheNumber() {
		// With an empty contact list, the logged number matches no contact, so the title button
		// offers to add it.
		KcCoreService.CONTACTLIST.clear();
		KcCallLogItem item = new KcCallLogItem();
		item.callNumber = "13900139000";
		item.ctype = "2";
		item.directCall = 1;
		KcCoreService.callLogViewList.clear();
		KcCoreService.callLogViewList.add(new KcCallLogListItem(item));
		Activity details = Robolectric.buildActivity(KcContactDetailsActivity.class,
				new Intent().putExtra("CONTACTDETAILS", false)).setup().get();
		details.findViewById(R.id.btn_nav_right).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		// The add request is an ACTION_INSERT intent carrying the number in its phone extra.
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals("13900139000", add.getStringExtra("phone"));
	}

	@Test
	public void frequentContactsListTheMostCalledFirst() {
		signIn();
		KcContactsCollectionActivity tab = Robolectric.buildActivity(KcContactsCollectionActivity.class).setup().get();
		Activity alice = details(tab, "Alice");
		shadowOf((ListView) alice.findViewById(R.id.contact_number)).clickFirstItemContainingText("13700137003");
		callReachesTheStandIn("13700137003", 1);
		Activity zhang = details(tab, "张三");
		// 张三 is called twice on his first number and Alice once, so 张三 ranks first.
		for (int i = 1; i <= 2; i++) {
			shadowOf((ListView) zhang.findViewById(R.id.contact_number)).clickFirstItemContainingText("13800138001");
			callReachesTheStandIn("13800138001", i);
		}

		tab.findViewById(R.id.contacts_coll_latesttab).performClick();
		Activity often = tab.getLocalActivityManager().getActivity("Module3");
		shadowOf(often).setParent(tab); // the platform's attach sets it; the host's getParent keeps its own
		ListView rows = (ListView) often.findViewById(R.id.callslog_lstView);
		// Three rows: the two called contacts, plus row 2, whose often_yqhy_button opens
		// KcMakeMoneyActivity as checked below.
		assertEquals(3, rows.getAdapter().getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("张三", ((TextView) first.findViewById(R.id.callslog_contactnametv)).getText().toString());
		first.findViewById(R.id.callslog_often).performClick();
		Intent zhangDetails = shadowOf(app).getNextStartedActivity();
		// The frequent row opens 张三's details with both numbers as stored, including the spaced
		// form.
		assertEquals(Arrays.asList("138 0013 8001", "13800138011"), zhangDetails.getStringArrayListExtra("NUMS"));
		// Row 1 is Alice; its call button places a second call to her number.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.callslog_call).performClick();
		callReachesTheStandIn("13700137003", 2);
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.often_yqhy_button).performClick();
		assertEquals(KcMakeMoneyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
