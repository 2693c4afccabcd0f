/*
 * Owns a single TCP channel to the server. connection() spawns a thread that tries each configured
 * host and port. On success it wires up the streams, starts KcPacketWriter and KcPacketReader, and
 * sends a login pack; on failure it requests default configuration. shutdown() stops both threads
 * and closes the streams and socket. The static send and receive timestamps are shared with the
 * reader and checked by checkSendPackage. A successful address is moved to the front of the stored
 * host and port lists.
 */
package com.quadalor.msg;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcMd5;
import com.quadalor.base.KcNetWorkTools;
import com.quadalor.base.KcUserConfig;
import com.quadalor.base.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;

/**
 * 负责整个TCP通道的连接
 * 
 */
public class KcTcpConnection {
	private Socket socket; // 与服务器建立链接的socket
	protected InputStream reader; // 用以读取pack
	protected OutputStream writer; // 用以发送一个pack包

	protected KcPacketWriter packetWriter; // 用以发消息
	protected KcPacketReader packetReader; // 用以读消息

	public final static long MAX_PINGT_TIME = 1000 * 120;// 发送PING时间间隔

	/**
	 * Six minutes, or 360000 ms. checkSendPackage closes the channel once the last send is more
	 * than this much later than the last receive.
	 */
	public final static long MAX_READPACK_TIME = 1000 * 360;// 收发包
															// 最大时间

	public static final long MAX_WORKUPALARM_TIME = 1000 * 60 * 5;// 广播唤醒间隔

	private final static String TAG = "ConnectionService";

	/**
	 * Both timestamps are set to the same instant when a socket connects, so the send-receive gap
	 * restarts at zero.
	 */
	public static long SENDTCPPACKAGETIME = 0;// 上次TCP发送数据的时间
	public static long READTCPPACKAGETIME = 0; // 上次收到TCP数据的时间

	/**
	 * Stops connection() from starting a second connect thread while one is running. It is cleared
	 * in that thread's finally block.
	 */
	private boolean isInconnect = false; // 是否正在connect过程中

