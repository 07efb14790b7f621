package io.maple.framework.system.service;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.base.TreeService;
import io.maple.framework.system.entity.AreaInfoEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 分区服务
 *
 * @param <E>
 */
public interface AreaService<E> extends TreeService<E> {
    AreaInfoEntity saveAreaInfo(MapEx params);
    List<E> getChildrenForRole(Serializable roleId,String areaCode);
    /**
     * Unlike getChildrenForRole, this also takes a long roleId next to the Serializable userId.
     */
    List<E> getChildrenForUser(Serializable userId,String areaCode,long roleId);
}
