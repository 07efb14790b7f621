/*
 * Callback contract that lets a caller choose the replacement text for each regex match.
 */
package io.maple.framework.core.utils;

import java.util.regex.Matcher;

public interface ReplaceCallBack {

	/**
	 * 回调函数,对字符进行替换时的自定义行为
	 */	
	public String replace(String text,int index,Matcher matcher);
}
