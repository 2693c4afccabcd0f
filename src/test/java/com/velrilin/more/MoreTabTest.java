/*
 * Checks the More tab's rows, badges and navigation with plain Robolectric and no server. Notices
 * are injected through KcCoreService.addNoticeMsg, and the main looper is idled so an open tab
 * sees them. Contact counts and row visibility flags are seeded through KcUserConfig before the
 * activity is built. The second test covers an empty notice list and a backup click with no active
 * network.
 */
package com.velrilin.more;

import static com.velrilin.StandInTestBase.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import com.melrilio.oem.service.KcSettingActivity;
import com.melrilio.oem.ui.KcMoreActivity;
import com.quadalor.base.*;
import com.velrilin.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Adds a notice with only its title set. Idling the main looper runs whatever addNoticeMsg
	 * posted there, so an activity that is already open has updated before the next assertion.
	 */
	private void notice(String title) {
		KcNoticeItem item = new KcNoticeItem();
		item.messagetitle = title;
		KcCoreService.addNoticeMsg(app, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowsAndBadges() {
		KcUserConfig.setData(app, "ContactLocalNum", 5);
		KcUserConfig.setData(app, "ContactServerNum", 3);
		KcUserConfig.setData(app, "sign_onshow", "y");
		KcUserConfig.setData(app, "friend_onshow", "no");
		// noticeViewList is static and survives between tests. It is cleared so the badge count
		// starts from the single notice added here.
		KcCoreService.noticeViewList.clear();
		notice("一二三四五六七八九十一二三四五六");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();

		assertEquals("1", text(more, R.id.notice_prompt_id));
		// The 16-character title is expected cut to its first 14 characters.
		assertEquals("一二三四五六七八九十一二三四", text(more, R.id.more_notice_title));
		// The backup badge is the local count minus the server count, 5 - 3 = 2, and the same 2
		// appears in the contact row text.
		assertEquals("2", text(more, R.id.backup_prompt_id));
		assertEquals("新增2个联系人，请重新备份", text(more, R.id.contact_text));
		// "y" for sign_onshow shows the sign-in row, while "no" for friend_onshow hides the
		// more_makemoeny_id row.
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_signin_id).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_makemoeny_id).getVisibility());

		// With the activity still open, a second notice raises the badge to 2 and its title
		// replaces the first, so the newest notice is the one shown.
		notice("新消息");
		assertEquals("2", text(more, R.id.notice_prompt_id));
		assertEquals("新消息", text(more, R.id.more_notice_title));

		more.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(KcSettingActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		// The back key must both start KcCoreService with the countaction extra and finish the
		// activity.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.kc.logic.countaction", shadowOf(app).getNextStartedService().getStringExtra("action"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void withoutNetworkRowsOnlyWarn() {
		KcCoreService.noticeViewList.clear();
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.notice_prompt_id).getVisibility());
		assertEquals("目前暂无系统消息", text(more, R.id.more_notice_title));
		// The network is removed only after the screen is built, so start-up is unaffected. Only
		// the backup click sees it: that click then starts no activity and shows the no-network
		// toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more.findViewById(R.id.more_backup_contact_id).performClick();
		assertNull(shadowOf(more).getNextStartedActivity());
		assertEquals(app.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
	}
}
