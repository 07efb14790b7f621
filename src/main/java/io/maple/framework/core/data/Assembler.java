/*
 * Converts between JavaBeans and maps by reflection over Spring BeanUtils property descriptors.
 * Map-to-bean methods call each matching setter, and the mapToEntity overloads without a property
 * list retry a failed write once after converting the value from its string form. Bean-to-map
 * methods read getters, keep only simple types (in some variants also Entity subtypes), and turn
 * Date values into formatted text. Several of them leave out Hibernate proxies and uninitialised
 * persistent collections. The property-string variants parse a path expression with PropertyParser
 * and either nest maps or flatten them into dotted keys. The only shared state is the static
 * dateFormator.
 */
package io.maple.framework.core.data;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.maple.framework.core.exception.FatalAssemblerException;
import io.maple.framework.core.utils.ClassUtil;
import io.maple.framework.core.utils.Converter;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.FastDateFormat;
import org.hibernate.collection.spi.PersistentCollection;
import org.hibernate.proxy.HibernateProxy;
import org.springframework.beans.BeanUtils;

/**
 * <p>
 * 实体对象和Map的转换类.
 * </p>
 * <p>
 * 能将Map中的属性值转换成实体对象的属性值；<br>
 * 能将实体对象的属性转换成Map类型对象；
 * </p>
 */
public abstract class Assembler {

	/** Date对象转化成字符串时使用的日期格式对象（线程安全，可供多个请求线程共用） */
	protected static FastDateFormat dateFormator = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * Calls the setter with the map value as given. On any failure it converts value.toString()
	 * (or null) to the property type through Converter.stringToOther and tries once more, throwing
	 * FatalAssemblerException if that also fails. For example, the string "42" for an Integer
	 * property fails the first call and succeeds after conversion. A property without a setter is
	 * skipped silently.
	 */
	private static void copyMapValueToEntity(Object value, PropertyDescriptor propertyDescriptor, Object entity) {
		Method writeMethod = propertyDescriptor.getWriteMethod();
		if (writeMethod == null) {
			return;
		}
		try {
			writeMethod.invoke(entity, new Object[] { value });
		} catch (Throwable t) {
			// 可能会有map对象中的属性值和实体对象中的属性值数据类型不一致，
			// 这时首先自动转化一下数据类型再尝试给实体对象属性赋值
			value = Converter.stringToOther(propertyDescriptor.getPropertyType(), value == null ? null : value.toString());
			try {
				writeMethod.invoke(entity, new Object[] { value });
			} catch (Throwable e) {
				throw new FatalAssemblerException(
						"Could not copy Map property <" + propertyDescriptor.getName() + "> to " + entity.getClass().getName(), e);
			}
		}
	}	

	/**
	 * Creates the entity through ClassUtil.getNewInstance and fills it with the overload that
	 * takes an instance.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E mapToEntity(Map<?, ?> map, Class<E> entityClass) {
		E entity = (E) ClassUtil.getNewInstance(entityClass);
		return mapToEntity(map, entity);
	}

	/**
	 * <p>
	 * Map集合 转化为 实体对象.
	 * </p>
	 * <p>
	 * 将Map参数值赋给此实体对象。
	 * </p>
	 * 
	 * @param <E>
	 *            泛型参数，指定实体类.
	 * @param map
	 *            Map类型的参数值.
	 * @param entity
	 *            泛型类型实体实例.
	 * @return 泛型类型实体实例.
	 */
	@SuppressWarnings("unchecked")
	public static <E> E mapToEntity(Map<?, ?> map, E entity) {
		Class<E> clazz = (Class<E>) entity.getClass();
		PropertyDescriptor[] properties = BeanUtils.getPropertyDescriptors(clazz);
		// Picks the shorter loop. When the map has at least as many keys as the class has
		// properties, it walks the properties and looks each one up in the map; otherwise it walks
		// the keys and looks up a descriptor per key. With 3 keys and 10 properties, the second
		// loop does 3 lookups instead of 10. Either way, only names present in both are written.
		int propertyCount = properties.length;
		int keyCount = map.keySet().size();
		String propertyName;
		if (keyCount >= propertyCount) {
			for (int i = 0; i < propertyCount; i++) {
				PropertyDescriptor pd = properties[i];
				propertyName = pd.getName();
				if (map.containsKey(propertyName)) {
					copyMapValueToEntity(map.get(propertyName), pd, entity);
				}
			}
		} else {
			Iterator<?> it = map.keySet().iterator();
			while (it.hasNext()) {
				// Keys are cast to String here, so a map with non-String keys fails with
				// ClassCastException whenever it has fewer keys than the class has properties.
				propertyName = (String) it.next();
				PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(clazz, propertyName);
				if (pd != null) {
					copyMapValueToEntity(map.get(propertyName), pd, entity);
				}
			}
		}
		return entity;
	}

