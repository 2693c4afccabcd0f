/*
 * Builds and serializes request packets for the socket protocol. CreateDataPack picks the packet
 * class from the lord and time function bytes. writePack then writes a fixed header followed by
 * the body from toJSON. Subclasses such as KcLoginPacket supply that JSON, while the base toJSON
 * yields an empty string. SERIAL_ID is one static counter shared by every packet: each successful
 * CreateDataPack advances it and each header carries it.
 */
package com.quadalor.msg;

import com.quadalor.base.CustomLog;
import com.quadalor.base.KcRc4;
import com.quadalor.base.Resource;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class KcDataPack {
	public static short SERIAL_ID										= 0;
	private String TAG															= "DataPack";
	public byte ver																		= 0x020;
	public static final byte VER_SOCKET							= 0x020;

	public byte logId																	= 0x01;
	public static final byte LOG_ID_SOCKET					= 0x01;

	public byte lordFunction 													= 0x00;
	public static final byte LORD_FUNECTGION_ZERO			= 0x00;
	public static final byte LORD_FUNECTGION_SIX			= 0x06;

	public byte timeFunction 													= 0x00;
	public static final byte TIME_FUNECTGION_LOGIN 		= 0x01;
	public static final byte TIME_FUNECTGION_TWO 			= 0x02;
	public static final byte TIME_FUNECTGION_THREE 		= 0x03;
	public static final byte TIME_FUNECTGION_FOUR 		= 0x04;

	public static final byte LOGIN_PV_THREE 			= 0x03;
	public static byte LOGIN_BRAND_THREE = 0;

	public short serialId;

	public short length;

	public String body;


	private boolean isResponePack;

	public static final SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyyMMddHHmmss");


	public byte getLordFunction() {
		return lordFunction;
	}
    public void setLordFunction(byte lordFunction) {
        this.lordFunction = lordFunction;
    }
	public byte getTimeFunction() {
		return timeFunction;
	}
    public void setTimeFunction(byte timeFunction) {
        this.timeFunction = timeFunction;
    }

    public byte getLogId() {
        return logId;
    }

    public void setLogId(byte mLogId) {
        this.logId = mLogId;
    }

    /**
     * Returns null unless lordVer has both top bits clear, equals LORD_FUNECTGION_ZERO, and
     * timeVer is 1, 2 or 4. For example, (0x00, 0x01) yields a KcLoginPacket, (0x00, 0x02) a plain
     * KcDataPack, and (0x00, 0x03) null with no serial advance.
     */
    public static KcDataPack CreateDataPack(byte lordVer, byte timeVer) {
		KcDataPack resultObj = null;

		if ((lordVer & 0xC0) == 0) {
			switch (lordVer) {
			case LORD_FUNECTGION_ZERO:
				switch (timeVer) {
					case TIME_FUNECTGION_LOGIN:
						resultObj = new KcLoginPacket();
						break;
					case TIME_FUNECTGION_TWO:
					case TIME_FUNECTGION_FOUR:
						resultObj = new KcDataPack();
						break;
				}
				break;
			default:
				break;
			}
		}

		if (resultObj != null) {
			resultObj.setLordFunction(lordVer);
			resultObj.setTimeFunction(timeVer);
			// The short counter wraps from 32767 to -32768.
			SERIAL_ID++;
		}
		return resultObj;
	}


	public String toJSON() {
		return "";
	}

	/**
	 * The header is ver, logId, lord function and time function as single bytes, then SERIAL_ID
	 * and the body length as shorts via KcIOUtil.writeShort, then the body. Socket packets are
	 * RC4-encrypted with Resource.Tcp_key; all others use the platform default charset.
	 */
	public void writePack(OutputStream os) throws IOException {
		String requestStr = toJSON();
		byte[] body = null;
		if (requestStr != null) {
			if(getLogId() == LOG_ID_SOCKET){
				body = KcRc4.encry_RC4_byte(requestStr, Resource.Tcp_key);
			} else {
				body = requestStr.getBytes();
			}
		}
		if (body == null) {
			body = new byte[] {};
		}
		// A body longer than 32767 bytes wraps to a negative length in this cast.
		setLength((short) body.length);

		os.write(ver);
		os.write(logId);
		os.write(getLordFunction());
		os.write(getTimeFunction());
		KcIOUtil.writeShort(os, SERIAL_ID);
		KcIOUtil.writeShort(os, length);
		os.write(body);
		CustomLog.v(TAG, "SerialId = "+ SERIAL_ID);
		CustomLog.v(TAG, "SEND_BODY:"+ requestStr);
	}
	public short getLength() {
		return length;
	}

	public void setLength(short length) {
		this.length = length;
	}
}
