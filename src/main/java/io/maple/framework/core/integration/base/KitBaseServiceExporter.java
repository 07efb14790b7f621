/*
 * Base for service exporters that turns failures into failure responses instead of letting them
 * propagate. serviceInvoke delegates to the subclass's invoke. A BusinessException becomes a
 * failure carrying its message code and the text Application translates from that code and its
 * params. Any other Exception is logged and reported with a message that depends on product mode.
 * Errors are not caught.
 */
package io.maple.framework.core.integration.base;

import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.BaseServiceExporter;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import io.maple.framework.core.exception.BusinessException;
import io.maple.framework.listener.Application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 默认的抽象框架服务
 *
 */
public abstract class KitBaseServiceExporter extends BaseServiceExporter {

	private final static Logger log = LoggerFactory.getLogger(KitBaseServiceExporter.class);

	@Override
	protected ServiceExporterResponse serviceInvoke(ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		ServiceExporterResponse response = null;
		try {
			response = invoke(request);
		} catch (BusinessException e) {
			// 提示业务异常信息
			response = responseFail(e.getMessageCode(),
					Application.getInstance().translateBusinessMessage(e.getMessageCode(), e.getParams()));
		} catch (Exception e) {
			log.error("Service Exporter Exception has occured", e);
			// In product mode callers get the configured friendly message, so the raw exception
			// text is hidden from them.
			response = responseFail(Application.getInstance().getAppConfig().isProductMode()
					? Application.getInstance().getAppConfig().getFriendlyRuntimeErrorMessage() : e.getMessage());
		}
		return response;
	}

	/**
	 * 子类具体使用当前服务接口时的实现, 通用公共异常（非业务）在当前接口已过滤捕获
	 *
	 * @param request 请求
	 * @return 返回
	 * @throws InvokeExporterServiceException
	 */
	protected abstract ServiceExporterResponse invoke(ServiceExporterRequest request)
			throws InvokeExporterServiceException;

}