	/**
	 * <p>
	 * Map集合 转化为 Obeject 实体对象.
	 * </p>
	 * <p>
	 * 将实体对象的属性名数组传入Map集合类型参数中，过滤掉其它属性，然后将Map集合值传入实体对象中.
	 * </p>
	 * 
	 * @param map
	 *            Map类型的参数值.
	 * @param entity
	 *            实体对象实例化.
	 * @param properties
	 *            属性值数组.
	 * @return 实体对象.
	 */
	public static Object mapToEntity(Map map, Object entity, String[] properties) {
		// Copies only the names listed in properties, each one trimmed, and only when the map
		// holds them. Unlike the two-argument overloads, values reach the setter unconverted, and
		// any failure is fatal. With properties {" name ", "age"} and a map holding only name,
		// just setName is called.
		Class clazz = entity.getClass();

		int len = properties.length;
		String propertyName;
		for (int i = 0; i < len; i++) {
			propertyName = properties[i].trim();
			if (map.containsKey(propertyName)) {
				PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(clazz, propertyName);
				if (pd != null) {
					Method writeMethod = pd.getWriteMethod();
					try {
						writeMethod.invoke(entity, new Object[] { map.get(propertyName) });
					} catch (Throwable t) {
						throw new FatalAssemblerException("Could not copy KitMap properties to " + clazz.getName(), t);
					}
				}
			}
		}
		return entity;
	}

	/**
	 * <p>
	 * Entity 转化为 Map集合.
	 * </p>
	 * 
	 * @param entity
	 *            实体对象.
	 * @param datetimeFormat
	 *            日期值格式化.
	 * @return Map集合.
	 */
	public static Map<String, ?> entity2Map(Object entity, String datetimeFormat) {
		// Returns null for a null entity. The pattern is compiled into a fresh SimpleDateFormat on
		// each call, so an invalid pattern throws IllegalArgumentException before any property is
		// read.
		if (entity == null) {
			return null;
		} else {
			Map<String, Object> map = Maps.newHashMap();
			SimpleDateFormat dtf = new SimpleDateFormat(datetimeFormat);
			PropertyDescriptor pds[] = BeanUtils.getPropertyDescriptors(entity.getClass());
			int len = pds.length;
			for (int i = 0; i < len; i++) {
				PropertyDescriptor pd = pds[i];
				Class<?> propertyType = pd.getPropertyType();
				// Keeps primitives, Long, Double, Short, Float, Integer, String, Date and Entity
				// subtypes. Other types, such as Boolean, BigDecimal, collections and the class
				// property, are skipped, and so are properties whose type is null.
				if (propertyType == null
						|| !(propertyType.isPrimitive() || propertyType.equals(Long.class) || propertyType.equals(Double.class)
								|| propertyType.equals(Short.class) || propertyType.equals(Float.class)
								|| propertyType.equals(Integer.class) || propertyType.equals(String.class)
								|| propertyType.equals(Date.class) || Entity.class.isAssignableFrom(propertyType))) {
					continue;
				}
				Method readMethod = pd.getReadMethod();
				if (readMethod != null) {
					Object value = null;
					try {
						value = readMethod.invoke(entity, (Object[])null);
					} catch (Throwable t) {
						throw new FatalAssemblerException("Could not copy properties to Map from "
								+ entity.getClass().getName(), t);
					}
					// An Entity-typed property holding a Hibernate proxy is left out rather than
					// placed in the map uninitialised.
					if ((value instanceof HibernateProxy)
							|| (value instanceof PersistentCollection && !((PersistentCollection) value).wasInitialized()))
						continue;
					if (propertyType.equals(Date.class)) {
						Date tmpDate = (Date) value;
						map.put(pd.getName(), tmpDate == null ? "" : dtf.format(tmpDate));
					} else {
						map.put(pd.getName(), value);
					}
				}
			}
			return map;
		}
	}

