package io.maple.framework.system.service;

import io.maple.framework.system.entity.AreaBizDataDefine;
import io.maple.framework.system.entity.AreaPermissionResult;
import io.maple.framework.system.entity.RoleAreaBizDataPermission;

import java.io.Serializable;
import java.util.List;

/**
 * 分区数据权限服务接口
 */
public interface AreaPermissionService {


    /**
     * @param bizId           数据ID
     * @param definePermisson 限制数据范围
     */
    void allocate(final String roleId, final Serializable bizId,
                  final int definePermisson);

    /**
     * 对指定角色分配机构权限.如:当前属性中拥有的区域码.
     */
    void allocate(final String roleId, final Serializable bizId,
                  final String limitData);

    /**
     * 对指定角色进行数据权限配置 用于将权限标识和权限范围同时一次性保存
     */
    RoleAreaBizDataPermission allocate(String roleId, Serializable bizId);

    /**
     * 解除指定角色的,数据权限
     */
    void deallocate(String roleId, Serializable bizId);

    /**
     * 修改权限值
     */
    public void modifyPermissionValue(long permissionId, int definePermisson,
                                      boolean inheritable, boolean cascade);

    /**
     * 修改权限值
     *
     * @param permissionId    权限记录ID
     * @param definePermisson 当前权限
     * @param inheritable     是否可继承
     * @param cascade         是否需要级联处理上级和挂靠点权限
     */
    void modifyPermissionValue(long permissionId, String definePermisson,
                               boolean inheritable, boolean cascade);

    /**
     * 查询已分配的指定角色的数据权限
     */
    RoleAreaBizDataPermission getRolePermission(String roleId, Serializable bizId);

    /**
     * 获取所有可使用分区数据权控制的业务数据
     */
    List<AreaBizDataDefine> getAreaBizDataDefines();

    /**
     * 获取当前登录用户所持有的区域权限
     */
    AreaPermissionResult getAvailableAreaCodes(long bizId);

    /**
     * Overload limited to the subtree under rootAreaCode.
     */
    AreaPermissionResult getAvailableAreaCodes(long bizItemCode, String rootAreaCode);


    /**
     * 获取当前用户所有分区业务数据权限
     */
    AreaPermissionResult findAreaPermissions();

    /**
     * Tells whether any of the current user's roles holds this item's permission in any area.
     */
    boolean hasPermissionArea(long bizItemCode);
}
