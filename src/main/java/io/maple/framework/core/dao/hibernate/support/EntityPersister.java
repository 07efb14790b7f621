package io.maple.framework.core.dao.hibernate.support;

import io.maple.framework.core.dao.jdbc.support.Persister;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Persistence operations over mapped entities. It mixes entity calls (get, load, save, update,
 * delete) with query-string helpers (find, getRow, executePureUpdate) and metadata lookups such as
 * table names and property-to-column maps.
 */
public interface EntityPersister extends Persister {
	public <E> E get(Class<E> paramClass, Serializable paramSerializable);

	public <E> E load(Class<E> paramClass, Serializable paramSerializable);

	public void flush();

	public void destroy(Object entity);

	public void destroy(Class entity, Serializable id);

	public void delete(Object entity);

	public void delete(Class entity, Serializable id);

	public Object save(Object paramObject);

	public Object update(Object paramObject);

	public Object updatePure(Object paramObject);

	public void deleteByIdList(String entityName, List idList);

	public void deleteByIdList(Class clazz, List idList);

	public void delete(List entities);

	public Integer executePureUpdate(String paramString, Map<?, ?> paramMap);

	public Integer executePureUpdate(String paramString, Object... paramVarArgs);
	
	public Object saveOrUpdate(MapEx data,Class entityClazz);
	
	public Object saveOrUpdate(Entity entity);

	public List findByIdList(List idList, Class clazz);

	public List findByIdList(List list, Class clazz, Object extra);
	
	public Object findById(int id, Class clazz);
	
	public Object findById(int id, Class clazz, Object extra);
	
	public Object findById(Serializable id, Class clazz, Object extra);

	public Object getRow(String paramString, Object paramObject);

	public Object getRow(String paramString, Object[] paramArrayOfObject);

	public Object getRow(String paramString, Map paramMap);

	public Object getOne(String paramString, Map paramMap);

	public List find(String hql, Map maps,int limit);

	public List find(String hql, Map maps);

	public List findPageList(int now, int pageSize, String hql,Map params);
	
	/**
	 * A separate countHql gives the total, so the caller supplies both the row query and a
	 * matching count query that share the same params.
	 */
	public Page find(int now, int pageSize, String hql,String countHql,Map params);
			
	public <E> EntityFetcher<E> fetch(Class<E> paramClass);

	public <E> EntityFetcher<E> find(Class<E> paramClass);

	public String getEntityIdName(Class entityClazz);
	
	public String getDbTableNameByEntityClass(Class clazz);
	
	public MapEx getProperty2ColumnMaps(Class entityClass); 
	
	public String generateEntitySimpleSelectSql(Class entityClass); 
	public StringBuffer generateEntitySelectSqlFields(Class entityClass, String prefix); 
	public void evict(Object obj);
}
