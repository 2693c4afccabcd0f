package com.velrilin.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melrilio.oem.service.KcNoticeContentActivity;
import com.melrilio.oem.service.KcNoticeMsgActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNoticeItem;
import com.quadalor.msg.KcNoticeBroadcastReceiver;
import com.velrilin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class NoticeTest extends StandInTestBase {

	/** As after a restart: the list is empty until com.kc.logic.loadnotice has run. */
	private void restart() throws Exception {
		KcCoreService.noticeViewList.clear();
		app.startService(new Intent(app, KcCoreService.class).putExtra("action", "com.kc.logic.loadnotice"));
		String[] done = new String[1];
		app.registerReceiver(new android.content.BroadcastReceiver() {
			public void onReceive(android.content.Context c, Intent i) {
				done[0] = "";
			}
		}, new android.content.IntentFilter("com.kc.logic.loadnotice"));
		serve(() -> done[0] != null);
	}

	private String titles() {
		StringBuilder sb = new StringBuilder();
		for (KcNoticeItem item : KcCoreService.noticeViewList) {
			sb.append(item.messagetitle).append(item.messagetype).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void pushedNoticeListedReadAndDeleted() throws Exception {
		Intent push = new Intent().putExtra("display_type", "msgcenter").putExtra("push_id", "p9")
				.putExtra("messagetitle", "充值送话费").putExtra("messagebody", "本周充值送20%话费")
				.putExtra("messagelink", "http://127.0.0.1/offer").putExtra("messagelinktype", "out")
				.putExtra("messagebuttontext", "去看看");
		new KcNoticeBroadcastReceiver().onReceive(app, push);
		restart(); // kept across the restart; the server's welcome notice arrives too
		assertEquals("欢迎0 充值送话费0", titles());

		KcNoticeMsgActivity list = Robolectric.buildActivity(KcNoticeMsgActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.notice_list);
		View row = listView.getAdapter().getView(1, null, listView);
		row.findViewById(R.id.message_title_layout).performClick();
		assertEquals("p9", shadowOf(app).getNextStartedService().getStringExtra("push_id")); // read feedback
		Intent open = shadowOf(app).getNextStartedActivity();
		KcNoticeContentActivity content = Robolectric.buildActivity(KcNoticeContentActivity.class, open).setup().get();
		assertEquals("本周充值送20%话费", text(content, R.id.notice_content));
		content.findViewById(R.id.notice_buttontext).performClick();
		assertEquals("http://127.0.0.1/offer", shadowOf(app).getNextStartedActivity().getDataString());
		restart();
		assertEquals("欢迎0 充值送话费1", titles());

		list = Robolectric.buildActivity(KcNoticeMsgActivity.class).setup().get();
		listView = (ListView) list.findViewById(R.id.notice_list);
		listView.getAdapter().getView(1, null, listView).findViewById(R.id.message_title_layout).performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, listView.getAdapter().getCount());
		restart();
		assertEquals("欢迎0", titles());
	}
}
