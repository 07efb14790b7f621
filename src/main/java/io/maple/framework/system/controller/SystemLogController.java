/*
 * Serves the system log page query. It returns an error page result when log storage is disabled
 * in the application config, and otherwise the service's page of logs filtered by the request
 * data.
 */
package io.maple.framework.system.controller;

import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.utils.Page;
import io.maple.framework.listener.Application;
import io.maple.framework.system.service.SystemLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/sys/log")
public class SystemLogController extends FreemarkerBaseController {

	@Autowired
	private SystemLogService systemLogService;

	@ResponseBody
	@RequestMapping("/fetchSysLogPager")
	public Object fetchSysLogPager(int pageNow, int pageSize) {
		// The config check runs before any query, so while storage is off the service is never
		// called.
		if (!Application.getInstance().getAppConfig().isSysLogStorageEnable())
			return Page.error("系统日志未开启，无法显示");
		return systemLogService.findSystemLogPager(pageNow, pageSize, this.getData());
	}
}
