/*
 * Treats a number as international when it is 00, a nonzero digit, then four or more digits; for
 * example, 0086138 matches.
 */
package com.quadalor.base;

/**
 * 号码归属判断
 */
public class KcLocalNameFinder {
	/** 是否国际号码(以 00 开头的国际长途) */
	public static boolean isITT(String number) {
		return number != null && number.matches("^00[1-9][0-9]{4,}$");
	}
}
