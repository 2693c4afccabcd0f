package com.melrilio.oem;

/**
 * 拨号键盘数字对应的字母, 下标 = 数字 - '2'
 */
public class KcSearchSql {
	public static final String[] array = { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
}
