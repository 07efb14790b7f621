/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.exporter;

import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;

/**
 * 导出服务, 由调度入口调用
 */
public interface ServiceExporter {

	ServiceExporterResponse execute(ServiceExporterRequest request) throws InvokeExporterServiceException;

}
