/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.dispatcher;

import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporter;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;
import com.tripnx.framework.component.rpc.api.service.ExternalInterfaceService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import cn.hutool.core.io.IoUtil;
import cn.hutool.json.JSONUtil;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.web.HttpRequestHandler;

/**
 * 导出服务入口 (bean exportEntryService): 按服务ID找到导出服务实例, 调用并以 JSON 写回响应
 */
public class ServiceExportEntry implements HttpRequestHandler, ApplicationContextAware {

	private ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		this.applicationContext = context;
	}

	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ServiceExporterRequest request = JSONUtil.toBean(IoUtil.read(req.getInputStream(), StandardCharsets.UTF_8),
				ServiceExporterRequest.class);
		String beanId = applicationContext.getBean(ExternalInterfaceService.class)
				.getServiceInvokerBeanId(request.getServiceId());
		ServiceExporterResponse response;
		if (beanId == null) {
			response = new ServiceExporterResponse(false, null, "No service mapped to " + request.getServiceId());
		} else {
			try {
				response = applicationContext.getBean(beanId, ServiceExporter.class).execute(request);
			} catch (InvokeExporterServiceException e) {
				response = new ServiceExporterResponse(false, null, e.getMessage());
			}
		}
		resp.setContentType("application/json;charset=UTF-8");
		resp.getWriter().write(JSONUtil.toJsonStr(response));
	}

}
