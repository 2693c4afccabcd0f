/*
 * Runs on its own thread to find a server address on which the balance request works, and records
 * the network state. It resets the stored "jkey_testaccesspointstate" to 0. With no network, it
 * stores MSG_NONETWORK and opens the error dialog. Otherwise it tries the current address, then
 * the saved backup "UriPrefixVice", then each listed host ordered by ping quality, and keeps the
 * first that succeeds. Every attempt resets the shared static flag KcCoreService.isRequestSuccess
 * to false before searchBalance and reads it right after.
 */
package com.melrilio.oem;

import android.content.Context;
import android.content.Intent;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcHttpTools;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.PingData;
import com.melrilio.oem.ui.KcDialogActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description: ping辅助url、port看哪个余额接口可用
 */
public class KcTestAccessPoint extends Thread {

private final String TAG = "KcTestAccessPointThread";
	
	/**
	 * 按顺序放置辅助url和辅助port
	 */
	private final String[] url_arr = new String[] { "conn.skywldh.com","sky.keicei.com",
		  "conn2.skywldh.com", "conn3.skywldh.com","conn4.skywldh.com" };
	/**
	 * Ports pair with url_arr by index, so the host at index i is tried on port_arr[i]; both
	 * arrays must keep the same length and order.
	 */
	private final String[] port_arr = new String[] { "2011", "8080",
		  "8080", "20080","30080" };
	
	
	private Context mContext;

	public KcTestAccessPoint (Context context) {
	
		mContext = context;
	}

	// msg消息的值
	public static char MSG_NONETWORK = 100;
	/**
	 * Non-zero values stored as the state: no network, public sites unreachable, or public sites
	 * reachable but no listed host answered the balance request. 0 means no failure was recorded.
	 */
	public static char MSG_NOLINKNETWORK = 200;
	public static char MSG_CONVERTNETWORK = 300; // 能ping通外网，但所有辅助地址的余额接口均不可用

