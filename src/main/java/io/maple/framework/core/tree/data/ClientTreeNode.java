/*
 * Holds one tree node's fields for the client side: id, value, display text, name, parent id,
 * child count, an optional title and an extra map. Every constructor funnels into the
 * five-argument one, which converts a string child count through Converter.toLong and never leaves
 * extra null. The constructors set text but not name; setText copies the text into name, and
 * getTitle falls back to name, so the title resolves to the text only after setText or setName has
 * run.
 */
package io.maple.framework.core.tree.data;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Converter;

/**
 * 客户端树节点字段
 */
public class ClientTreeNode {
    /**
     * 节点ID
     */
    private String id;
    /**
     * 节点值
     */
    private String value = "";
    /**
     * 节点名字
     */
    private String text;
    /**
     * 节点名字
     */
    private String name;
    /**
     * 父节点的索引标识
     */
    private String parentId;

    /**
     * 子级树个数
     */
    private long childrenCount;
    /**
     * Optional display title; while it stays null, getTitle returns name instead.
     */
    private String title;

    /**
     * 拓展的数据
     */
    private MapEx<String, ?> extra = new MapEx<>();

    public ClientTreeNode() {
    }

    public ClientTreeNode(String id, String text, long childrenCount, String icon, MapEx<String, ?> extra) {
        this.id = id;
        this.text = text;
        this.childrenCount = childrenCount;
        // A null extra map is replaced by an empty one here, though setExtra stores whatever it is
        // given, null included.
        this.extra = extra == null ? new MapEx<>() : extra;
    }

    public ClientTreeNode(String id, String text, String childrenCount, String icon, MapEx<String, ?> extra) {
        // A string child count passes through Converter.toLong before the long-based constructor
        // runs.
        this(id, text, Converter.toLong(childrenCount), icon, extra);
    }


    public ClientTreeNode(String id, String text, long childrenCount) {
        this(id, text, childrenCount, null, null);
    }

    public ClientTreeNode(String id, String text, String childrenCount) {
        this(id, text, Converter.toLong(childrenCount), null, null);
    }

    public ClientTreeNode(String id, String text, long childrenCount, MapEx<String, ?> extra) {
        this(id, text, childrenCount, null, extra);
    }

    public ClientTreeNode(String id, String text, String childrenCount, MapEx<String, ?> extra) {
        this(id, text, Converter.toLong(childrenCount), null, extra);
    }

    public ClientTreeNode(String id, String text, long childrenCount, String icon) {
        this(id, text, childrenCount, icon, null);
    }

    public ClientTreeNode(String id, String text, String childrenCount, String icon) {
        this(id, text, Converter.toLong(childrenCount), icon, null);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Keeps name in step with text; calling setName afterwards lets the two differ.
        this.text = text;
        this.name = text;
    }

    public MapEx<String, ?> getExtra() {
        return extra;
    }

    public void setExtra(MapEx<String, ?> extra) {
        this.extra = extra;
    }



    public void setChildrenCount(long childrenCount) {
        this.childrenCount = childrenCount;
    }

    public long getChildrenCount() {
        return childrenCount;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        if (title == null) {
            return name;
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
