/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.exporter;

import com.tripnx.framework.component.rpc.api.exception.InvokeExporterServiceException;

/**
 * 导出服务基类
 */
public abstract class BaseServiceExporter implements ServiceExporter {

	@Override
	public ServiceExporterResponse execute(ServiceExporterRequest request) throws InvokeExporterServiceException {
		return serviceInvoke(request);
	}

	protected abstract ServiceExporterResponse serviceInvoke(ServiceExporterRequest request)
			throws InvokeExporterServiceException;

	protected ServiceExporterResponse responseSuccess(String message) {
		return new ServiceExporterResponse(true, null, message);
	}

	protected ServiceExporterResponse responseFail(String message) {
		return new ServiceExporterResponse(false, null, message);
	}

	protected ServiceExporterResponse responseFail(String code, String message) {
		return new ServiceExporterResponse(false, code, message);
	}

}