	@Override
	public void run() {
		super.run();

		// 清掉消息放置容器的值
		KcUserConfig.setData(mContext, "jkey_testaccesspointstate",0);

		long time1 = System.currentTimeMillis();

		// 是否有网络可用
		if (!KcNetWorkTools.isNetworkAvailable(mContext)) {
			// Waits one second before opening the error dialog on a new task, since this thread
			// has no activity of its own.
			KcUserConfig.setData(mContext, "jkey_testaccesspointstate",MSG_NONETWORK);
			// 延时1秒再提示
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
			}

			Intent intent = new Intent(mContext, KcDialogActivity.class);
			intent.putExtra("NetworkError", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
	
		} else {//有网络连接的情况下
			// The flag is read on the next line, so searchBalance must have finished its request
			// when it returns. Success here leaves the state at 0 and ends the thread.
			KcCoreService.isRequestSuccess=false;//重置余额接口请求状态
			KcCoreService.searchBalance(mContext);//查询余额
			if (!KcCoreService.isRequestSuccess) {//余额接口请求失败

				//之前保存的备用地址
				String uri_vice=KcUserConfig.getDataString(mContext,"UriPrefixVice");
				// A previously saved backup is tried before any ping, and its success ends the
				// thread without changing the state.
				if(uri_vice.length()>0){//有保存的备用地址
					KcCoreService.isRequestSuccess=false;
					KcHttpTools.getInstance(mContext).setUri_prefix(uri_vice);//刚刚取出的保存过的备用URI
					KcCoreService.searchBalance(mContext);

					//备用地址可用则结束
					if(KcCoreService.isRequestSuccess){
						return;
					}
				}
				
				// 能否ping通QQ或百度
				if (PingData.pingHost("www.qq.com") || PingData.pingHost("www.baidu.com")) {
					// Reached only when one of the two public sites answers; otherwise
					// MSG_NOLINKNETWORK is stored.
					CustomLog.i(TAG, "检测网络是否可用耗时（Ping百度或QQ）:"+ (System.currentTimeMillis() - time1) + "ms");
					// 可正常访问，则进行测试流程（测试网络连接质量，遍历辅助uri，并尝试连接）：
						List<PingData> pingdata = new ArrayList<PingData>();// 保存Ping返回的连接质量数据
										
						for (int i = 0; i < url_arr.length; i++) {//依次Ping连接
							String pingResult=PingData.ping(url_arr[i]);
							// Hosts whose ping output is null or empty are skipped and never
							// tried.
							if(pingResult==null||pingResult.length()==0){
								continue;
							}
							

							// 丢包率
							int subindex1 = pingResult.indexOf("% packet loss");
							
							// Takes the two characters before "% packet loss" and removes spaces
							// and commas. For example, "12% packet loss" gives "12", and ", 0%
							// packet loss" gives " 0", which becomes 0.
							int lossRatio= Integer.parseInt(pingResult.substring(subindex1 -2, subindex1)
									.replaceAll(" ", "").replaceAll(",", ""));
							
							CustomLog.i(TAG, "丢包率["+i+"]:"+lossRatio);
							
							// 平均时间
							String subString = pingResult.substring(
									pingResult.indexOf("min/avg/max/mdev = ") + 19,
									pingResult.length() - 1);
							// Example: "min/avg/max/mdev = 10.1/20.5/30.2/1.0 ms" loses its final
							// character, has spaces removed, and splits on "/"; index 1 gives
							// "20.5" as the average.
							subString = subString.replaceAll(" ", "").split("/")[1];
							
							
							float tempAvg=Float.parseFloat(subString);
							
							CustomLog.i(TAG, "平均时间["+i+"]:"+tempAvg);
							pingdata.add(new PingData(url_arr[i], port_arr[i],lossRatio,tempAvg));
						}
						
						// 排序 按丢包率+ 平均时间排序
						Collections.sort(pingdata, new Comparator<PingData>() {
							@Override
							public int compare(PingData date1, PingData date2) {
								// Sorts by loss first, then average time, both ascending. For
								// example, (0%, 30ms), (5%, 10ms) and (0%, 20ms) become (0%,
								// 20ms), (0%, 30ms), (5%, 10ms).
								int subResult=date1.getLoss_chance() - date2.getLoss_chance();
								if (subResult == 0) {
									float x=date1.getAvg_time()-date2.getAvg_time();
									subResult=x==0?0:x>0?1:-1;
								}
								return subResult;
							}
						});
										
					
						for (PingData p : pingdata) {// 遍历
							CustomLog.i(TAG, "PingData:"+"\t"+p.getUrl_name()+"\t"+p.getUrl_port()+"\t"+p.getLoss_chance()+"\t"+p.getAvg_time());
		
							String uri_prefix = "http://" + p.getUrl_name() + ":"+ p.getUrl_port();
														 
							
							// The prefix is set on the shared KcHttpTools instance, so a success
							// leaves it in use and also saves it as the backup.
							KcHttpTools.getInstance(mContext).setUri_prefix(uri_prefix);
							
							
							
							KcCoreService.isRequestSuccess = false;
							KcCoreService.searchBalance(mContext);// 刷新余额数据

							if (KcCoreService.isRequestSuccess) {

								CustomLog.i(TAG, "总耗时1:"+ (System.currentTimeMillis() - time1) + "ms");
								CustomLog.i(TAG, "当前备用地址2:"+uri_prefix);
								// 配置出备用地址
								KcUserConfig.setData(mContext, "UriPrefixVice",uri_prefix);//记住此备用地址	
								return;
							}
						}
					
					// Reached when no pinged host passed the balance request; the last prefix
					// tried stays set on KcHttpTools.
					CustomLog.i(TAG, "总耗时2:"+(System.currentTimeMillis()-time1)+"ms");
					CustomLog.i(TAG, "当前备用地址2:"+KcUserConfig.getDataString(mContext,"UriPrefixVice"));
					
					// 所有辅助地址均不可用
					KcUserConfig.setData(mContext, "jkey_testaccesspointstate",MSG_CONVERTNETWORK);

				} else {
					KcUserConfig.setData(mContext, "jkey_testaccesspointstate",MSG_NOLINKNETWORK);
					
				}
			}
		}
	}

	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isCurrentNetworkAvailable(Context context) {
	
		// Any non-zero state left by a run opens the error dialog and returns false. run resets
		// the state to 0 first, so this reports true while a run is still in progress.
		boolean result=true;
		// 检测状态非0时提示网络错误
		if (KcUserConfig.getDataInt(context, "jkey_testaccesspointstate")!=0) {
	
			
			Intent intent = new Intent(context, KcDialogActivity.class);
			intent.putExtra("NetworkError", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result=false;
		}else {
			
			result=true;
		}

		return result;
	}
}
