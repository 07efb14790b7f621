/*
 * Expands {…} placeholders in upload path templates into date parts, the current millisecond
 * timestamp, random digits or the file name, and normalizes slashes. parse takes one Date at the
 * start, so every date placeholder in a template agrees.
 */
package io.maple.framework.core.ueditor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 上传路径格式解析
 *
 */
public class PathFormat {

    /**
     * Group 1 is the text between the braces; braces do not nest.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{([^}]+)\\}");

    /**
     * 替换路径中的变量：{yyyy} {yy} {mm} {dd} {hh} {ii} {ss} {time} {rand:n} {filename}
     */
    public static String parse(String input, String filename) {
        Date now = new Date();
        Matcher matcher = VARIABLE.matcher(input);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String name = matcher.group(1);
            String value;
            if (name.startsWith("rand:")) {
                // "{rand:6}" gives six random digits; a non-numeric count throws
                // NumberFormatException.
                value = RandomStringUtils.randomNumeric(Integer.parseInt(name.substring(5)));
            } else if ("filename".equals(name)) {
                value = filename;
            } else if ("time".equals(name)) {
                value = String.valueOf(now.getTime());
            } else {
                value = dateValue(name, now);
            }
            // quoteReplacement keeps a "$" or "\" in a file name from being read as a group
            // reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * 统一为正斜杠并去掉重复的斜杠
     */
    public static String format(String input) {
        // "a\b//c" becomes "a/b//c" and then "a/b/c".
        return input.replace("\\", "/").replaceAll("/{2,}", "/");
    }

    private static String dateValue(String name, Date date) {
        switch (name) {
            case "yyyy":
                return new SimpleDateFormat("yyyy").format(date);
            case "yy":
                return new SimpleDateFormat("yy").format(date);
            // Here "mm" is the month, so it maps to "MM"; minutes come from "ii" below.
            case "mm":
                return new SimpleDateFormat("MM").format(date);
            case "dd":
                return new SimpleDateFormat("dd").format(date);
            case "hh":
                // "HH" is the 24-hour clock, so 3 pm gives "15".
                return new SimpleDateFormat("HH").format(date);
            case "ii":
                return new SimpleDateFormat("mm").format(date);
            case "ss":
                return new SimpleDateFormat("ss").format(date);
            default:
                // Unknown names are kept, so "{foo}" stays "{foo}".
                return "{" + name + "}";
        }
    }
}
