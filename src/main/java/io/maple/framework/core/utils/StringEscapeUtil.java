/*
 * Extends Commons Text escaping with an HTML4 escaper built from a fixed basic map of three
 * entries plus the ISO-8859-1 and HTML 4.0 extended entity tables.
 */
package io.maple.framework.core.utils;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.translate.AggregateTranslator;
import org.apache.commons.text.translate.CharSequenceTranslator;
import org.apache.commons.text.translate.EntityArrays;
import org.apache.commons.text.translate.LookupTranslator;

public class StringEscapeUtil extends StringEscapeUtils {

    public static final Map<CharSequence,CharSequence> FRAMEWORK_BASIC_ESCAPE;


    static {
        final Map<CharSequence, CharSequence> initialMap = Maps.newHashMap();
        initialMap.put("&", "&amp;");
        initialMap.put("<", "&lt;");
        initialMap.put(">", "&gt;");
        // Made read-only so the shared map behind the translator cannot be changed after class
        // loading.
        FRAMEWORK_BASIC_ESCAPE = Collections.unmodifiableMap(initialMap);
    }
    /**
     * HTML4实体转义,基本转义之外再加上ISO8859_1与HTML40扩展实体。
     *  基本:
     *  <ul>
     *  <li>&amp;amp;  - ampersand (&amp;)</li>
     *  <li>&amp;lt;   - 小于号(&lt;)</li>
     *  <li>&amp;gt;   - 大于(&gt;)</li>
     * </ul>
     */
    public static final CharSequenceTranslator ESCAPE_FRAMEWORK_HTML4 =
            new AggregateTranslator(
                    new LookupTranslator(FRAMEWORK_BASIC_ESCAPE),
                    new LookupTranslator(EntityArrays.ISO8859_1_ESCAPE),
                    new LookupTranslator(EntityArrays.HTML40_EXTENDED_ESCAPE)
            );

    /**
     * At each position the aggregate tries its translators in order and uses the first that
     * matches, so "a<é" becomes "a&lt;&eacute;". Double quotes are in none of the three tables and
     * pass through unchanged, and null input gives null.
     */
    public static final String escapeFrameworkHtml4(final String input) {
        return ESCAPE_FRAMEWORK_HTML4.translate(input);
    }

}
