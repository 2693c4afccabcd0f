/*
 * Replacement for javabase64 (it.sauronsoftware.base64.Base64), which no registry serves:
 * the one member the app calls, handed on to the JDK's Base64 (UTF-8 text).
 */
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
	public static String encode(String text) {
		return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
