package io.maple.framework.core.cache.dict;

/**
 * 常数类
 *
 */
public abstract class Constants {
	/** dict row value field name **/
	public final static String DICT_ROW_VALUE_FIELD_NAME = "VAL";

	/** dict row text field name **/
	public final static String DICT_ROW_TEXT_FIELD_NAME = "TXT";
}
