package com.quadalor.msg;

/**
 * SKELETON: filled in by issue 9
 */
public class KcPacketWriter extends Thread {
	public KcPacketWriter(KcTcpConnection connection) {
	}

	public void sendPacket(KcDataPack pack) {
	}

	public void shutdown() {
	}
}
