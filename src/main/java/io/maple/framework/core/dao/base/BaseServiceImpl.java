/*
 * Base for services that read, write and delete entities through the injected EntityPersister,
 * sending raw SQL through SQLPersister. Id lookups fetch through the persister, and the MapEx
 * variants convert the result with Assembler.entityToMap. saveOrUpdateEntity casts the persister
 * to EntityPersisterImpl to read Hibernate metadata, so only that implementation works there.
 */
package io.maple.framework.core.dao.base;

import cn.hutool.core.util.StrUtil;

import io.maple.framework.core.dao.hibernate.EntityPersisterImpl;
import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.dao.hibernate.support.EntityPersister;
import io.maple.framework.core.dao.jdbc.support.SQLPersister;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.listener.Application;

import java.util.List;
import java.util.Objects;

import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 基础业务逻辑类
 */
public abstract class BaseServiceImpl {
    @Autowired
    private SQLPersister sqlPersister;
    /**
     * Optional. It stays null when no SQLPersister bean named clickhouseSqlPersister exists, so
     * callers must check before use.
     */
    @Autowired(required = false)
    @Qualifier("clickhouseSqlPersister")
    private SQLPersister clickhouseSqlPersister;
    @Autowired
    private EntityPersister entityPersister;

    public SQLPersister getSqlPersister() {
        return sqlPersister;
    }

    public SQLPersister getClickhouseSqlPersister() {
        return clickhouseSqlPersister;
    }

    public EntityPersister getEntityPersister() {
        return entityPersister;
    }

    public EntityPersister persister() {
        return entityPersister;
    }

    /**
     * Resolves the named bean through Application.fetchBean on every call, apart from the injected
     * fields.
     */
    public SQLPersister getSqlPersister(String beanName) {
        return Application.fetchBean(beanName);
    }

    /**
     * findEntity and find use fetch, while findEntityById goes through the persister's find; both
     * return an EntityFetcher.
     */
    protected <E> EntityFetcher<E> findEntity(Class<E> entityClass) {
        return getEntityPersister().fetch(entityClass);
    }

    /**
     * 通过实体类和ID读取数据
     */
    public <E> E findEntityById(Class<E> entityClass, long id) {
        return getEntityPersister().find(entityClass).getById(id);
    }

    /**
     * 通过实体类和ID读取数据
     */
    public <E> E findEntityById(Class<E> entityClass, String id) {
        return getEntityPersister().find(entityClass).getById(id);
    }


    /**
     * 通过实体类和数据ID获取数据
     *
     * @param entityClass 实体类
     * @param id          数据ID
     * @return 返回数据对应的MapEx
     */
    public MapEx findDataById(Class entityClass, long id) {
        // The cast needs entityClass to map to an Entity subclass, or it throws
        // ClassCastException. The same holds for the other three map-returning lookups.
        Entity entity = (Entity) getEntityPersister().fetch(entityClass).getById(id);
        return Assembler.entityToMap(entity);
    }

    /**
     * 通过实体类和数据ID获取数据
     *
     * @param entityClass 实体类
     * @param id          数据ID
     * @return 返回数据对应的MapEx
     */
    public MapEx findDataById(Class entityClass, String id) {
        Entity entity = (Entity) getEntityPersister().fetch(entityClass).getById(id);
        return Assembler.entityToMap(entity);
    }

    /**
     * 获取一个实体的数据
     *
     * @param entityClass 实体的类
     * @param id          实体的ID
     * @return 实体数据对应的MapEx
     */
    public MapEx<String, ?> findEntityData(Class<?> entityClass, long id) {
        Entity entity = (Entity) getEntityPersister().fetch(entityClass).getById(id);
        return Assembler.entityToMap(entity);
    }

    /**
     * 获取一个实体的数据
     *
     * @param entityClass 实体的类
     * @param id          实体的ID
     * @return 实体数据对应的MapEx
     */
    public MapEx<String, ?> findEntityData(Class<?> entityClass, String id) {
        Entity entity = (Entity) getEntityPersister().fetch(entityClass).getById(id);
        return Assembler.entityToMap(entity);
    }

    /**
     * 批量删除实体对应的数据
     *
     * @param entityClass 实体类
     * @param idList      数据主键的列表
     */
    public void batchRemoveEntity(Class entityClass, List idList) {
        // The table name comes from the entity's mapping. The ids are bound as the named list
        // parameter idList, so they are not spliced into the SQL text. The row delete runs through
        // the SQL persister, not the entity persister.
        String sql = "DELETE FROM " + this.getEntityPersister().getDbTableNameByEntityClass(entityClass) + " WHERE id IN (:idList)";
        MapEx params = new MapEx<String, Object>();
        params.set("idList", idList);
        this.getSqlPersister().executeNonQuery(sql, params);
    }

    /**
     * 根据传入的数据来保存实体
     */
    public Entity saveEntity(Entity entity) {
        return (Entity) this.getEntityPersister().save(entity);
    }

    /**
     * 根据传入的数据来更新实体
     */
    public Entity updateEntity(Entity entity) {
        return (Entity) this.getEntityPersister().update(entity);
    }

    /**
     * 保存或更新实体数据
     *
     * @param data        实体数据
     * @param entityClass 实体类型
     * @return 返回实体对象
     */
    public Entity saveOrUpdateEntity(MapEx data, Class entityClass) {
        // The row counts as an update when an id is present. For an identifier type of exactly
        // StringType, the id must also be non-blank. For example, id "  " with a String key
        // creates a new entity, while id 0 with a numeric key is looked up and fails if no row 0
        // exists.
        Object id = data.get(Entity.ID);
        ClassMetadata classMetadata = ((EntityPersisterImpl) this.getEntityPersister()).getHibernateTemplate().getSessionFactory()
                .getClassMetadata(entityClass);
        Type idType = classMetadata.getIdentifierType();
        boolean isUpdate = !Objects.isNull(id) && (!StringType.class.equals(idType.getClass()) || !StrUtil.isBlank(String.valueOf(id)));

        // An update starts from the stored entity so that fields missing from data keep their
        // current values. An insert starts from a fresh instance.
        Entity entity = (Entity) (isUpdate ? this.findEntity(entityClass).getById(id) : Entity.create(entityClass));
        // A lookup that returns nothing must stop here, because mapToEntity below needs an object
        // to fill.
        if (isUpdate && entity == null) {
            throw new BizException("更新的数据不存在。");
        }

        // Copies the values from data onto the entity before it is persisted.
        Assembler.mapToEntity(data, entity);

        if (isUpdate) {
            this.getEntityPersister().update(entity);
        } else {
            this.getEntityPersister().save(entity);
        }

        // Returns this entity object, not the value returned by save or update.
        return entity;
    }

    /**
     * 查找数据
     *
     * @param entityClass 实体类
     * @param <E>         返回的实体
     * @return 实体抓取器
     */
    public <E> EntityFetcher<E> find(Class<E> entityClass) {
        return this.getEntityPersister().fetch(entityClass);
    }
}
