/*
 * Turns strings into numbers, booleans, dates or boxed values, returning zero instead of throwing
 * when parsing fails. It also packs int and short values into byte arrays in a fixed byte order.
 * stringToOther picks the parser from the target class and relies on the to* methods and on
 * Utils.parseDate.
 */
package io.maple.framework.core.utils;

import cn.hutool.core.util.StrUtil;

import io.maple.framework.constants.ApplicationConstants;

import java.util.Date;

/**
 * 数据类型转化
 */
public abstract class Converter {

    /**
     * Null, blank and out-of-range input all end in the catch and give 0, so a real 0 cannot be
     * told apart from a failure. The other numeric parsers follow the same rule.
     */
    public static int toInt(String val) {
        try {
            return Integer.parseInt(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Example: "40000" is outside the short range, so parseShort throws and 0 is returned.
     */
    public static short toShort(String val) {
        try {
            return Short.parseShort(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String val) {
        try {
            return Long.parseLong(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Parses val.toString(), so a Long, an Integer or a numeric string all work. A null val throws
     * inside the try and gives 0.
     */
    public static long toLong(Object val) {
        try {
            return Long.parseLong(val.toString());
        } catch (Exception e) {
            return 0;
        }
    }


    public static float toFloat(String val) {
        try {
            return Float.parseFloat(val);
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Checks Y/N and then the success/fail constants, ignoring case, and otherwise falls back to
     * an integer test. For example, "3" gives true, while "0", "-1" and "abc" give false.
     */
    public static boolean toBoolean(String val) {

        if ("Y".equalsIgnoreCase(val)) {
            return true;
        } else if ("N".equalsIgnoreCase(val)) {
            return false;
        } else if (ApplicationConstants.STRING_SUCCESS.equalsIgnoreCase(val)) {
            return true;
        } else if (ApplicationConstants.STRING_FAIL.equalsIgnoreCase(val)) {
            return false;
        }
        return toInt(val) > 0;
    }

    /**
     * For the numeric types, blank input gives null so that unset values stay unset. Primitive
     * boolean gets false for blank input through toBoolean. Any type not listed returns the string
     * itself.
     */
    public static Object stringToOther(Class type, String val) {
        if (int.class.equals(type) || Integer.class.equals(type)) {
            return StrUtil.isBlank(val) ? null : new Integer(toInt(val));
        } else if (boolean.class.equals(type)) {
            return new Boolean(toBoolean(val));
        } else if (long.class.equals(type) || Long.class.equals(type)) {
            return StrUtil.isBlank(val) ? null : new Long(toLong(val));
        } else if (short.class.equals(type) || Short.class.equals(type)) {
            return StrUtil.isBlank(val) ? null : new Short(toShort(val));
        } else if (float.class.equals(type) || Float.class.equals(type)) {
            return StrUtil.isBlank(val) ? null : new Float(toFloat(val));
        } else if (double.class.equals(type) || Double.class.equals(type)) {
            return StrUtil.isBlank(val) ? null : new Double(toDouble(val));
        } else if (Date.class.equals(type)) {
            return Utils.parseDate(val);
        } else {
            return val;
        }

    }

    /**
     * Writes the lowest byte first: the bits at offset i*8 go to index i, so 0x01020304 becomes
     * {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToNetBytes(int n) {
        byte[] bytes = new byte[4];
        int offset = 0;
        for (int i = 3; i >= 0; --i) {
            offset = i * 8;
            bytes[i] = (byte) ((n >>> offset) & 0xFF);
        }
        return bytes;
    }

    /**
     * Writes the highest byte first, so 0x01020304 becomes {0x01, 0x02, 0x03, 0x04}.
     */
    public static byte[] intToBytes(int n) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; ++i) {
            int offset = (3 - i) * 8;
            bytes[i] = (byte) ((n >>> offset) & 0xFF);
        }
        return bytes;
    }


    /**
     * Writes the high byte first: (short) 0x1234 gives {0x12, 0x34}.
     */
    public static byte[] shortToByteArray(short n) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) ((n >>> 8) & 0xFF);
        bytes[1] = (byte) (n & 0xFF);
        return bytes;
    }

}