	/**
	 * Tries every host with every port, hosts in the outer loop and ports in the inner, each with
	 * a 10-second connect timeout. It returns the first connected socket, or null when either list
	 * is empty or every attempt fails.
	 */
	private Socket tryConnection(String host, String port) {
		try {
			if (host == null || host.length() == 0 || port == null
					|| port.length() == 0) {

			} else {

				String[] hostArray = host.split(",");
				String[] portArray = port.split(",");
				for (int i = 0; i < hostArray.length; i++) {
					for (int j = 0; j < portArray.length; j++) {

						try {
							this.socket = new Socket();
							this.socket.connect(new InetSocketAddress(hostArray[i],
									Integer.parseInt(portArray[j])), 10 * 1000);

							if (this.socket.isConnected()) {
								CustomLog.i(TAG, "host[i]=" + hostArray[i]
										+ "port[j]=" + Integer.parseInt(portArray[j]));
								setNewHostList(i, hostArray, portArray, j);
								SENDTCPPACKAGETIME = System.currentTimeMillis();
								READTCPPACKAGETIME = System.currentTimeMillis();
								return this.socket;
							}
						} catch (Exception ex) {
							CustomLog.i("DataPack",
									"tcp 连接异常" + ex.toString());
							ex.printStackTrace();
						}
					}
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Moves the working entry to the front and keeps the rest in order. For example, hosts a,b,c
	 * with i=2 store "c,a,b", and with i=1 they store "b,a,c".
	 */
	public void setNewHostList(int i, String hostArray[], String portArray[],
			int j) {
		String newHostList = "";
		String newPortList = "";
		CustomLog
				.i("DataPack", "当前连接的tcp.host" + i + ",port=" + j);
		// If index 0 worked, the list already starts with it, so nothing is stored.
		if (i != 0) {

			for (int k = 0; k < hostArray.length; k++) {
				if (i != k) {
					if (newHostList.length() > 1) {
						newHostList += "," + hostArray[k];
					} else {
						newHostList = hostArray[i] + "," + hostArray[0];
					}
				}
			}
			CustomLog.i("DataPack",
					"newHostList=" + newHostList);
			KcUserConfig.setData(KcApplication.getContext(),
					"jkey_tcp_host", newHostList);
		}
		if (j != 0) {
			for (int k = 0; k < portArray.length; k++) {
				if (j != k) {
					if (newPortList.length() > 1) {
						newPortList += "," + portArray[k];
					} else {
						newPortList = portArray[j] + "," + portArray[0];
					}
				}
			}
			CustomLog.i("DataPack",
					"newPortList=" + newPortList);
			KcUserConfig.setData(KcApplication.getContext(),
					"jkey_tcp_port", newPortList);
		}

	}

	private void getNewHostForDefaultInfo() {

		loadDefaultConfigInfo("default_config", "appserver",
				"com.eliao.action.appserver_default_config",
				KcApplication.getContext());

	}

	private static void loadDefaultConfigInfo(String act, String source,
			String action, Context context) {
		// Requests default config only when jkey_getdefaulttime is 0 or at least 86400 seconds
		// older than now. That stored value is compared in seconds.
		if (KcUserConfig.getDataLong(context, "jkey_getdefaulttime") == 0
				|| System.currentTimeMillis() / 1000
						- KcUserConfig.getDataLong(context,
								"jkey_getdefaulttime") >= 24 * 60 * 60L) {
			Hashtable<String, String> bizparams = new Hashtable<String, String>();
			String sn = KcCoreService.generateSID(context);
			// The sign is the MD5 of brand id, sn and key, concatenated in that order.
			String strDecript = KcMd5.md5(KcUserConfig.getDataString(context,
					"DfineBrandid")
					+ sn + KcUserConfig.getDataString(context, "DfineKey"));
			bizparams.put("sn", sn);
			bizparams.put("sign", strDecript);
			bizparams.put("unionpay", "guoling");
			bizparams.put("package_name", context.getPackageName());
			KcCoreService.sendRequest(act, source, bizparams, action, context);
		}
	}

	/**
	 * TCP重连
	 */
	public synchronized void connection() {
		// Reconnects only when there is no connected socket and no attempt is in flight. The work
		// runs on a new thread because each address attempt can block for up to 10 seconds.
		if (((socket == null || !socket.isConnected()) && isInconnect != true)) {
			isInconnect = true;
			new Thread(new Runnable() {
				public void run() {
					try {
						CustomLog.i(TAG, "重新连接connect");
						String host = KcUserConfig.getDataString(KcApplication
								.getContext(), "jkey_tcp_host");
						String port = KcUserConfig.getDataString(KcApplication
								.getContext(), "jkey_tcp_port");
						socket = tryConnection(host, port);

						if (socket != null) {
							int networkType = KcNetWorkTools
									.getSelfNetworkType(KcApplication
											.getContext());
							if (networkType == KcNetWorkTools.WIFI_NETWORK) {
								lockWifi(KcApplication.getContext());
							}

							// A timeout of 0 makes reads block until data arrives or the socket
							// closes.
							socket.setSoTimeout(0);// 设置socket的SoTimeout,0表示阻塞
							socket.setTcpNoDelay(true);

							// The streams must be set before the threads start, since both threads
							// reach them through this object.
							reader = socket.getInputStream();
							writer = socket.getOutputStream();

							packetWriter = new KcPacketWriter(
									KcTcpConnection.this);
							packetReader = new KcPacketReader(
									KcTcpConnection.this);
							packetWriter.start();
							packetReader.start();
							Resource.isConnectPush = true;
							// Login is sent after packetWriter exists, because sendPacket drops
							// packets while it is null.
							sendLoginDataPack(); // 发送登录包
						} else {
							CustomLog.i("DataPack", "重新拉去配置信息");
							// Every address failed, so default config is requested, at most once
							// per day.
							getNewHostForDefaultInfo();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CustomLog.v(TAG, "TcpConnection  " + e.toString());
						shutdown("connect连接发生异常");
					} finally {
						isInconnect = false;
					}

				}
			}).start();// TCP重连
		}

	}

	public void sendLoginDataPack() {
		KcDataPack cbPack = KcDataPack.CreateDataPack(
				KcDataPack.LORD_FUNECTGION_ZERO, KcDataPack.TIME_FUNECTGION_LOGIN);
		sendPacket(cbPack);
	}

	private static WifiManager.WifiLock mWifiLock = null;

	/**
	 * The lock is created once and is reference-counted, so each call adds one acquire. unLockWifi
	 * releases one count per call while the lock is held.
	 */
	public static void lockWifi(Context context) {
		try {
			if (mWifiLock == null) {
				WifiManager wm = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				mWifiLock = wm.createWifiLock("kc");
				mWifiLock.setReferenceCounted(true);

			}
			mWifiLock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void unLockWifi() {
		try {
			if (mWifiLock != null && mWifiLock.isHeld()) {
				mWifiLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭TCP通道
	 * 
	 * @param msg
	 *            输出错误信息
	 */
	public synchronized void shutdown(String msg) {
		CustomLog.i("DataPack", msg + "发生错误了。断开连接");
		Resource.isConnectPush = false;
		unLockWifi();
		// Threads are flagged before the socket closes. Closing the socket makes a reader blocked
		// in read throw, so the reader calls shutdown again and finds these fields already null.
		if (packetReader != null) {
			packetReader.shutdown();
			
			packetReader = null;
		}
		if (packetWriter != null) {
			packetWriter.shutdown();
			packetWriter = null;
		}
		try {
			if (reader != null) {
				reader.close();
				reader = null;
			}
			if (writer != null) {
				writer.close();
				writer = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			System.gc();
		}
	}

	/**
	 * isConnected stays true after a socket has connected, so this depends on shutdown setting
	 * socket to null.
	 */
	public boolean isConnection() {
		if (socket != null) { 
			return socket.isConnected();
		} else
			return false;
	}

	public void sendPacket(KcDataPack packet) {
		// With no writer thread, for example before connecting or after shutdown, the packet is
		// silently dropped.
		if (packetWriter != null) {
			CustomLog.i("DataPack", "packetWriter不为空");
			packetWriter.sendPacket(packet);
		}
	}

	public void checkSendPackage(Context context) {
		if (SENDTCPPACKAGETIME != 0 && READTCPPACKAGETIME != 0) {
			CustomLog.i("DataPack",
					"多久没接收到报文信息了="+(SENDTCPPACKAGETIME - READTCPPACKAGETIME));
			if (isConnection()) {
				// Example: a last send at 400000 ms and a last receive at 30000 ms gives a gap of
				// 370000, which exceeds 360000 and closes the channel.
				if ((SENDTCPPACKAGETIME - READTCPPACKAGETIME) > MAX_READPACK_TIME) {
					shutdown("发送报文没相应");
				} 
			}
		}
	}

}
