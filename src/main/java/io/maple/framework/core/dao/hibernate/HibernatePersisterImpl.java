/*
 * Gives Spring-managed DAOs Hibernate persistence through HibernateTemplate: id lookups, HQL reads
 * with positional or named parameters, paging, bulk updates and deletes, and mapping metadata.
 * Writes through save, update and destroy call static hook methods found by reflection on the
 * entity class, passing the entity and this persister, around a session callback that flushes at
 * once. A BusinessException thrown by a hook reaches the caller unwrapped; any other failure is
 * wrapped in a stage-specific fatal exception. The metadata helpers read Hibernate ClassMetadata
 * to map properties to columns and to build SQL select lists. A SessionFactory must be set through
 * HibernateDaoSupport before any call.
 */
package io.maple.framework.core.dao.hibernate;

import cn.hutool.core.util.StrUtil;

import io.maple.framework.core.dao.hibernate.exception.FatalCreateAutoFillException;
import io.maple.framework.core.dao.hibernate.exception.FatalEntityEventException;
import io.maple.framework.core.dao.hibernate.exception.FatalUpdateAutoFillException;
import io.maple.framework.core.dao.hibernate.exception.FatalValidateException;
import io.maple.framework.core.dao.hibernate.query.HQLFetcher;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.dao.hibernate.support.EntityPersister;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BusinessException;
import io.maple.framework.core.utils.ClassUtil;
import io.maple.framework.core.utils.Page;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.type.IntegerType;
import org.hibernate.type.LongType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.beans.BeanUtils;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * 实现<code>EntityPersister</code>接口的基于hibernate的实现
 */
public abstract class HibernatePersisterImpl extends HibernateDaoSupport implements EntityPersister {

