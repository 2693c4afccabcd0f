/*
 * Filters contacts by a keyword and orders the matches by kind of match. Each contact is checked
 * against a fixed chain of conditions, and the first one that holds sets its rank mIndex and, for
 * some ranks, its match position mMatchIndex; these fields are written on the caller's items. The
 * matches are then bubble-sorted by rank, and a second pass orders ranks 1 and 2 by match position
 * and rank 5 by first letter.
 */
package com.melrilio.oem.recommend;

import com.quadalor.base.KcContactItem;

import java.util.ArrayList;

public class KcSearchEngine {

    /**
     * 按关键字匹配联系人，并按匹配类型排序
     */
    public static ArrayList<KcContactItem> searchItems(
            ArrayList<KcContactItem> list, String keyword) {

    	// All spaces are removed, so "1 2" searches for "12"; a null keyword throws here.
    	keyword = keyword.replace(" ", "");
        ArrayList<KcContactItem> tmplist = new ArrayList<KcContactItem>();

        // With an empty keyword every name contains it, so every contact is returned with rank 0.
        for (KcContactItem tmpContactItem : list) {
            // An item already in the result, by equals, is never added again.
            if (tmpContactItem.mContactFirstUpperToNumber.equals(keyword)
                    && tmplist.contains(tmpContactItem) == false) {
                // Ranks used: 0 for an exact digit-code match or a name containing the keyword, 1
                // initials, 2 full pinyin, 3 digit-code substring, 4 pinyin digits, 5 phone
                // number.
                tmpContactItem.mIndex = 0;
                tmplist.add(tmpContactItem);

            } else if (tmpContactItem.mContactName.contains(keyword)
                    && tmplist.contains(tmpContactItem) == false) {
            	tmpContactItem.mIndex = 0;
                tmplist.add(tmpContactItem);

            } else if (tmpContactItem.mContactFirstUpperToNumber.contains(keyword)
                    && tmplist.contains(tmpContactItem) == false) {
                tmpContactItem.mIndex = 3;
                tmpContactItem.mMatchIndex = tmpContactItem.mContactFirstUpperToNumber
                        .indexOf(keyword);
                tmplist.add(tmpContactItem);
            } else if (tmpContactItem.mContactPYToNumber.contains(keyword)
                    && tmplist.contains(tmpContactItem) == false) {
                // Rank 4 only when the keyword's first character also occurs in the initials'
                // digit code: code "26" with keyword "64" qualifies, code "23" does not, and since
                // this branch was taken the later checks are skipped and the contact is left out.
                for (char c : tmpContactItem.mContactFirstUpperToNumber.toCharArray()) {
                	if (c == keyword.toCharArray()[0] && tmplist.contains(tmpContactItem) == false) {
                        tmpContactItem.mIndex = 4;
                        tmpContactItem.mMatchIndex = tmpContactItem.mContactPYToNumber
                                .indexOf(keyword);
                        tmplist.add(tmpContactItem);
                	}
                }
                
            } else if (tmpContactItem.mContactFirstUpper.toLowerCase().contains(keyword.toLowerCase())
                    && tmplist.contains(tmpContactItem) == false) {
            	tmpContactItem.mIndex = 1;
				tmpContactItem.mMatchIndex = tmpContactItem.mContactFirstUpper.toLowerCase().indexOf(keyword.toLowerCase());
				tmplist.add(tmpContactItem);
			} else if (tmpContactItem.mContactPY.toLowerCase().contains(keyword.toLowerCase())
					&& tmplist.contains(tmpContactItem) == false) {
				tmpContactItem.mIndex = 2;
				tmpContactItem.mMatchIndex = tmpContactItem.mContactPY.toLowerCase().indexOf(keyword.toLowerCase());
				tmplist.add(tmpContactItem);
			} else if (tmpContactItem.mContactPhoneNumber.contains(keyword)
					&& tmplist.contains(tmpContactItem) == false) {
				tmpContactItem.mIndex = 5;
				tmplist.add(tmpContactItem);
				
			}
        }
        
        //冒泡排序法将匹配Index从小到大排序
        for (int i=0; i<tmplist.size(); i++) {
        	for (int j=0; j<tmplist.size()-i-1; j++) {
        		if (tmplist.get(j).mIndex > tmplist.get(j+1).mIndex) {
        			KcContactItem tmp = tmplist.get(j + 1);
        			tmplist.set(j + 1, tmplist.get(j));
        			tmplist.set(j, tmp);
        		}
        	}
        }
        
        //冒泡排序法将相同匹配Index按匹配位置matchIndex从小到大排序
        for (int i=0; i<tmplist.size(); i++) {
        	for (int j=0; j<tmplist.size()-i-1; j++) {
        		if (tmplist.get(j).mIndex == 1 && tmplist.get(j+1).mIndex == 1
        				&& tmplist.get(j).mMatchIndex > tmplist.get(j + 1).mMatchIndex) {
        			KcContactItem tmp = tmplist.get(j + 1);
        			tmplist.set(j + 1, tmplist.get(j));
        			tmplist.set(j, tmp);
        		}         		
        		if (tmplist.get(j).mIndex == 2 && tmplist.get(j+1).mIndex == 2
        				&& tmplist.get(j).mMatchIndex > tmplist.get(j + 1).mMatchIndex) {
        			KcContactItem tmp = tmplist.get(j + 1);
        			tmplist.set(j + 1, tmplist.get(j));
        			tmplist.set(j, tmp);
        		}          
        		if (tmplist.get(j).mIndex == 5 && tmplist.get(j+1).mIndex == 5) {
        			// Phone-number matches are ordered by first letter, ignoring case.
        			if(tmplist.get(j).mContactFirstLetter.compareToIgnoreCase(tmplist.get(j + 1).mContactFirstLetter) > 0){
        				 KcContactItem tmpContactItem = tmplist.get(j + 1);
        				 tmplist.set(j + 1, tmplist.get(j));
        				 tmplist.set(j, tmpContactItem);
        			}
        		}
        	}
        }

        // A new list, but its items are the caller's own objects with mIndex and mMatchIndex
        // rewritten.
        return tmplist;
    }
}
