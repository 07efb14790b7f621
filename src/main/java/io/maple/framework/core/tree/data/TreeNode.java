/*
 * Base for nested-set tree entities. Subclasses supply the parent id, the lft/rgt values and the
 * root test. This class derives the descendant count from those values and adds unmapped display
 * fields.
 */
package io.maple.framework.core.tree.data;

import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;

/**
 * 左右值(lft/rgt)树节点。本类不做映射，子类映射自己的字段；
 * title、name、icon、level、extra只在内存中使用，子类可覆盖title、level为映射字段
 */
public abstract class TreeNode<T> extends Entity<T> {

	private static final long serialVersionUID = -3367826301914717384L;

	private String title;

	private String name;

	private String icon;

	private long level;

	/**
	 * 拓展的数据
	 */
	private MapEx<String, ?> extra;

	public abstract T getParentId();

	public abstract void setParentId(T parentId);

	public abstract long getLft();

	public abstract void setLft(long lft);

	public abstract long getRgt();

	public abstract void setRgt(long rgt);

	public abstract boolean isRoot();

	/**
	 * 子孙节点个数，由左右值得出
	 */
	public long getChildrenCount() {
		// Each node spans two numbers, and its descendants sit between them. With lft 1 and rgt 10
		// this gives (10-1-1)/2 = 4; a leaf with lft 3 and rgt 4 gives 0.
		return (getRgt() - getLft() - 1) / 2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public MapEx<String, ?> getExtra() {
		return extra;
	}

	public void setExtra(MapEx<String, ?> extra) {
		this.extra = extra;
	}
}
