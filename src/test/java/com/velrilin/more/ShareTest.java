/*
 * Checks the share path from the More tab. The share row opens WeiboActivity, whose share button
 * starts a system chooser that wraps a send intent. assertShared is static so other tests can
 * check the same chooser for a given account id.
 */
package com.velrilin.more;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.melrilio.oem.DfineAction;
import com.melrilio.oem.ui.*;
import com.melrilio.oem.weibo.WeiboActivity;
import com.quadalor.base.KcUserConfig;
import com.velrilin.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The share sheet with the share text and the sharer's register address */
	static void assertShared(Intent chooser, String kcid) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is DfineAction.WEIBO_SHARE_CONTENT plus "/b" plus the account id, ending
		// in "/b10000001" for this test's account.
		assertEquals(DfineAction.WEIBO_SHARE_CONTENT + "/b" + kcid, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareRowSendsThroughShareIntent() {
		// Seeds a logged-in account. Its id must reappear at the end of the shared text.
		KcUserConfig.setData(RuntimeEnvironment.getApplication(), "PREFS_ID_OF_KC", "10000001");
		KcUserConfig.setData(RuntimeEnvironment.getApplication(), "PREFS_PASSWORD_OF_KC", "pwd123");
		KcMoreActivity more = Robolectric.buildActivity(KcMoreActivity.class).setup().get();
		more.findViewById(R.id.more_share_id).performClick();
		Intent open = shadowOf(more).getNextStartedActivity();
		WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class, open).setup().get();
		assertEquals("分享有礼", ((TextView) weibo.findViewById(R.id.sys_title_txt)).getText().toString());
		// The award text is only checked for containing the per-person amount, so the rest of its
		// wording can change without failing the test.
		assertTrue(((TextView) weibo.findViewById(R.id.weibo_award_text)).getText().toString().contains("1.5元/人"));
		weibo.findViewById(R.id.weibo_share_btn).performClick();
		assertShared(shadowOf(weibo).getNextStartedActivity(), "10000001");
	}
}
