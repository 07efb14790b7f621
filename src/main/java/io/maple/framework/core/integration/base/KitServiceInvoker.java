package io.maple.framework.core.integration.base;

import com.tripnx.framework.component.rpc.api.dispatcher.ServiceInvoker;
import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import io.maple.framework.core.utils.ThreadPoolUtil;

/**
 * 门户平台服务调度器, 暴露申请服务导出服务的入口
 *
 */
public class KitServiceInvoker extends ServiceInvoker {

	/**
	 * 异步申请调用导出服务
	 * 
	 * @param beanId  实例ID
	 * @param request 请求对象
	 * @throws InvokeExporterServiceException
	 * 
	 */
	public static void invokeAsync(String beanId, ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		// Takes any bean id, unlike the methods below which hard-code theirs.
		ThreadPoolUtil.httpInvokeAsync(beanId, request);
	}

	/**
	 * 申请访问门户平台的服务导出服务
	 *
	 * @param request 请求对象
	 * @param isAsync 是否异步调用, 默认同步
	 * @return 返回
	 * @throws InvokeExporterServiceException
	 */
	public static ServiceExporterResponse invokeYktEnterprise(ServiceExporterRequest request, Boolean... isAsync) {
		// The call is async only when the first vararg is present and true. invokeYktEnterprise(r)
		// and invokeYktEnterprise(r, false) run synchronously, while invokeYktEnterprise(r, true)
		// queues the call and returns null, so callers of the async form must expect null.
		if (isAsync.length > 0 && isAsync[0]) {
			ThreadPoolUtil.httpInvokeAsync("yktEnterpriseServiceInvoker", request);
			return null;
		}
		// The synchronous path returns whatever the inherited invoke produces for this bean id.
		return invoke("yktEnterpriseServiceInvoker", request);
	}

	/**
	 * 申请访问门户平台的服务导出服务
	 *
	 * @param request 请求对象
	 * @param isAsync 是否异步调用, 默认同步
	 * @return 返回
	 * @throws InvokeExporterServiceException
	 */
	public static ServiceExporterResponse invokeYktPlatform(ServiceExporterRequest request, Boolean... isAsync) {
		// Same flag rule as invokeYktEnterprise, targeting the yktPlatformEntryServiceInvoker bean
		// instead.
		if (isAsync.length > 0 && isAsync[0]) {
			ThreadPoolUtil.httpInvokeAsync("yktPlatformEntryServiceInvoker", request);
			return null;
		}
		return invoke("yktPlatformEntryServiceInvoker", request);
	}

	/**
	 * 申请访问代理服务系统的服务导出服务
	 *
	 * @param request 请求对象
	 * @return 返回
	 * @throws InvokeExporterServiceException
	 */
	public static ServiceExporterResponse invokeProxy(ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		// Always synchronous; use invokeProxyAsync for the queued form.
		return invoke("proxyEntryServiceInvoker", request);
	}

	/**
	 * 申请代理平台同步(异步方法均不关注结果)
	 *
	 * @param request 请求对象
	 */
	public static void invokeProxyAsync(ServiceExporterRequest request) {
		// Asynchronous counterpart of invokeProxy; no response reaches the caller.
		ThreadPoolUtil.httpInvokeAsync("proxyEntryServiceInvoker", request);
	}

	/**
	 * 申请访问支付平台服务
	 *
	 * @param request 请求
	 * @return 返回
	 * @throws InvokeExporterServiceException
	 */
	public static ServiceExporterResponse invokePayment(ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		return invoke("paymentEntryServiceInvoker", request);
	}

	/**
	 * Synchronous only; no asynchronous wallet or payment variant exists here.
	 */
	public static ServiceExporterResponse invokeWallet(ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		return invoke("walletEntryServiceInvoker", request);
	}

	public static ServiceExporterResponse invokeBusinessPlatform(ServiceExporterRequest request)
			throws InvokeExporterServiceException {
		return invoke("businessPlatformEntryServiceInvoker", request);
	}

	public static void invokeBusinessPlatformAsync(ServiceExporterRequest request) {
		// Asynchronous counterpart of invokeBusinessPlatform, sharing its bean id; no response is
		// returned.
		ThreadPoolUtil.httpInvokeAsync("businessPlatformEntryServiceInvoker", request);
	}

}