	/**
	 * <p>
	 * 实体对象 转化为 Map集合.
	 * </p>
	 * 
	 * @param entity
	 *            实体对象.
	 * @return Map集合.
	 */
	@SuppressWarnings("rawtypes")
	public static MapEx entityToMap(Object entity) {
		// Uses the same type filter and proxy skipping as entity2Map(Object, String), but formats
		// dates with the shared yyyy-MM-dd HH:mm:ss dateFormator and returns a MapEx. Entity-typed
		// values are stored as the objects themselves, not converted.
		if (entity == null) {
			return null;
		} else {
			MapEx map = new MapEx();
			PropertyDescriptor pds[] = BeanUtils.getPropertyDescriptors(entity.getClass());
			int len = pds.length;
			for (int i = 0; i < len; i++) {
				PropertyDescriptor pd = pds[i];
				Class propertyType = pd.getPropertyType();
				if (propertyType == null
						|| !(propertyType.isPrimitive() || propertyType.equals(String.class) 
								|| propertyType.equals(Date.class) || propertyType.equals(Long.class)
								|| propertyType.equals(Double.class) || propertyType.equals(Short.class)
								|| propertyType.equals(Float.class) || propertyType.equals(Integer.class)
								|| Entity.class.isAssignableFrom(propertyType))) {
					continue;
				}
				Method readMethod = pd.getReadMethod();
				if (readMethod != null) {
					Object value = null;
					try {
						value = readMethod.invoke(entity, null);
					} catch (Throwable t) {
						throw new FatalAssemblerException("Could not copy properties to KitMap from "
								+ entity.getClass().getName(), t);
					} 
					if ((value instanceof HibernateProxy)
							|| (value instanceof PersistentCollection && !((PersistentCollection) value).wasInitialized()))
						continue;
					if (propertyType.equals(Date.class)) {
						Date tmpDate = (Date) value;
						map.set(pd.getName(), tmpDate == null ? "" : dateFormator.format(tmpDate));
					} else {
						map.set(pd.getName(), value);
					}
				}
			}
			return map;
		}
	}

	/**
	 * <p>
	 * 实体对象 转化为 Map集合.
	 * </p>
	 * 
	 * @param entity
	 *            实体对象.
	 * @param excludeProperties
	 *            排除属性值.
	 * @return Map集合.
	 */
	@SuppressWarnings("rawtypes")
	public static MapEx entityToMap(Object entity, MapEx excludeProperties) {
		// excludeProperties is consulted only by key and must not be null. Unlike the one-argument
		// form, the type filter also drops Entity-typed properties, and no proxy check is made.
		if (entity == null) {
			return null;
		} else {
			MapEx map = new MapEx();
			PropertyDescriptor pds[] = BeanUtils.getPropertyDescriptors(entity.getClass());
			int len = pds.length;
			for (int i = 0; i < len; i++) {
				PropertyDescriptor pd = pds[i];
				if (excludeProperties.containsKey(pd.getName())) {
					continue;
				}
				Class propertyType = pd.getPropertyType();
				if (propertyType == null
						|| !(propertyType.isPrimitive() || propertyType.equals(Long.class)
								|| propertyType.equals(Double.class) || propertyType.equals(Short.class)
								|| propertyType.equals(Float.class) || propertyType.equals(Integer.class)
								|| propertyType.equals(String.class) || propertyType.equals(Date.class))) {
					continue;
				}
				Method readMethod = pd.getReadMethod();
				if (readMethod != null) {
					Object value = null;
					try {
						value = readMethod.invoke(entity, null);
					} catch (Throwable t) {
						throw new FatalAssemblerException("Could not copy properties to KitMap from "
								+ entity.getClass().getName(), t);
					} 
					if (propertyType.equals(Date.class)) {
						Date tmpDate = (Date) value;
						map.set(pd.getName(), tmpDate == null ? "" : dateFormator.format(tmpDate));
					} else {
						map.set(pd.getName(), value);
					}
				}
			}
			return map;
		}
	}

