/*
 * Groups call records for one number in a list kept in descending timestamp order; the first
 * record is supplied by the constructor.
 */
package com.quadalor.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一号码的通话记录, 最新的在前
 */
public class KcCallLogListItem {
	private final List<KcCallLogItem> childs = new ArrayList<KcCallLogItem>();

	public KcCallLogListItem(KcCallLogItem item) {
		childs.add(item);
	}

	/** 加入一条记录, 保持最新的在前 */
	public void addChild(KcCallLogItem item) {
		int i = 0;
		// For example, adding 200 to [300, 100] inserts at index 1. A record with a timestamp
		// equal to an existing one goes before it, since the loop stops once a timestamp is not
		// greater.
		while (i < childs.size() && childs.get(i).calltimestamp > item.calltimestamp) {
			i++;
		}
		childs.add(i, item);
	}

	public KcCallLogItem getFirst() {
		return childs.isEmpty() ? null : childs.get(0);
	}

	public List<KcCallLogItem> getChilds() {
		// Returns the live list, so outside changes bypass the ordering kept by addChild.
		return childs;
	}

	/** 号码归属地, 暂无归属地数据时为空 */
	public String getLocalName() {
		return "";
	}
}
