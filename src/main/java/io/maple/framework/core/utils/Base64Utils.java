/*
 * Wraps the Hutool Base64 codec. encode returns a single-line string. decode first pads the input
 * with '=' to a multiple of four characters; if anything throws, it logs the error and returns
 * null.
 */
package io.maple.framework.core.utils;

import cn.hutool.core.codec.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Base64Utils {
    private static final Logger log = LoggerFactory.getLogger(Base64Utils.class);

    public static String encode(byte[] dataToEncode) {
        return Base64.encode(dataToEncode).replaceAll(System.getProperty("line.separator"), "");
    }

    public static byte[] decode(String encodedData) {
        try {
            encodedData = fixEncodedData(encodedData);
            return Base64.decode(encodedData);
        } catch (Exception ex) {
            log.error("Base64 decode failed", ex);
            return null;
        }
    }

    /**
     * Example: "YWI" has length 3 and remainder 3, so one "=" is appended, giving "YWI=". A length
     * already divisible by four is returned unchanged.
     */
    public static String fixEncodedData(String encodedData) {
        int length = encodedData.length();
        int remainder = length % 4;
        if (remainder > 0) {
            encodedData += StringUtil.repeat("=", 4 - remainder);
        }
        return encodedData;
    }
}