	/**
	 * <p>
	 * Entity(包括Entity本身的属性)转化为Map集合.
	 * </p>
	 * <p>
	 * 写 Entity 属性格式字符串 "属性1,属性2,属性3.属性1,属性2" 将 Entity 属性转换成 Map 集合
	 * </p>
	 * 
	 * @param entity
	 *            实体对象.
	 * @param propertyStrings
	 *            Entity属性字符串.
	 * @return Map集合.
	 */
	@SuppressWarnings("rawtypes")
	public static MapEx entityToMap(Object entity, String propertyStrings) {
		// Parses the property string with PropertyParser into a list of PropertyItem entries and
		// builds nested maps from it.
		List properties = new PropertyParser(propertyStrings).parse();
		return entityToMapInternal(entity, properties);
	}
	
	/**
	 * <p>
	 * Entity(包括Entity本身的属性)转化为Map集合.
	 * </p>
	 * <p>
	 * 按解析后的属性项列表将 Entity 属性转换成 Map 集合
	 * </p>
	 * 
	 * @param entity
	 *            实体对象.
	 * @param properties
	 *            Entity属性项列表.
	 * @return Map集合.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static MapEx entityToMapInternal(Object entity, List properties) {
		// Unlike the flat variant, this reads only the listed properties and turns nested values
		// into nested MapEx objects, lists of them, or copied maps. A failing getter is printed
		// and leaves the value null instead of aborting.
		if (entity == null) {
			return null;
		}
		MapEx map = new MapEx();
		Class clazz = entity.getClass();
		for (int i = 0; i < properties.size(); i++) {
			PropertyItem item = (PropertyItem) properties.get(i);
			String propertyName = item.getName();
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(clazz, propertyName);
			if (pd == null) {
				continue;
			}
			Method readMethod = pd.getReadMethod();
			Object value = null;
			if (readMethod != null) {
				try {
					value = readMethod.invoke(entity, null);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			Class propertyType = pd.getPropertyType();

			// Types outside this list, Boolean and BigDecimal included, fall through to the
			// collection, map or nested-bean branches below.
			if (propertyType.isPrimitive() || propertyType.equals(Long.class) || propertyType.equals(Double.class)
					|| propertyType.equals(Short.class) || propertyType.equals(Float.class)
					|| propertyType.equals(Integer.class) || propertyType.equals(String.class)
					|| propertyType.equals(Date.class)) {
				if (propertyType.equals(Date.class)) {
					Date tmpDate = (Date) value;
					map.set(pd.getName(), tmpDate == null ? "" : dateFormator.format(tmpDate));
				} else {
					map.set(pd.getName(), value);
				}
			} else if (ClassUtil.isCollection(propertyType)) {
				// Each element is converted with the item's own sub-items, or whole by
				// entityToMap(Object) when the item has none. A null collection is stored as null.
				Collection coll = (Collection) value;
				if (coll != null) {
					List list = Lists.newArrayList();
					Iterator it = coll.iterator();
					while (it.hasNext()) {
						list.add(item.getItems() != null ? entityToMapInternal(it.next(), item.getItems()) : entityToMap(it.next()));
					}
					map.set(propertyName, list);
				} else {
					map.set(propertyName, null);
				}

			} else if (ClassUtil.isMap(propertyType)) {

				// The map is copied into a MapEx with keys turned into strings by toString. Values
				// are stored as they are, not converted.
				Map tmpMap = (Map) value;
				if (tmpMap != null) {
					MapEx tmpKitMap = new MapEx();
					Iterator it = tmpMap.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry entry = (Map.Entry) it.next();
						tmpKitMap.set(entry.getKey().toString(), entry.getValue());
					}
					map.set(propertyName, tmpKitMap);
				} else {
					map.set(propertyName, null);
				}
			} else {
				// Anything else is treated as a nested bean. It is converted with the item's
				// sub-items when it has them, otherwise by entityToMap(Object), which returns null
				// for a null value.
				if (item.getItems() != null) {
					map.set(propertyName, entityToMapInternal(value, item.getItems()));
				} else {
					map.set(propertyName, entityToMap(value));
				}
			}
		}
		return map;
	}

	/**
	 * <p>
	 * Enitity列表 转化为 Map列表.
	 * </p>
	 * 
	 * @param list
	 *            Enitity列表.
	 * @return Map列表.
	 */
	public static List<MapEx> entityListToMapList(List<? extends Entity> list) {
		// Each element is converted by entityToMap(Object), so a null element gives a null entry.
		// The input list itself must not be null.
		List<MapEx> result = Lists.newArrayList();
		for (Entity entity : list) {
			result.add(entityToMap(entity));
		}
		return result;
	}

