package com.velrilin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadalor.base.KcCallLogItem;
import com.quadalor.base.KcCoreService;

import org.junit.Test;
import org.robolectric.Shadows;

public class LocalStoreTest extends ServiceTestBase {
	private KcCallLogItem item(String number, long time) {
		KcCallLogItem item = new KcCallLogItem();
		item.callNumber = number;
		item.calltimestamp = time;
		return item;
	}

	@Test
	public void callLogsAreGroupedByNumberAndDeleted() throws Exception {
		KcCoreService.delAllCallLog(app);
		KcCoreService.addCallLog(app, item("10086", 1));
		KcCoreService.addCallLog(app, item("10010", 2));
		KcCoreService.addCallLog(app, item("10086", 3));
		assertEquals(2, KcCoreService.callLogs.size());
		assertEquals(3, KcCoreService.callLogs.get(0).getFirst().calltimestamp);
		KcCoreService.delCallLog(app, "10086");
		assertEquals(1, KcCoreService.callLogs.size());
		assertEquals("com.velrilin.show.calllog", Shadows.shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void phoneNumberRules() {
		assertTrue(KcCoreService.isPhoneNumber("+86 138-0013-8000"));
		assertFalse(KcCoreService.isPhoneNumber("02088888888"));
		assertTrue(KcCoreService.checkPhone("02088888888"));
		assertFalse(KcCoreService.checkPhone("12a"));
	}
}
