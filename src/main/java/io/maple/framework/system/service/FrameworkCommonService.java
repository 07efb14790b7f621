package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;

import java.util.List;

public interface FrameworkCommonService extends BaseService {

    List<String> findAreaPermissions(String userId, long bizItemCode, String rootAreaCode);

    /**
     * containsCurrentArea is varargs and may be omitted or left empty.
     */
    List<String> findAreaBelowPermissions(String areaCode, boolean... containsCurrentArea);
}
