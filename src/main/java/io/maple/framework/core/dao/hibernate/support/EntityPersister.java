/*
 * Declares persistence operations over mapped entities: loading, saving, updating and deleting by
 * instance or by class and id, running HQL reads and updates with positional or named parameters,
 * and paging HQL results. It also reads mapping data such as an entity's id name, table name and
 * property-to-column map. fetch and find(Class) return an EntityFetcher<E> for the entity class,
 * so a query can be built by chaining conditions.
 */
package io.maple.framework.core.dao.hibernate.support;

import io.maple.framework.core.dao.jdbc.support.Persister;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface EntityPersister extends Persister {
	public <E> E get(Class<E> entityClass, Serializable id);

	public <E> E load(Class<E> entityClass, Serializable id);

	public void flush();

	public void destroy(Object entity);

	public void destroy(Class entityClass, Serializable id);

	public void delete(Object entity);

	public void delete(Class entityClass, Serializable id);

	public Object save(Object entity);

	public Object update(Object entity);

	public Object updatePure(Object entity);

	public void deleteByIdList(String entityName, List idList);

	public void deleteByIdList(Class clazz, List idList);

	public void delete(List entities);

	/**
	 * The Map overload takes named parameters and the varargs overload takes positional ones. A
	 * lone Map argument binds to the Map form, because Java tries non-varargs overloads first.
	 */
	public Integer executePureUpdate(String hql, Map<?, ?> parameters);

	public Integer executePureUpdate(String hql, Object... parameters);
	
	public Object saveOrUpdate(MapEx data,Class entityClazz);
	
	public Object saveOrUpdate(Entity entity);

	public List findByIdList(List idList, Class entityClass);

	public List findByIdList(List idList, Class entityClass, Object fetchProperties);
	
	public Object findById(int id, Class entityClass);
	
	public Object findById(int id, Class entityClass, Object fetchProperties);
	
	public Object findById(Serializable id, Class entityClass, Object fetchProperties);

	public Object getRow(String hql, Object parameter);

	public Object getRow(String hql, Object[] parameters);

	public Object getRow(String hql, Map parameters);

	public Object getOne(String hql, Map parameters);

	public List find(String hql, Map parameters,int limit);

	public List find(String hql, Map parameters);

	public List findPageList(int now, int pageSize, String hql,Map params);
	
	/**
	 * Takes its own count HQL alongside the page HQL, unlike findPageList, which returns only a
	 * list.
	 */
	public Page find(int now, int pageSize, String hql,String countHql,Map params);
			
	public <E> EntityFetcher<E> fetch(Class<E> entityClass);

	public <E> EntityFetcher<E> find(Class<E> entityClass);

	public String getEntityIdName(Class entityClazz);
	
	public String getDbTableNameByEntityClass(Class clazz);
	
	public MapEx getProperty2ColumnMaps(Class entityClass); 
	
	public String generateEntitySimpleSelectSql(Class entityClass); 
	public StringBuffer generateEntitySelectSqlFields(Class entityClass, String tableAlias); 
	public void evict(Object item);
}
