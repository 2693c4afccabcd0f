/*
 * Implements the RC4 stream cipher over UTF-8 text with a UTF-8 text key. Encrypting and
 * decrypting are the same keystream XOR, so decry_RC4 with the same key undoes encry_RC4_byte. The
 * string forms carry ciphertext as lowercase hex, two digits per byte, and a null data or key
 * gives null.
 */
package com.quadalor.base;

import java.io.UnsupportedEncodingException;

/**
 * RC4 加解密; 字符串形式的密文为十六进制
 */
public class KcRc4 {
	private static byte[] rc4(byte[] data, String key) {
		byte[] k;
		try {
			k = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			k = key.getBytes();
		}
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		// Key scheduling: the key bytes repeat over the 256 positions, so a 3-byte key supplies
		// bytes 0, 1, 2, 0, 1 and so on, while j accumulates modulo 256.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		// The keystream starts again from the freshly scheduled state on every call, so each
		// message is handled on its own and the output is as long as the input.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xff;
			j = (j + s[i]) & 0xff;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
		}
		return out;
	}

	public static byte[] encry_RC4_byte(String data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			return rc4(data.getBytes("UTF-8"), key);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String encry_RC4_string(String data, String key) {
		byte[] b = encry_RC4_byte(data, key);
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	public static String decry_RC4(byte[] data, String key) {
		if (data == null || key == null) {
			return null;
		}
		try {
			return new String(rc4(data, key), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String decry_RC4(String data, String key) {
		// An odd-length string cannot be whole bytes, so it gives null; a pair that is not hex
		// makes parseInt throw NumberFormatException, which this method does not catch.
		if (data == null || key == null || data.length() % 2 != 0) {
			return null;
		}
		byte[] b = new byte[data.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Values from 128 to 255 wrap to negative bytes through the cast; for example, "ff"
			// parses to 255 and is stored as -1, the same bit pattern rc4 works on.
			b[i] = (byte) Integer.parseInt(data.substring(i * 2, i * 2 + 2), 16);
		}
		return decry_RC4(b, key);
	}
}