    /**
     * Plain Hibernate get: returns null when no row has this id.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E> E get(Class<E> entityClass, Serializable id) {
        return this.getHibernateTemplate().get(entityClass, id);
    }

    /**
     * Hibernate load may return an uninitialized proxy, so a missing row fails only when the proxy
     * is first used, not here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E> E load(Class<E> entityClass, Serializable id) {
        return this.getHibernateTemplate().load(entityClass, id);
    }

    /**
     * 获取可以进行关联抓取的属性名，hql语句
     *
     * @param properties 需要抓取的属性数组
     * @return 可以进行关联抓取的属性名hql语句
     */
    protected String getFetchPropertiesHQL(Object properties) {
        // A null input yields an empty string, so the caller's HQL simply has no joins.
        if (properties == null) {
            return "";
        }

        StringBuffer joins = new StringBuffer();
        // Each array element is cast to String; null and blank entries are skipped. For example,
        // {"dept", " roles ", "", null} gives " LEFT JOIN FETCH e.dept LEFT JOIN FETCH e.roles ".
        if (properties.getClass().isArray()) {
            Object[] arr = (Object[]) properties;
            int len = arr.length;
            for (int i = 0; i < len; i++) {
                String propertyName = (String) arr[i];
                if (propertyName != null) {
                    propertyName = propertyName.trim();
                    if (propertyName.length() > 0) {
                        joins.append(" LEFT JOIN FETCH e.").append(propertyName);
                    }
                }
            }
        } else {
            // A non-array value is appended through its toString, so a single String "dept" gives
            // " LEFT JOIN FETCH e.dept ".
            joins.append(" LEFT JOIN FETCH e.").append(properties);
        }

        // The trailing space keeps the next HQL keyword apart from the last property name. The
        // alias "e" must match the alias used by the calling query.
        return joins.append(" ").toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List findByIdList(List idList, Class entityClass) {
        return findByIdList(idList, entityClass, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List findByIdList(List idList, Class entityClass, Object fetchProperties) {
        // A null or empty id list returns null rather than an empty list, so callers must
        // null-check. It also means no empty IN clause is ever sent.
        if (idList == null || idList.size() == 0) {
            return null;
        }
        String entityClassName = ClassUtil.getSimpleName(entityClass);
        String joins = getFetchPropertiesHQL(fetchProperties);
        // Refers to the entity by its simple class name and assumes the id property is named "id".
        // A fetched collection can repeat a root row, because the query has no DISTINCT.
        String hql = "SELECT e FROM " + entityClassName + " e " +
                joins + " WHERE e.id in (:ids)";
        return this.getHibernateTemplate().findByNamedParam(hql, new String[]{"ids"}, new Object[]{idList});
    }


    @SuppressWarnings("unchecked")
    @Override
    public Object findById(int id, Class entityClass) {
        // Boxes the int id and delegates with no fetch joins.
        return findById(new Integer(id), entityClass, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object findById(int id, Class entityClass, Object fetchProperties) {
        return findById(new Integer(id), entityClass, fetchProperties);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object findById(Serializable id, Class entityClass, Object fetchProperties) {
        String joins = getFetchPropertiesHQL(fetchProperties);
        String hql = "FROM " + ClassUtil.getSimpleName(entityClass) + " AS e " + joins + " WHERE e.id=?";
        // The single "?" placeholder is bound from the one-element array.
        List results = this.getHibernateTemplate().find(hql, new Object[]{id});
        // Only the first row is returned, or null when nothing matched.
        return results.size() > 0 ? results.get(0) : null;
    }

    @Override
    public Object getRow(final String hql, Object parameter) {
        // A null parameter becomes a null array, so no placeholder is bound at all, rather than
        // one bound to null.
        final Object[] parameters = (parameter == null) ? null : new Object[]{parameter};
        return getRow(hql, parameters);
    }

    @Override
    public Object getRow(final String hql, final Object[] parameters) {
        // Any HibernateException in the callback is turned into Spring's DataAccessException
        // hierarchy.
        return this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    Query q = session.createQuery(hql);
                    if (parameters != null) {
                        int len = parameters.length;
                        for (int i = 0; i < len; i++) {
                            // Positional parameters are bound from index 0, in array order.
                            q.setParameter(i, parameters[i]);
                        }
                    }
                    // Capping the result to one row keeps uniqueResult from failing when several
                    // rows match. It returns null when none match.
                    return q.setMaxResults(1).uniqueResult();

                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }

    @Override
    public Object getRow(final String hql, final Map parameters) {
        return this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {

                try {
                    Query query = session.createQuery(hql);
                    if (parameters != null) {
                        Iterator it = parameters.keySet().iterator();
                        while (it.hasNext()) {
                            String parameterName = (String) it.next();
                            Object parameter = parameters.get(parameterName);
                            // List values go through setParameterList so they can fill an IN
                            // (:name) clause. Every other value is bound as a single parameter.
                            if (parameter instanceof List) {
                                query = query.setParameterList(parameterName, (List) parameter);
                            } else {
                                query = query.setParameter(parameterName, parameter);
                            }
                        }
                    }
                    return query.setMaxResults(1).uniqueResult();
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }

    @Override
    public Object getOne(final String hql, final Map parameters) {
        return this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                Query q = null;
                try {
                    q = session.createQuery(hql);
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
                if (parameters != null) {
                    Iterator it = parameters.keySet().iterator();
                    while (it.hasNext()) {
                        String parameterName = (String) it.next();
                        Object parameter = parameters.get(parameterName);
                        if (parameter instanceof List) {
                            q = q.setParameterList(parameterName, (List) parameter);
                        } else {
                            q = q.setParameter(parameterName, parameter);
                        }
                    }
                }
                return q.uniqueResult();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public List find(final String hql, final Map parameters, final int limit) {
        // Returns at most limit rows, with named and list parameters bound as in getRow.
        return (List) this.getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session session) {
                try {
                    Query query = session.createQuery(hql);
                    if (parameters != null) {
                        Iterator it = parameters.keySet().iterator();
                        while (it.hasNext()) {
                            String parameterName = (String) it.next();
                            Object parameter = parameters.get(parameterName);
                            if (parameter instanceof List) {
                                query = query.setParameterList(parameterName, (List) parameter);
                            } else {
                                query = query.setParameter(parameterName, parameter);
                            }
                        }
                    }

                    return query.setMaxResults(limit).list();
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }

    @Override
    public List find(final String hql, final Map parameters) {
        // Defaults the cap to 10000 rows; any rows beyond that are not returned.
        return find(hql, parameters, 10000);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List findPageList(final int page, final int pageSize, final String queryHQL, final Map parameters) {

        // Returns one page without counting rows. page is 1-based and is not clamped here.
        return (List) this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                Query query = null;
                try {
                    query = session.createQuery(queryHQL);
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
                // Example: page 3 with pageSize 20 starts at row offset 40 and reads up to 20
                // rows.
                query.setFirstResult((page - 1) * pageSize);
                query.setMaxResults(pageSize);

                if (parameters != null) {
                    Iterator it = parameters.keySet().iterator();
                    while (it.hasNext()) {
                        String parameterName = (String) it.next();
                        Object parameter = parameters.get(parameterName);
                        if (parameter instanceof List) {
                            query = query.setParameterList(parameterName, (List) parameter);
                        } else {
                            query = query.setParameter(parameterName, parameter);
                        }
                    }
                }
                return query.list();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public Page find(final int page, final int pageSize, final String countHQL, final String queryHQL, final Map parameters) {
        // Runs a count query and a data query, clamps the requested page to the real page range,
        // and returns both in a Page.
        return (Page) this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                Query countQuery = null;
                Query query = null;
                try {
                    countQuery = session.createQuery(countHQL);
                    query = session.createQuery(queryHQL);

                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
                // Every key is bound on both queries, so both HQL strings must declare the same
                // named parameters.
                if (parameters != null) {
                    Iterator it = parameters.keySet().iterator();
                    while (it.hasNext()) {
                        String parameterName = (String) it.next();
                        Object parameter = parameters.get(parameterName);
                        if (parameter instanceof List) {
                            countQuery = countQuery.setParameterList(parameterName, (List) parameter);
                            query = query.setParameterList(parameterName, (List) parameter);
                        } else {
                            countQuery = countQuery.setParameter(parameterName, parameter);
                            query = query.setParameter(parameterName, parameter);
                        }
                    }
                }
                // The count HQL must return one Long, for example SELECT COUNT(e) ..., or this
                // cast fails.
                Long rowCount = (Long) countQuery.uniqueResult();
                int rowCountInt = rowCount.intValue();
                // Ceiling division: 45 rows with pageSize 20 gives remainder 5, then (45-5)/20 =
                // 2, plus 1 = 3 pages. A pageSize of zero throws ArithmeticException here.
                int remainder = rowCountInt % pageSize;
                int pageCount = (rowCountInt - remainder) / pageSize + (remainder > 0 ? 1 : 0);
                // An empty result still reports one page.
                if (pageCount <= 0) {
                    pageCount = 1;
                }

                // Clamping: page 7 of 3 becomes 3. Because the <= 0 check runs last, page 0 or a
                // negative page becomes 1.
                int pageNow = page;
                if (page > pageCount) {
                    pageNow = pageCount;
                }
                if (page <= 0) {
                    pageNow = 1;
                }
                Page pager = new Page();
                pager.setPageCurrent(pageNow);
                pager.setPageSize(pageSize);
                // The row offset comes from Page for the clamped page, not from the page
                // originally requested.
                query.setFirstResult(pager.getFirstResultNum());
                query.setMaxResults((int) pager.getPageSize());
                // The total is the raw row count, not the number of rows on this page.
                pager.setTotal(rowCount);
                pager.setData(query.list());
                pager.setPageCount(pageCount);
                return pager;
            }
        });
    }

    @SuppressWarnings("unchecked")
    public List find(final String hql, Object parameter) {
        // A null parameter still becomes a one-element array holding null, unlike getRow(String,
        // Object).
        return find(hql, new Object[]{parameter});
    }

    @SuppressWarnings("unchecked")
    public List find(final String hql, final Object[] parameters) {
        // Positional-parameter list query with no row cap.
        return (List) this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    Query q = session.createQuery(hql);
                    if (parameters != null) {
                        int len = parameters.length;
                        for (int i = 0; i < len; i++) {
                            q.setParameter(i, parameters[i]);
                        }
                    }
                    return q.list();
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delete(List entityList) {
        // Deletes each entity through HibernateTemplate; no destroy hooks run on this path.
        this.getHibernateTemplate().deleteAll(entityList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteByIdList(Class entityClass, List idList) {
        // Passes the fully qualified class name as the HQL entity name.
        deleteByIdList(entityClass.getName(), idList);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteByIdList(String entityClassName, final List idList) {
        // This bulk HQL DELETE bypasses the session: entities already loaded are not evicted, and
        // no hooks fire. It works through whichever property is named "id".
        final String hql = "DELETE FROM " + entityClassName + " WHERE id IN (:ids)";
        this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    Query query = session.createQuery(hql);
                    query.setParameterList("ids", idList);
                    return Integer.valueOf(query.executeUpdate());
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }


    /**
     * 获取实体类的事件方法
     */
    @SuppressWarnings("unchecked")
    private Method getEventMethod(Class clazz, String eventName) {
        // Spring searches the class and its superclasses for the method with this name that has
        // the fewest parameters.
        Method method = null;
        try {
            method = BeanUtils.findDeclaredMethodWithMinimalParameters(clazz, eventName);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return method;
    }

    @SuppressWarnings("unchecked")
    private void fireEvent(Object entity, String eventName) {
        Class clazz = entity.getClass();
        Method method = getEventMethod(clazz, eventName);
        if (method == null) {
            return;
        }
        try {
            // The Class object is passed as the invocation target, which reflection ignores only
            // for static methods. Hooks are therefore static methods that take the entity and this
            // persister.
            method.invoke(clazz, entity, this);
        } catch (Throwable e) {
            // An InvocationTargetException carries the hook's own exception as its cause. Business
            // errors pass through unchanged, so a before hook can veto the write.
            if (e.getCause() instanceof BusinessException) {
                throw (BusinessException) e.getCause();
            }
            throw new FatalEntityEventException(e.getCause());
        }
    }

    /**
     * 持久化前事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onBeforeSave(Object entity) {
        fireEvent(entity, "onBeforeSave");
    }

    /**
     * 持久化后事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onAfterSave(Object entity) {
        // Runs only after the INSERT has been flushed, so the entity already holds its generated
        // id.
        fireEvent(entity, "onAfterSave");
    }

    /**
     * 更新前事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onBeforeUpdate(Object entity) {
        fireEvent(entity, "onBeforeUpdate");
    }

    /**
     * 更新后事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onAfterUpdate(Object entity) {
        fireEvent(entity, "onAfterUpdate");
    }


    /**
     * 销毁前事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onBeforeDestroy(Object entity) {
        fireEvent(entity, "onBeforeDestroy");
    }


    /**
     * 销毁后事件处理方法
     */
    @SuppressWarnings("unchecked")
    private void onAfterDestroy(Object entity) {
        fireEvent(entity, "onAfterDestroy");
    }

    /**
     * 持久化之前自动填充事件方法
     */
    private void onCreateAutoFill(Object entity) {
        // Same reflective pattern as fireEvent, but the wrapper type tells callers that the create
        // auto-fill stage failed.
        Class clazz = entity.getClass();
        Method method = getEventMethod(clazz, "onCreateAutoFill");
        if (method == null) {
            return;
        }
        try {
            method.invoke(clazz, entity, this);
        } catch (Throwable e) {
            if (e.getCause() instanceof BusinessException) {
                throw (BusinessException) e.getCause();
            }
            throw new FatalCreateAutoFillException(e.getCause());
        }
    }

    /**
     * 更新前自动填充事件方法
     */
    @SuppressWarnings("unchecked")
    private void onUpdateAutoFill(Object entity) {
        // Same pattern as onCreateAutoFill, but a failure is wrapped as
        // FatalUpdateAutoFillException.
        Class clazz = entity.getClass();
        Method method = getEventMethod(clazz, "onUpdateAutoFill");
        if (method == null) {
            return;
        }
        try {
            method.invoke(clazz, entity, this);
        } catch (Throwable e) {
            if (e.getCause() instanceof BusinessException) {
                throw (BusinessException) e.getCause();
            }
            throw new FatalUpdateAutoFillException(e.getCause());
        }
    }

    /**
     * 验证事件方法
     */
    @SuppressWarnings("unchecked")
    private void onValidate(Object entity, boolean update) {
        Class clazz = entity.getClass();
        Method method = getEventMethod(clazz, "onValidate");
        if (method == null) {
            return;
        }
        try {
            // A validate hook takes three arguments: the entity, a Boolean that is true for update
            // and false for create, and this persister.
            method.invoke(clazz, entity, new Boolean(update), this);
        } catch (Throwable e) {
            if (e.getCause() instanceof BusinessException) {
                throw (BusinessException) e.getCause();
            }
            throw new FatalValidateException(e.getCause());
        }
    }

    /**
     * 持久化前验证事件方法
     */
    private void onCreateValidate(Object entity) {
        onValidate(entity, false);
    }

    /**
     * 更新前验证事件方法
     */
    private void onUpdateValidate(Object entity) {
        onValidate(entity, true);
    }

    @Override
    public void destroy(final Object entity) {

        // A null entity is ignored, and no hooks run.
        if (entity == null) {
            return;
        }
        // The before hook runs ahead of the session callback, so a thrown exception stops the
        // delete before it is issued.
        onBeforeDestroy(entity);
        this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    session.delete(entity);
                    // Flushing sends the DELETE now, so database errors surface inside the
                    // callback, are converted, and stop onAfterDestroy from running.
                    session.flush();
                    return null;
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
        onAfterDestroy(entity);
    }


    @Override
    public void destroy(Class entityClass, Serializable id) {
        // load may return a proxy; a missing row shows up as an exception when the proxy is used,
        // not as a null.
        Object entity = this.getHibernateTemplate().load(entityClass, id);
        this.destroy(entity);
    }

    @Override
    public Object save(final Object entity) throws BusinessException {
        if (entity == null) {
            return null;
        }

        // Order matters: auto-fill runs first so that validation sees the filled values, and
        // onBeforeSave comes last, just before the insert.
        onCreateAutoFill(entity);
        onCreateValidate(entity);
        onBeforeSave(entity);

        this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    // save assigns the identifier; flushing forces the INSERT so that constraint
                    // errors happen before onAfterSave.
                    session.save(entity);
                    session.flush();
                    return null;
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });

        onAfterSave(entity);
        // Returns the same instance that was passed in, now holding its id.
        return entity;
    }

    @Override
    public Object update(final Object entity) {
        if (entity == null) {
            return null;
        }

        // Same ordering as save: fill, validate, before hook, the write, then the after hook.
        onUpdateAutoFill(entity);
        onUpdateValidate(entity);
        onBeforeUpdate(entity);
        // updatePure does the write itself without hooks; this method wraps it with the update
        // hooks.
        updatePure(entity);
        onAfterUpdate(entity);

        return entity;
    }

    @Override
    public void delete(final Object entity) {
        if (entity == null) {
            return;
        }

        // Unlike destroy, this path fires no hooks and does not flush explicitly.
        this.getHibernateTemplate().delete(entity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delete(Class entityClass, Serializable id) {
        // Deletes through a loaded proxy, with no lifecycle hooks.
        Object entity = this.getHibernateTemplate().load(entityClass, id);
        if (entity == null) {
            return;
        }
        this.getHibernateTemplate().delete(entity);
    }

    @Override
    public Object updatePure(final Object entity) {
        if (entity == null) {
            return null;
        }

        this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    // session.update reattaches a detached instance. Hibernate rejects it if
                    // another instance with the same id is already in this session.
                    session.update(entity);
                    // Flushing sends the UPDATE now, so errors surface inside this call.
                    session.flush();
                    return null;
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });

        return entity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Integer executePureUpdate(final String hql, final Map<?, ?> parameters) {
        // Runs bulk HQL UPDATE or DELETE with named parameters and returns the number of affected
        // rows. It bypasses hooks and the session cache.
        return (Integer) this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    Query query = session.createQuery(hql);
                    if (parameters != null) {
                        Iterator<?> it = parameters.keySet().iterator();
                        while (it.hasNext()) {
                            String parameterName = (String) it.next();
                            Object parameter = parameters.get(parameterName);
                            if (parameter instanceof List) {
                                query = query.setParameterList(parameterName, (List<?>) parameter);
                            } else {
                                query = query.setParameter(parameterName, parameter);
                            }
                        }
                    }
                    return Integer.valueOf(query.executeUpdate());
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }

    @Override
    public Integer executePureUpdate(final String hql, final Object... parameters) {
        return (Integer) this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                try {
                    Query query = session.createQuery(hql);
                    if (parameters != null) {
                        for (int i = 0; i < parameters.length; i++) {
                            // Positional parameters are bound from index 0.
                            query.setParameter(i, parameters[i]);
                        }

                    }
                    return Integer.valueOf(query.executeUpdate());
                } catch (HibernateException e) {
                    throw SessionFactoryUtils.convertHibernateAccessException(e);
                }
            }
        });
    }


    @Override
    public Object saveOrUpdate(Entity entity) {
        // Chooses between create and update by the id: a null id means new.
        ClassMetadata classMetadata = this.getHibernateTemplate().getSessionFactory().getClassMetadata(entity.getClass());
        Type idType = classMetadata.getIdentifierType();
        Object id = entity.getId();
        // A String-typed id that is blank, such as "" or "  ", also counts as new. A numeric id of
        // 0 is not null, so it takes the update path.
        if (Objects.isNull(id) || (Objects.equals(StringType.class, idType.getClass()) && StrUtil.isBlank(String.valueOf(id)))) {
            // Delegates to save or update, so the matching auto-fill, validate and event hooks
            // run.
            save(entity);
        } else {
            update(entity);
        }
        return entity;
    }

    @Deprecated
    @Override
    public Object saveOrUpdate(MapEx data, Class entityClazz) {
        // Looks up an existing entity by the id stored in the map under the identifier property
        // name, and creates a new one when none is found.
        ClassMetadata classMetadata = this.getHibernateTemplate().getSessionFactory().getClassMetadata(entityClazz);
        Type idType = classMetadata.getIdentifierType();
        Entity entity = null;
        String idName = classMetadata.getIdentifierPropertyName();

        // The map value is read as a Long or an Integer when the identifier type is exactly
        // LongType or IntegerType; any other type uses the raw value.
        if (idType.getClass().equals(LongType.class)) {
            entity = (Entity) this.find(entityClazz).getById(data.getLong(idName));
        } else if (idType.getClass().equals(IntegerType.class)) {
            entity = (Entity) this.find(entityClazz).getById(data.getInteger(idName));
        } else {
            entity = (Entity) this.find(entityClazz).getById(data.get(idName));
        }
        if (entity == null) {
            entity = Entity.create(entityClazz);
        }
        Assembler.mapToEntity(data, entity);
        // This path calls HibernateTemplate.saveOrUpdate directly, so no hooks run and nothing is
        // flushed here.
        this.getHibernateTemplate().saveOrUpdate(entity);

        return entity;
    }


    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public <E> EntityFetcher<E> fetch(Class<E> entityClass) {
        // fetch and find both return a new HQLFetcher bound to this persister.
        return new HQLFetcher<>(entityClass, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E> EntityFetcher<E> find(Class<E> entityClass) {
        return new HQLFetcher<>(entityClass, this);
    }

    @Override
    public String getDbTableNameByEntityClass(Class entityClass) {
        ClassMetadata classMetadata = this.getHibernateTemplate().getSessionFactory().getClassMetadata(entityClass);
        // The cast relies on Hibernate's ClassMetadata for a mapped entity being an entity
        // persister.
        AbstractEntityPersister entityPersister = (AbstractEntityPersister) classMetadata;
        return entityPersister.getTableName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public MapEx getProperty2ColumnMaps(Class clazz) {
        SessionFactory factory = this.getHibernateTemplate().getSessionFactory();
        // The cast assumes the entity is mapped to a single table; other inheritance mappings
        // would throw ClassCastException here.
        AbstractEntityPersister classMetadata = (SingleTableEntityPersister) factory.getClassMetadata(clazz);
        MapEx result = new MapEx();

        String idPropertyName = classMetadata.getIdentifierPropertyName();
        // Only the first identifier column is kept, so a composite id yields a single column.
        String idColumnName = classMetadata.getIdentifierColumnNames()[0];
        result.set(idPropertyName, idColumnName);

        String[] propertyNames = classMetadata.getPropertyNames();
        for (int i = 0; i < propertyNames.length; i++) {
            String propertyName = propertyNames[i];

            // Collection properties are skipped because they have no column in this table. Every
            // other property, such as a many-to-one, maps to its first column.
            boolean isCollection = classMetadata.getClassMetadata().getPropertyType(propertyName).isCollectionType();
            if (!isCollection) {
                String[] propertyColumnNames = classMetadata.getPropertyColumnNames(propertyName);
                String columnName = propertyColumnNames[0];
                result.set(propertyName, columnName);
            }
        }
        return result;
    }

    @Override
    public String getEntityIdName(Class entityClass) {
        ClassMetadata classMetadata = this.getHibernateTemplate().getSessionFactory().getClassMetadata(entityClass);
        return classMetadata.getIdentifierPropertyName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public String generateEntitySimpleSelectSql(Class entityClass) {
        // Example result for table t_user: SELECT t_user.id "id",t_user.user_name "userName" FROM
        // t_user, ending with a trailing space.
        String tableName = getDbTableNameByEntityClass(entityClass);

        return "SELECT " + generateEntitySelectSqlFields(entityClass, tableName) + " FROM " + tableName + " ";
    }

    @SuppressWarnings("unchecked")
    @Override
    public StringBuffer generateEntitySelectSqlFields(Class entityClass, String tableAlias) {
        // A null or empty alias falls back to the table name itself.
        if (tableAlias == null || tableAlias.length() == 0) {
            tableAlias = getDbTableNameByEntityClass(entityClass);
        }

        MapEx map = getProperty2ColumnMaps(entityClass);
        Iterator it = map.entrySet().iterator();
        StringBuffer buff = new StringBuffer();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String propertyName = (String) entry.getKey();
            String columnName = (String) entry.getValue();
            if (buff.length() > 0) {
                buff.append(",");
            }
            // Each property name is double-quoted as the column label, so result labels keep the
            // property's case.
            buff.append(tableAlias).append(".").append(columnName).append(" \"").append(propertyName).append("\"");
        }

        return buff;
    }

    /**
     * 清除一级缓存
     */
    protected void clearHibernateL1Cache() {
        // Flushing before clearing writes any pending changes; clearing first would discard them.
        // Afterwards, every previously loaded entity is detached.
        this.getHibernateTemplate().execute(new HibernateCallback() {

            public Object doInHibernate(Session session) {
                session.flush();
                session.clear();
                return null;
            }
        });
    }


    @Override
    public void flush() {
        // Clears the first-level cache as well, so entities loaded earlier are detached after this
        // call.
        clearHibernateL1Cache();
    }


    @Override
    public void evict(Object item) {
        // Detaches this one entity, so later changes to it are not tracked or written.
        this.getHibernateTemplate().evict(item);
    }

}
