package com.quadalor.base;

/**
 * 联系人过滤项(KcContactItem.mContactFilterItem 的类型)
 */
public class FilterItem {
}
