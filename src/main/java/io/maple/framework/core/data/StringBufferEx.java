/*
 * Wraps a StringBuffer so several strings can be appended in one chained call; toString returns
 * the accumulated text.
 */
package io.maple.framework.core.data;

public class StringBufferEx {
    private StringBuffer source = new StringBuffer();

    public StringBufferEx append(String... appends){
        for(String append : appends){
            source.append(append);
        }

        return this;
    }

    @Override
    public String toString(){
        return source.toString();
    }
}
