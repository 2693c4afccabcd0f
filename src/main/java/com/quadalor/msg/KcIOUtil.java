/*
 * Writes a short as two bytes, high byte first; for example, 0x1234 gives 0x12 and then 0x34.
 */
package com.quadalor.msg;

import java.io.IOException;
import java.io.OutputStream;

public class KcIOUtil {
	/** 两字节, 高位在前 */
	public static void writeShort(OutputStream out, short value) throws IOException {
		out.write((value >> 8) & 0xff);
		out.write(value & 0xff);
	}
}
