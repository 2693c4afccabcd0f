/*
 * Mutable holder for one contact entry and its search and match state, with public fields that
 * callers read and write directly.
 */
package com.quadalor.base;

import java.util.ArrayList;

public class KcContactItem {
	public boolean isSelect;
    public String mContactId ;
    public String mContactName ;
    public String mContactPhoneNumber ;
    public String mContactStreet ;
    public String mContactFirstLetter;
    public String mContactType ;
    public String mContactBelongTo ;
    public String mContactIsYxUser;
    public String mSign ;
    public int isShow;
    public int mMatchIndex;
    public int mIndex;
    public String mInput;
    public String mContactFirstUpper;
    public String mContactFirstUpperToNumber; // 手机字母数字
    public String mContactPY; 
    public String mContactPYToNumber; 
    public FilterItem mContactFilterItem; 
    public ArrayList<String> phoneNumList;
    public ArrayList<String> localNameList;
    
    /**
     * Every String field starts as an empty string rather than null, both lists start empty and
     * mContactFilterItem starts null. isSelect starts false and isShow 0, while mMatchIndex and
     * mIndex start at 40 and 5.
     */
    public KcContactItem(){
    	isSelect = false;
        mContactId = "";
        mContactName = "";
        mContactPhoneNumber = "";
        mContactStreet = "";
        mContactFirstLetter = "";
        mContactType = "";
        mContactBelongTo = "";
        mContactIsYxUser = "";
        mSign = "";
        isShow = 0;
        mMatchIndex = 40;
        mIndex = 5;
        mInput = "";
        mContactFirstUpper = "";
    	mContactFirstUpperToNumber = "";
        mContactPY = "";
    	mContactPYToNumber = "";
    	mContactFilterItem = null;
    	phoneNumList = new ArrayList<String>();
        localNameList = new ArrayList<String>();
    }
}
