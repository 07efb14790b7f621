/*
 * Sorts a list in place by a named JavaBean property. The property is read through its getter by
 * reflection and values are compared in natural order. Null values, missing properties and getter
 * failures all compare as null.
 */
package io.maple.framework.core.utils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ListUtil {
	private static Logger logger = LoggerFactory.getLogger(ListUtil.class);

	/**
	 * 按list元素的property属性排序,ascSort为true(默认)时升序否则降序
	 */
	public static <T> List<T> sortByProperty(List<T> list, String property , boolean... ascSort) {
		// Null or empty lists are returned untouched; otherwise the same list instance is sorted
		// and returned, not a copy.
		if(list!=null&&list.size()!=0){
			boolean isAsc = ascSort.length>0?ascSort[0]:true;
			// Collections.sort is stable, so equal or both-null values keep their relative order;
			// with a null property name every value is null and the order is unchanged.
			Collections.sort(list,new PropertyComparator(property,isAsc));
			return list;
		}
		return list;
	}


	static class PropertyComparator<T> implements Comparator<T> {
		private String property;
		private boolean ascSort;
		/**
		 * Looked up on the first comparison from that element's class and reused for every later
		 * element, so all elements need a compatible getter.
		 */
		private Method propertyReadMethod;

		public PropertyComparator(String property, boolean ascSort) {
			this.property = property;
			this.ascSort = ascSort;
		}

		@Override
		public int compare(T o1, T o2) {
			// Values must be mutually Comparable; for example, ages 30, null and 25 sort ascending
			// as null, 25, 30.
			Comparable<Object> v1 = getFieldValue(o1, property);
			Comparable<Object> v2 = getFieldValue(o2, property);
			// Null values sort first in ascending order and last in descending order.
			Comparator<Comparable<Object>> comparator = Comparator.nullsFirst(Comparator.naturalOrder());
			if (ascSort)
				return comparator.compare(v1, v2);
			else
				return comparator.compare(v2, v1);
		}

		private Comparable<Object> getFieldValue(T o, String field) {
			Comparable<Object> result = null;
			if (field == null) {
				return result;
			}
			try {
				if (propertyReadMethod == null) {
					BeanInfo beanInfo = Introspector.getBeanInfo(o.getClass());
					PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
					PropertyDescriptor currentFieldPropertyDescriptor = null;
					for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
						if (field.equals(propertyDescriptor.getName())) {
							currentFieldPropertyDescriptor = propertyDescriptor;
							break;
						}
					}
					// When the property is missing the cache stays empty, so the lookup and the
					// error log repeat on every comparison.
					if (currentFieldPropertyDescriptor == null) {
						logger.error("对象中没有属性'{}'", field);
						return result;
					}
					propertyReadMethod = currentFieldPropertyDescriptor.getReadMethod();
				}
				// An exception from the getter, or a property with no read method, is caught and
				// logged, leaving the value null.
				result = (Comparable<Object>) propertyReadMethod.invoke(o);
			} catch (Exception e) {
				logger.error("获取属性值失败", e);
			}
			return result;
		}
	}

}
