package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;

import java.util.List;

public interface FrameworkCommonService extends BaseService {

    List<String> findAreaPermissions(String id, long roleId, String dataDefineId);

    /**
     * includeChildren is varargs and may be omitted or left empty.
     */
    List<String> findAreaBelowPermissions(String id, boolean... includeChildren);
}
