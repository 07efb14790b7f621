package io.maple.framework.core.utils;

import java.util.regex.Matcher;

/**
 * 字符替换回调的抽象实现,子类实现doReplace定义替换行为
 *
 */
public abstract class AbstractReplaceCallBack implements ReplaceCallBack {

	@Override
	public String replace(String text, int index, Matcher matcher) {
		return doReplace(text, index, matcher);
	}

	/**
	 * 对匹配到的字符进行替换
	 * 
	 * @param text 匹配到的字符
	 * @param index 匹配的序号,从0开始
	 * @param matcher 当前的匹配器
	 * @return 替换后的字符
	 */
	public abstract String doReplace(String text, int index, Matcher matcher);
}
