/*
 * The same chained multi-append wrapper as StringBufferEx, but built on StringBuilder; toString
 * returns the accumulated text.
 */
package io.maple.framework.core.data;

public class StringBuilderEx {
    private StringBuilder source = new StringBuilder();

    public StringBuilderEx append(String... appends){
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
