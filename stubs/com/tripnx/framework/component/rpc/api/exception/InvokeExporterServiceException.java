/* Stand-in for the maker's RPC API (not served by any registry), written from the project's callers. */
package com.tripnx.framework.component.rpc.api.exception;

/**
 * 申请访问导出服务异常
 */
public class InvokeExporterServiceException extends io.maple.framework.core.exception.InvokeExporterServiceException {

	private static final long serialVersionUID = 1L;

	public InvokeExporterServiceException(String message, Throwable e) {
		super(message, e);
	}

}
