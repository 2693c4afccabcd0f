package com.quadalor.base;

/**
 * 一条通话记录
 */
public class KcCallLogItem {
	public String callName = "";
	public String callNumber = "";
	/** 通话时间(毫秒) */
	public long calltimestamp;
	public String calltimelength = "";
	/** "1" 来电, "2" 去电, "3" 未接 */
	public String ctype = "2";
	/** 0 直拨, 其它为回拨 */
	public int directCall;
	public String callmoney = "";
}