	/**
	 * <p>
	 * Entity列表 转化为 Map列表.
	 * </p>
	 * 
	 * @param entityList
	 *            Enitity列表.
	 * @param resultFields
	 *            Entity结果级联关联属性.
	 * @return Map列表.
	 */
	@SuppressWarnings({ "rawtypes" })
	public static List entityListToMapList(List entityList, String resultFields) {
		// Parses resultFields once, then flattens every entity into its own MapEx with dotted keys
		// through the private entityToMap. Result rows line up with entityList by index.
		List result = Lists.newArrayList();
		List properties = new PropertyParser(resultFields).parse();
		for (int i = 0; i < entityList.size(); i++) {
			MapEx map = new MapEx();
			entityToMap(null, map, entityList.get(i), properties);
			result.add(map);
		}
		return result;

	}

	/**
	 * 
	 * <p>
	 * 实体对象属性写入Map集合.
	 * </p>
	 * 
	 * @param parentPropertyName
	 *            父属性值名称.
	 * @param map
	 *            Map集合.
	 * @param entity
	 *            实体对象.
	 * @param propertyItems
	 *            属性项列表.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void entityToMap(String parentPropertyName, MapEx map, Object entity, List propertyItems) {
		// Recursive flattening. parentPropertyName is null at the top level. A simple property
		// "name" under item "dept" is stored as "dept.name". A null nested value adds no keys, and
		// each non-simple item must carry sub-items.
		int len = propertyItems.size();
		for (int i = 0; i < len; i++) {
			PropertyItem property = (PropertyItem) propertyItems.get(i);
			String propertyName = property.getName();
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(entity.getClass(), propertyName);
			if (pd == null) {
				continue;
			}
			Class propertyType = pd.getPropertyType();
			// Collection and map properties are skipped in the flat form, even when listed.
			if (ClassUtil.isCollectionOrMap(propertyType)) {
				continue;
			}
			Method readMethod = pd.getReadMethod();
			if (readMethod == null) {
				continue;
			}
			Object value = null;
			// A failing getter aborts the whole conversion with FatalAssemblerException.
			try {
				value = readMethod.invoke(entity, null);
			} catch (Throwable t) {
				throw new FatalAssemblerException("Could not convert entity list to KitMap List ", t);
			}
			if (propertyType.isPrimitive() || propertyType.equals(Long.class) || propertyType.equals(Double.class)
					|| propertyType.equals(Short.class) || propertyType.equals(Float.class)
					|| propertyType.equals(Integer.class) || propertyType.equals(String.class)
					|| propertyType.equals(Date.class)) {
				// With parent "dept" and property "name", the key becomes "dept.name". At deeper
				// levels the parent already holds the full path, so keys read like
				// "dept.head.name".
				if (parentPropertyName != null) {
					propertyName = parentPropertyName + "." + propertyName;
				}
				if (propertyType.equals(Date.class)) {
					Date tmpDate = (Date) value;
					value = tmpDate == null ? "" : dateFormator.format(tmpDate);
				}
				map.set(propertyName, value);
			} else {
				String pname;
				if (parentPropertyName == null) {
					pname = propertyName;
				} else {
					pname = parentPropertyName + "." + propertyName;
				}
				if (value != null) {
					entityToMap(pname, map, value, property.getItems());
				}
			}
		}
	}

	/**
	 * Returns null when the property is unknown, has no getter, or its getter throws. An unknown
	 * name ends in the catch because the descriptor is null.
	 */
	public static Object readEntityProperty(Object entity, String propertyName) {
		try {
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(entity.getClass(), propertyName);
			Method readMethod = pd.getReadMethod();
			return readMethod == null ? null : readMethod.invoke(entity, null);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * values is the setter's argument array. An unknown property or a failing setter is printed
	 * and swallowed, and a property without a setter is skipped.
	 */
	public static void writeEntityProperty(Object entity, String propertyName, Object[] values) {
		try {
			PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(entity.getClass(), propertyName);
			Method method = pd.getWriteMethod();
			if (method != null) {
				method.invoke(entity, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	public static List mapListToEntityList(List mapList, Class entityClass, String[] properties) {
		if (mapList == null) {
			return null;
		}
		List result = Lists.newArrayList();
		int len = mapList.size();
		for (int i = 0; i < len; i++) {
			MapEx map = (MapEx) mapList.get(i);
			Object entity = ClassUtil.getNewInstance(entityClass);
			int l = properties.length;
			for (int j = 0; j < l; j++) {
				String propertyName = properties[j].trim();
				if (map.containsKey(propertyName)) {
					PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(entityClass, propertyName);
					if (pd != null) {
						Method writeMethod = pd.getWriteMethod();
						try {
							writeMethod.invoke(entity, new Object[] { map.get(propertyName) });
						} catch (Throwable t) {
							throw new FatalAssemblerException("Could not convert KitMap List to entity List ", t);
						}
					}
				}
			}
			result.add(entity);
		}
		return result;
	}

	/**
	 * Copy the property values of the given source bean into the given target
	 * bean.
	 * <P>
	 * This static method copy values from the type of <EM>SOURCE bean</EM> and
	 * then set them into the type of <EM>TARGET bean</EM>. <BR>
	 * Note: The source and target classes do not have to match or even be
	 * derived from each other, as long as the properties match. Any bean
	 * properties that the source bean exposes but the target bean does not will
	 * silently be ignored.
	 * 
	 * 
	 * @param source
	 *            the source bean
	 * @param target
	 *            the target bean
	 * @throws BeansException
	 *             if the copying failed
	 */
	public static Object copyProperties(Object source, Object target) {
		// Delegates to Spring BeanUtils.copyProperties and returns target. No Date formatting or
		// proxy skipping is applied here.
		BeanUtils.copyProperties(source, target);
		return target;
	}

	/**
	 * Unlike the other entity-to-map methods, no type filter is applied. Every readable property
	 * except class is copied, with collections, maps and nested beans stored as the objects
	 * themselves, apart from Hibernate proxies and uninitialised persistent collections. A getter
	 * failure becomes a plain RuntimeException.
	 */
	public static Map<String, Object> entity2Map(Object entity) {
		if(entity == null)return null;
		Map<String, Object> map = Maps.newHashMap();
		PropertyDescriptor pds[] = BeanUtils.getPropertyDescriptors(entity.getClass());
		int len = pds.length;
		for (int i = 0; i < len; i++) {
			PropertyDescriptor pd = pds[i];
			Class<?> propertyType = pd.getPropertyType();
			if ((propertyType != null) && !("class".equals(pd.getName()))) {
				Method readMethod = pd.getReadMethod();
				if (readMethod != null) {
					Object value = null;
					try {
						value = readMethod.invoke(entity, (Object[])null);
					} catch (Throwable t) {
						throw new RuntimeException(
								"Could not copy properties to Map from "
										+ entity.getClass().getName(), t);
					}
					if ((value instanceof HibernateProxy)
							|| (value instanceof PersistentCollection && !((PersistentCollection) value).wasInitialized()))
						continue;
					if (propertyType.equals(Date.class)) {
						Date tmpDate = (Date) value;
						map.put(pd.getName(), tmpDate == null ? ""
								: dateFormator.format(tmpDate));
					} else {
						map.put(pd.getName(), value);
					}
				}
			}
		}
		return map;
	}

}
