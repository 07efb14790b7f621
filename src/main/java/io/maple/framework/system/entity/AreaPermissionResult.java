/*
 * Carries the outcome of an area permission check: a flag for full access and the list of
 * available area codes. Instances are built only through the static build factories.
 */
package io.maple.framework.system.entity;

import com.google.common.collect.Lists;

import java.util.List;

public class AreaPermissionResult{


    /**
     * 区域权限标识
     */
    private boolean allPermissions;

    /**
     * 返回的 区域编码
     */
    private List<?> availableAreaCodes = Lists.newArrayList();


    public boolean isAllPermissions() {
        return allPermissions;
    }

    public void setAllPermissions(boolean allPermissions) {
        this.allPermissions = allPermissions;
    }

    public List<?> getAvailableAreaCodes() {
        return availableAreaCodes;
    }

    public void setAvailableAreaCodes(List<?> availableAreaCodes) {
        this.availableAreaCodes = availableAreaCodes;
    }

    private AreaPermissionResult(){}

    private AreaPermissionResult(boolean allPermissions, List<?> availableAreaCodes){
        this.allPermissions=allPermissions;
        this.availableAreaCodes=availableAreaCodes;
    }

    /**
     * Gives a false flag and the empty, modifiable list from the field initializer.
     */
    public static AreaPermissionResult build(){
        return new AreaPermissionResult();
    }

    /**
     * Stores the given list reference as it is, with no copy and no null check.
     */
    public static AreaPermissionResult build(boolean allPermissions, List<?> availableAreaCodes){
        return new AreaPermissionResult(allPermissions,availableAreaCodes);
    }
}
