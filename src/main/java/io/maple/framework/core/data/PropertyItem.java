/*
 * Named node of a property tree. add appends a child and creates the raw child list on first use,
 * so getItems returns null until something has been added.
 */
package io.maple.framework.core.data;

import java.util.ArrayList;
import java.util.List;

/**
 * PropertyParser解析出的属性项，items为其子属性(无子属性时为null)
 */
public class PropertyItem {

	private String name;

	private List items;

	public PropertyItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List getItems() {
		return items;
	}

	@SuppressWarnings("unchecked")
	public void add(PropertyItem item) {
		if (items == null) {
			items = new ArrayList();
		}
		items.add(item);
	}
}
