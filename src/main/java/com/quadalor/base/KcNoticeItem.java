/*
 * Holds one notice as public fields, with the strings starting empty so readers need no null
 * checks and messagetype starting as "0", unread.
 */
package com.quadalor.base;

/**
 * 通知消息; messagetype "0" 未读, "1" 已读
 */
public class KcNoticeItem {
	public int notice_id;
	public String messageid = "";
	public String messagebody = "";
	public String messagetype = "0";
	public String messagetitle = "";
	public String messagelink = "";
	public String messagebuttontext = "";
	public String messagelinktype = "";
}
