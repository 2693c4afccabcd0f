/*
 * Follows one pushed notice from the broadcast receiver through the notice list, its content
 * screen and its deletion. After each step, restart rebuilds KcCoreService.noticeViewList through
 * the loadnotice action, so each list check covers what was stored and not only what is in memory.
 * Read state shows up as the type digit appended to each title.
 */
package com.velrilin.more;

import com.velrilin.StandInTestBase;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import com.melrilio.oem.service.*;
import com.quadalor.base.*;
import com.quadalor.msg.KcNoticeBroadcastReceiver;
import com.velrilin.R;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class NoticeTest extends StandInTestBase {
	@Before
	public void logInFirst() {
		logIn();
	}


	/** As after a restart: the list is empty until com.kc.logic.loadnotice has run; titles + read flags. */
	private void restart(String expected) throws Exception {
		// The list is cleared first so the match can only succeed once the service has reloaded
		// it. Without this, the old in-memory list could already equal the expected string.
		KcCoreService.noticeViewList.clear();
		app.startService(new Intent(app, KcCoreService.class).putExtra("action", "com.kc.logic.loadnotice"));
		serve(() -> {
			String titles = "";
			for (KcNoticeItem item : KcCoreService.noticeViewList) {
				// Builds "title+type " for each item, for example "欢迎0 充值送话费1 " once the pushed
				// notice is read. The trailing space after the last item is part of the expected
				// string.
				titles += item.messagetitle + item.messagetype + " ";
			}
			return titles.equals(expected);
		});
	}

	@Test
	public void pushedNoticeListedReadAndDeleted() throws Exception {
		Intent push = new Intent().putExtra("display_type", "msgcenter").putExtra("push_id", "p9")
				.putExtra("messagetitle", "充值送话费").putExtra("messagebody", "本周充值送20%话费")
				.putExtra("messagelink", "http://127.0.0.1/offer").putExtra("messagelinktype", "out")
				.putExtra("messagebuttontext", "去看看");
		new KcNoticeBroadcastReceiver().onReceive(app, push);
		restart("欢迎0 充值送话费0 "); // kept; the server's welcome arrives too

		KcNoticeMsgActivity list = Robolectric.buildActivity(KcNoticeMsgActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.notice_list);
		// Row 1 is the pushed notice, because the server's welcome notice sits at index 0 of the
		// reloaded list.
		View row = listView.getAdapter().getView(1, null, listView);
		row.findViewById(R.id.message_title_layout).performClick();
		// Clicking the title starts both a service that carries the push id and the content
		// activity. The two are read from separate queues.
		assertEquals("p9", shadowOf(app).getNextStartedService().getStringExtra("push_id")); // read feedback
		Intent open = shadowOf(app).getNextStartedActivity();
		KcNoticeContentActivity content = Robolectric.buildActivity(KcNoticeContentActivity.class, open).setup().get();
		assertEquals("本周充值送20%话费", text(content, R.id.notice_content));
		// The button must open the notice's link as an activity whose data is that link.
		content.findViewById(R.id.notice_buttontext).performClick();
		assertEquals("http://127.0.0.1/offer", shadowOf(app).getNextStartedActivity().getDataString());
		restart("欢迎0 充值送话费1 ");

		list = Robolectric.buildActivity(KcNoticeMsgActivity.class).setup().get();
		listView = (ListView) list.findViewById(R.id.notice_list);
		// A long press opens a menu whose first item deletes the notice. Idling the main looper
		// lets the adapter count drop from 2 to 1, and the reload then shows the deletion was
		// stored.
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.message_title_layout).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, listView.getAdapter().getCount());
		restart("欢迎0 ");
	}
}
