/*
 * Tree service for groups. It offers a paged search, saves a group from a parameter map, and
 * computes the next group mark under a node code.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.tree.base.TreeService;
import io.maple.framework.core.utils.Page;
import io.maple.framework.system.entity.GroupEntity;

public interface SystemGroupService<E> extends TreeService<E> {
    Page<?> findGroupPage(int pageNO, int pageSize, MapEx params);

    GroupEntity saveGroupInfo(MapEx params);

    String getNextGroupMark(String nodeCode);
}
