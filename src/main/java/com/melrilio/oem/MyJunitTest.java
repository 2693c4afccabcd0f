/*
 * Sends GET requests to the system-message and balance endpoints on the current address prefix.
 * The test fails unless each JSON reply has "result" equal to "0".
 */
package com.melrilio.oem;

import android.content.Context;
import android.test.AndroidTestCase;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口测试用例
 */
public class MyJunitTest extends AndroidTestCase {

	public String TAG="MyJunitTest";

	/**
	 * 测试系统消息和查询余额接口
	 */
	public void testSysmsg() throws JSONException {
		Context mContext=getContext();
		String url=KcHttpTools.getInstance(mContext).getUri_prefix()+"/sysmsg/?brandid=efl&v=3.0.0&kcid=1234567&order_list=&pv=android&partner=kc";

		boolean isWifi = KcCoreService.isWifi(mContext);
		JSONObject retjson = KcHttpTools.getInstance(mContext).doGetMethod(url,isWifi);
		
		// A null reply fails the test. A reply without "result" makes getString throw
		// JSONException, which ends the test with an error.
		if(retjson!=null&& retjson.getString("result").equals("0")){//成功
			CustomLog.i(TAG, "系统接口OK");	
		}else{
			fail("系统接口失败");
		}

		//查询余额 search_balance
		url =KcHttpTools.getInstance(mContext).getUri_prefix()+"/mobile/search_balance?sign=YOUR_SIGN&brandid=efl&v=3.0.0&kcid=1234567&pv=android&pwd=YOUR_PWD";

		isWifi = KcCoreService.isWifi(mContext);

		retjson = KcHttpTools.getInstance(mContext).doGetMethod(url,isWifi);
		
		if(retjson!=null&& retjson.getString("result").equals("0")){//成功
			CustomLog.i(TAG, "查询余额接口OK");	
		}else{
			fail("查询余额接口失败");
		}
	}
}
