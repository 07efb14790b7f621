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
    List<E> getChildrenForRole(Serializable nodeId,String roleId);
    /**
     * Unlike getChildrenForRole, this also takes a long bizItemCode next to the userId.
     */
    List<E> getChildrenForUser(Serializable nodeId,String userId,long bizItemCode);
}
