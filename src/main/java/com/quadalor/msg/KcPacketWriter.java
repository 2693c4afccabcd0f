/*
 * Runs a writer thread that takes packets from a queue and writes each one as a single block to
 * the connection's output stream. When nothing has been sent for MAX_PINGT_TIME, it sends a PING
 * packet instead. The idle clock is the static KcTcpConnection.SENDTCPPACKAGETIME, which is
 * updated after every write. shutdown ends the loop, and a write failure asks the connection to
 * shut down.
 */
package com.quadalor.msg;

import com.quadalor.base.CustomLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 负责发送TCP包的线程: 依次发出排队的包, 空闲MAX_PINGT_TIME后发送PING包
 */
public class KcPacketWriter extends Thread {
	private static final String TAG = "DataPack";

	/**
	 * Set by shutdown and checked by sendPacket and run; once it is true, new packets are dropped.
	 */
	protected boolean done;

	private KcTcpConnection connection;

	private LinkedBlockingQueue<KcDataPack> queue = new LinkedBlockingQueue<KcDataPack>();

	public KcPacketWriter(KcTcpConnection connection) {
		this.done = false;
		this.connection = connection;
	}

	public void sendPacket(KcDataPack pack) {
		if (!done && pack != null) {
			queue.add(pack);
		}
	}

	public void run() {
		CustomLog.v(TAG, "--------------START WRITER THREAD-----------------");
		while (!done) {
			try {
				// Time left until the ping deadline; for example, a last send at 1000 with
				// MAX_PINGT_TIME 30000 and now 25000 gives a 6000 ms wait, and a deadline already
				// past is raised to 1 ms.
				long wait = KcTcpConnection.SENDTCPPACKAGETIME + KcTcpConnection.MAX_PINGT_TIME
						- System.currentTimeMillis();
				KcDataPack pack = queue.poll(Math.max(wait, 1), TimeUnit.MILLISECONDS);
				if (done) {
					break;
				}
				if (pack == null) {
					// An empty poll before the deadline, for instance because another send moved
					// SENDTCPPACKAGETIME, just loops and works out the wait again.
					if (System.currentTimeMillis() - KcTcpConnection.SENDTCPPACKAGETIME < KcTcpConnection.MAX_PINGT_TIME) {
						continue;
					}
					pack = KcDataPack.CreateDataPack(KcDataPack.LORD_FUNECTGION_ZERO,
							KcDataPack.TIME_FUNECTGION_TWO);// PING包
				}
				// 整包一次写出, 对方按一次read读取包体
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				pack.writePack(bytes);
				OutputStream writer = connection.writer;
				writer.write(bytes.toByteArray());
				writer.flush();
				// Resets the idle clock, which postpones the next PING by a full MAX_PINGT_TIME.
				KcTcpConnection.SENDTCPPACKAGETIME = System.currentTimeMillis();
			} catch (InterruptedException e) {
				// shutdown
			} catch (Exception e) {
				CustomLog.v(TAG, "PacketWriter 发送异常:" + e.toString());
				// After shutdown has set done, a failed write does not ask the connection to shut
				// down again.
				if (!done) {
					connection.shutdown("write");
				}
				break;
			}
		}
	}

	/**
	 * The order matters: done first so the woken loop exits, then clear drops packets still
	 * queued, then interrupt wakes a thread blocked in poll.
	 */
	public void shutdown() {
		done = true;
		queue.clear();
		interrupt();
	}
}
