package io.maple.framework.core.dao.base;

import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.data.Entity;
import io.maple.framework.core.data.MapEx;

import java.util.List;

/**
 * Contract for the data access helpers; BaseServiceImpl declares public methods with the same
 * signatures. Reads come in long and String id overloads, the MapEx variants return the entity
 * converted by Assembler, and saveOrUpdateEntity chooses insert or update from the id in the map.
 */
public interface BaseService {
    /**
     * 获取一个实体的数据
     *
     * @param entityClass 实体的类
     * @param id          实体的ID
     * @return 实体数据对应的MapEx
     */
    MapEx<String, ?> findEntityData(Class<?> entityClass, long id);

    /**
     * 获取一个实体的数据
     *
     * @param entityClass 实体的类
     * @param id          实体的ID
     * @return 实体数据对应的MapEx
     */
    MapEx<String, ?> findEntityData(Class<?> entityClass, String id);

    /**
     * 通过实体类和数据ID获取数据
     *
     * @param entityClass 实体类
     * @param id          数据ID
     * @return 返回数据对应的MapEx
     */
    MapEx findDataById(Class entityClass, long id);

    /**
     * 通过实体类和数据ID获取数据
     *
     * @param entityClass 实体类
     * @param id          数据ID
     * @return 返回数据对应的MapEx
     */
    MapEx findDataById(Class entityClass, String id);

    /**
     * 批量删除实体对应的数据
     *
     * @param entityClass 实体类
     * @param idList      数据主键的列表
     */
    void batchRemoveEntity(Class entityClass, List idList);

    /**
     * 通过实体类和ID读取数据
     */
    <E> E findEntityById(Class<E> entityClass, long id);

    /**
     * 通过实体类和ID读取数据
     */
    <E> E findEntityById(Class<E> entityClass, String id);

    /**
     * 根据传入的数据来保存实体
     */
    Entity saveEntity(Entity entity);

    /**
     * 根据传入的数据来更新实体
     */
    Entity updateEntity(Entity entity);

    /**
     * 保存或更新实体数据
     *
     * @param data        实体数据
     * @param entityClass 实体类型
     * @return 返回实体对象
     */
    Entity saveOrUpdateEntity(MapEx data, Class entityClass);

    /**
     * 查找数据
     *
     * @param entityClass 实体类
     * @param <E>         返回的实体
     * @return 实体抓取器
     */
    <E> EntityFetcher<E> find(Class<E> entityClass);
}
