/*
 * Parses a comma-separated property list with bracketed nesting into a tree of PropertyItem
 * objects in one left-to-right pass. next and more move a cursor over the source and return the
 * NUL character once it runs out, and parse treats that as the final separator. parse keeps the
 * current parent and a stack of outer parents, so each bracket level adds children to the name
 * written just before its '['. The cursor is never reset, so a second parse call on the same
 * instance returns an empty list.
 */
package io.maple.framework.core.data;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Stack;

/**
 * 属性解析器，负责解析类似 aa,bb[cc,dd,ee["id",hh],ff,gg] 型结构的解析
 */
public class PropertyParser {
    /**
     * 原始字符串
     */
    private String source;
    private int pos = 0;
    private int length = 0;

    /**
     * 构造解析器
     * @param source 原始字符串
     */
    public PropertyParser(String source){
        this.source = source;
        length = source.length();
    }

    private char next(){
        if (this.more()){
            char ch = source.charAt(pos);
            pos++;
            return ch;
        }

        // The NUL sentinel also means a NUL character inside the source ends parsing at that
        // point.
        return '\0';
    }

    private boolean more(){
        return pos < length;
    }

    public List parse(){
        StringBuffer prop = new StringBuffer();
        boolean completed = false;
        Stack parents = new Stack();
        PropertyItem parentItem = null;
        int depth = 0;
        List result = Lists.newArrayList();
        do{
            char ch = this.next();
            switch(ch){
                case ',':
                case '\0':{
                    // Empty tokens are skipped: "a,,b" gives a and b, and the comma after "x[y]"
                    // adds nothing.
                    if (prop.toString().length() > 0){
                        PropertyItem item = new PropertyItem(prop.toString());
                        if (depth == 0){
                            result.add(item);
                        }
                        else{
                            parentItem.add(item);
                        }
                    }
                    prop = new StringBuffer();
                    if (ch == '\0'){
                        completed = true;
                    }
                }break;
                case '[':{
                    // The name before '[' becomes the new parent: for "bb[cc,dd]", bb is added at
                    // the current level and cc and dd become its children.
                    PropertyItem item = new PropertyItem(prop.toString());
                    //如果是子集，则加入
                    if (depth > 0){
                        parentItem.add(item);
                    }
                    else{
                        result.add(item);
                    }
                    // At depth 0 the pushed parent is null, so popping back out restores a null
                    // parent for the top level.
                    parents.push(parentItem);
                    parentItem = item;
                    prop = new StringBuffer();
                    depth++;
                    break;
                }
                case ']':{
                    if (prop.toString().length() > 0){
                        PropertyItem item = new PropertyItem(prop.toString());
                        // The last child before ']' has no trailing comma, so it is flushed here;
                        // in "bb[cc,dd]", dd is added at this point.
                        parentItem.add(item);
                    }
                    // Brackets must balance; a ']' with no open '[' pops an empty Stack and throws
                    // EmptyStackException.
                    parentItem = (PropertyItem)parents.pop();
                    depth--;

                    prop = new StringBuffer();
                    break;
                }
                default:{
                    // Every other character, including spaces and quotes, joins the current name,
                    // so "id" keeps its quotes.
                    prop.append(ch);
                    break;
                }
            }

            if (completed){
                break;
            }
        }
        while(true);

        return result;
    }
}
