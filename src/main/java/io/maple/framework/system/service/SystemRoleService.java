/*
 * Service contract for roles. It pages and lists roles, saves and deletes them, and adds or
 * removes a role's users. It also resolves a user's roles and permissions, as sets or as a list of
 * permission ids.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.util.List;
import java.util.Set;

public interface SystemRoleService extends BaseService {


    Page<?> findRolePage(int pageNO, int pageSize, MapEx params);

    void saveRoleInfo(MapEx params);

    void deleteRoles(List<String> ids);

    Page<?> findUserList(int pageNO, int pageSize, MapEx params);

    void addRoleUsers(String roleId, List<String> userIds);

    void removeUserByRoleId(String roleId, List<String> userIds);

    Set<String> fetchRolesByUserId(String userId);

    Set<String> fetchPermissionsByUserId(String userId);

    List<String> findPermissionIdsByUserId(String userId);

    List<?> findRolesList();
}
