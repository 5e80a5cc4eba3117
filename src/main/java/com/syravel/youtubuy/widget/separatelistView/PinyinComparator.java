/*
 * Sorts strings by their pinyin forms from PinyinUtils.getPingYin, compared lexicographically;
 * both arguments are cast to String, so any other type throws ClassCastException.
 */
package com.syravel.youtubuy.widget.separatelistView;

import java.util.Comparator;

/**
 * 
 * 类名 : PinyinComparator.java <br/>
 * 
 * 功能 : 汉字转拼音比较器.<br/>   
 */  
public class PinyinComparator implements Comparator {  

	@Override  
	public int compare(Object o1, Object o2) {  
		String str1 = PinyinUtils.getPingYin((String)o1);  
		String str2 = PinyinUtils.getPingYin((String)o2);  
		return str1.compareTo(str2);
	}  
}
