/*
 * Service contract for system logs: saving a batch of ApplicationSystemLog entries in one call,
 * and paging through stored logs with filter parameters.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.log.ApplicationSystemLog;
import io.maple.framework.core.utils.Page;

import java.util.List;

public interface SystemLogService extends BaseService {

    void saveBatchSystemLogs(List<ApplicationSystemLog> systemLogs);

    Page findSystemLogPager(int pageNo, int pageSize, MapEx params);
}
