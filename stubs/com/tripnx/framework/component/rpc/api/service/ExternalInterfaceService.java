/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.service;

/**
 * 外部接口服务: 服务ID到导出服务实例ID的映射
 */
public interface ExternalInterfaceService {

	String getServiceInvokerBeanId(String serviceId);

}
