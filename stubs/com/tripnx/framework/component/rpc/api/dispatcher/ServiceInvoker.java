/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.dispatcher;

import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONUtil;
import lombok.Getter;
import lombok.Setter;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 服务调度器: 以实例ID找到调度器实例, 将请求以 JSON 提交到其 serviceUrl (目标应用的 /httpInvoker/exportEntryService)
 */
public class ServiceInvoker implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Getter
	@Setter
	private String serviceUrl;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		applicationContext = context;
	}

	public static ServiceExporterResponse invoke(String beanId, ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		String url = applicationContext.getBean(beanId, ServiceInvoker.class).getServiceUrl();
		try (HttpResponse response = HttpRequest.post(url).body(JSONUtil.toJsonStr(request)).execute()) {
			if (!response.isOk()) {
				throw new InvokeExporterServiceException("HTTP " + response.getStatus() + " from " + url, null);
			}
			return JSONUtil.toBean(response.body(), ServiceExporterResponse.class);
		} catch (RuntimeException e) {
			if (e instanceof InvokeExporterServiceException) {
				throw e;
			}
			throw new InvokeExporterServiceException(e.getMessage(), e);
		}
	}

}
