/*
 * Reads framed packets from the connection's input stream on its own thread until stopped, the
 * stream ends or a non-timeout error occurs. Each packet has an 8-byte header followed by a body
 * whose size is given in the header. The body is optionally RC4-decrypted and then handed to
 * HandleDataPack. HandleDataPack parses the body as JSON and either updates stored settings,
 * closes the connection, or forwards push content as a broadcast. After each packet it stamps
 * KcTcpConnection.READTCPPACKAGETIME, which checkSendPackage relies on.
 */
package com.quadalor.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcApplication;
import com.quadalor.base.KcCoreService;
import com.quadalor.base.KcRc4;
import com.quadalor.base.KcUserConfig;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.SocketTimeoutException;

public class KcPacketReader extends Thread {
	private static final String TAG = "DataPack";

	/**
	 * Set by shutdown() but tested only at the top of each loop pass, so a thread blocked in
	 * read() leaves only once that read returns or throws.
	 */
	protected boolean done;

	private KcTcpConnection connection;

	public KcPacketReader(KcTcpConnection connection) {
		this.done = false;
		this.connection = connection;
	}

	public void run() {
		byte[] buffBytes;
		byte[] bodyBytes;
		CustomLog.v(TAG, "--------------START READER THREAD-----------------");
		while (!done) {

			try {
				// The stream is fetched from the connection on every pass, and KcTcpConnection
				// assigns it before starting this thread.
				InputStream reader = connection.reader;

				// 8字节包头
				buffBytes = new byte[8];
				int bytesRead = reader.read(buffBytes);
				// 包头也可能分段到达, 读满8字节为止
				int n;
				// A short first read, say 3 bytes, is topped up by reads for the remaining 5. The
				// loop stops early if a read returns -1 or 0, which leaves bytesRead below 8.
				while (bytesRead > 0 && bytesRead < 8 && (n = reader.read(buffBytes, bytesRead, 8 - bytesRead)) > 0) {
					bytesRead += n;
				}

				// -1 here means the stream ended before any header byte arrived.
				if (bytesRead != -1) {

					bodyBytes = null;
					if (bytesRead < 8) {
						CustomLog.v(TAG, "reader.read length = " + bytesRead);
						continue;
					} else if (buffBytes[0] != KcDataPack.VER_SOCKET) {
						// On an unknown version byte, whatever is already buffered is discarded so
						// that mid-packet bytes are not parsed as a header.
						reader.skip(reader.available());
						continue;
					} else {
						KcDataPack cbPack = new KcDataPack();
						cbPack.ver = KcDataPack.VER_SOCKET;
						cbPack.logId = buffBytes[1];
						byte copyOr = (byte) (buffBytes[2] >> 6);
						// The low six bits of byte 2 hold the main function code: 0x46 gives 6.
						cbPack.lordFunction = (byte) (buffBytes[2] & 0x3f);
						cbPack.timeFunction = buffBytes[3];
						cbPack.serialId = (short) (((short) (buffBytes[4] << 8) & 0xfff0) + ((short) (buffBytes[5] & 0x00ff)));
						// The length is built from bytes 6 and 7, with byte 6 shifted up eight
						// bits. A zero or negative length leaves body null, so HandleDataPack
						// drops the pack.
						cbPack.length = (short) (((short) (buffBytes[6] << 8) & 0xfff0) + (short) (buffBytes[7] & 0x00ff));

						if (cbPack.length > 0) {
							bodyBytes = new byte[cbPack.length];
							// 包体可能分几段到达, 读满为止
							int bodyRead = 0;
							while (bodyRead < cbPack.length && (n = reader.read(bodyBytes, bodyRead, cbPack.length - bodyRead)) > 0) {
								bodyRead += n;
							}
							// A read returned -1 or 0 before the declared length was reached, so
							// the partial pack is dropped rather than parsed.
							if (bodyRead != cbPack.length) {
								reader.skip(reader.available());
								continue;
							}
							try {
								// Only packs whose logId is LOG_ID_SOCKET are decrypted; others
								// are decoded with the platform default charset. If decryption
								// throws, body stays null.
								if (cbPack.logId == KcDataPack.LOG_ID_SOCKET) {
									cbPack.body = KcRc4.decry_RC4(bodyBytes,
											"RC4_KEY_PLACEHOLDER");

								} else {
									cbPack.body = new String(bodyBytes);
								}

							} catch (Exception e) {

								e.printStackTrace();
								CustomLog.v(TAG, "PacketReader RC4 解析:"
										+ e.toString());
							}
						}
						CustomLog.v(TAG, "READ_BODY:" + cbPack.body);

						// READTCPPACKAGETIME is stamped only after handling finishes.
						// checkSendPackage compares it with the last send time.
						HandleDataPack(cbPack);
						KcTcpConnection.READTCPPACKAGETIME = System
								.currentTimeMillis();
						sleep(10);

					}
				} else {
					// 流已结束
					connection.shutdown("read");
					break;
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				connection.shutdown("read");
				CustomLog.v(TAG, "PacketReader  消息操作有异常:" + e.toString());
				break;
			}
		}
	}

	/**
	 * Empty or non-JSON bodies are ignored. Otherwise the pack is dispatched first on
	 * lordFunction, then on timeFunction.
	 */
	private void HandleDataPack(KcDataPack cbpack) {
		JSONObject json;

		if (cbpack.body == null || cbpack.body.length() == 0) {
			return;
		}

		try {
			json = new JSONObject(cbpack.body);
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		if (cbpack.lordFunction == KcDataPack.LORD_FUNECTGION_ZERO) {
			try {
				if (cbpack.timeFunction == KcDataPack.TIME_FUNECTGION_LOGIN) {
					String result = json.getString("result");
					try {
						// A login reply stores sid under tcpsid only when result is "0". A missing
						// sid throws and is swallowed by the inner catch.
						if (result.equals("0")) {
							if (json.getString("sid") != null) {
								KcUserConfig.setData(KcApplication.getContext(),
										"tcpsid", json.getString("sid"));
							}
						}
					} catch (Exception e) {
						// 读取sid失败时忽略
					}

				} else if (cbpack.timeFunction == KcDataPack.TIME_FUNECTGION_THREE) {
					// On a kick-out the channel is closed first, and jkey_iskickout is then stored
					// as false.
					connection.shutdown("服务端kick out");
					KcUserConfig.setData(KcApplication.getContext(),
							"jkey_iskickout", false);
				} else if (cbpack.timeFunction == KcDataPack.TIME_FUNECTGION_TWO) {
					String result = json.getString("result");
					// A result of "5" closes the channel; any other result is ignored.
					if (result.equals("5")) {
						connection.shutdown("服务器达到最大连接数");
					}
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		} else if (cbpack.lordFunction == KcDataPack.LORD_FUNECTGION_SIX) {// push消息
			try {
				// Every field except ext_flag is required. A missing key makes getString throw,
				// which the outer catch absorbs, so no broadcast is sent.
				Context context = KcApplication.getContext();
				Intent broadcast = new Intent(context,
						KcNoticeBroadcastReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putString("display_type",
						json.getString("display_type"));
				bundle.putString("messageid", json.getString("msg_id"));
				bundle.putString("messagebody", json.getString("content"));
				bundle.putString("messagetitle", json.getString("title"));
				bundle.putString("messagelink",
						json.getString("redirect_target"));
				bundle.putString("messagebuttontext",
						json.getString("button_text"));
				bundle.putString("messagelinktype",
						json.getString("redirect_type"));
				bundle.putString("push_id", json.getString("push_id"));
				try {
					bundle.putString("ext_flag",
							KcCoreService.rtNoNullString(json
									.getString("ext_flag")));
				} catch (Exception ex) {
					// A missing ext_flag becomes an empty string instead of cancelling the
					// broadcast.
					bundle.putString("ext_flag", "");
				}
				broadcast.putExtras(bundle);
				// The intent names KcNoticeBroadcastReceiver explicitly, so only that receiver
				// class is targeted.
				context.sendBroadcast(broadcast);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	public void shutdown() {
		done = true;
	}
}
