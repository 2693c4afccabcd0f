package com.velrilin.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrilio.oem.service.KcSettingActivity;
import com.melrilio.oem.ui.KcMoreActivity;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcNoticeItem;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void emptyNotices() {
		KcCoreService.noticeViewList.clear();
	}

	static KcNoticeItem notice(Context ctx, String id, String title) {
		KcNoticeItem item = new KcNoticeItem();
		item.messageid = id;
		item.messagetitle = title;
		item.messagebody = title + "的内容";
		KcCoreService.addNoticeMsg(ctx, item);
		shadowOf(Looper.getMainLooper()).idle();
		return item;
	}

	private String text(KcMoreActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsAndBadges() {
		KcUserConfig.setData(app, "ContactLocalNum", 5);
		KcUserConfig.setData(app, "ContactServerNum", 3);
		KcUserConfig.setData(app, "sign_onshow", "y");
		KcUserConfig.setData(app, "vip_center_onshow", "yes");
		KcUserConfig.setData(app, "vip_center_info", "VIP会员中心");
		KcUserConfig.setData(app, "friend_onshow", "no");
		notice(app, "p1", "一二三四五六七八九十一二三四五六");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();

		assertEquals("1", text(more, R.id.notice_prompt_id));
		assertEquals("一二三四五六七八九十一二三四", text(more, R.id.more_notice_title));
		assertEquals("2", text(more, R.id.backup_prompt_id));
		assertEquals("新增2个联系人，请重新备份", text(more, R.id.contact_text));
		assertEquals(View.VISIBLE, more.findViewById(R.id.more_signin_id).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.more_makemoeny_id).getVisibility());
		assertEquals("VIP会员中心", text(more, R.id.more_vip_info));

		notice(app, "p2", "新消息");
		assertEquals("2", text(more, R.id.notice_prompt_id));
		assertEquals("新消息", text(more, R.id.more_notice_title));

		more.findViewById(R.id.btn_nav_right).performClick();
		assertEquals(KcSettingActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.kc.logic.countaction", shadowOf(app).getNextStartedService().getStringExtra("action"));
		assertTrue(more.isFinishing());
	}

	@Test
	public void withoutNetworkRowsOnlyWarn() {
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		assertEquals(View.GONE, more.findViewById(R.id.notice_prompt_id).getVisibility());
		assertEquals("目前暂无系统消息", text(more, R.id.more_notice_title));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		more.findViewById(R.id.more_backup_contact_id).performClick();
		assertNull(shadowOf(more).getNextStartedActivity());
		assertEquals(app.getString(R.string.not_network_connon_msg), ShadowToast.getTextOfLatestToast());
	}
}
