/*
 * Unchecked exception that can carry an error code in a params map alongside the usual message and
 * cause.
 */
package io.maple.framework.core.exception;

import io.maple.framework.core.data.MapEx;

/**
 * 申请访问导出服务异常
 *
 */
public class InvokeExporterServiceException extends RuntimeException {

	private static final long serialVersionUID = 1943885443704051973L;

	/**
	 * Created with the object, so getParams never returns null. It stays empty unless a
	 * constructor taking exCode is used.
	 */
	private MapEx<String, String> params = new MapEx<>();

	public MapEx<String, String> getParams() {
		return params;
	}

	public InvokeExporterServiceException() {
		super();
	}

	/**
	 * The code goes only into params under "exCode"; getMessage returns the message alone.
	 */
	public InvokeExporterServiceException(String exCode, String message) {
		super(message);
		this.params.set("exCode", exCode);
	}

	public InvokeExporterServiceException(String message) {
		super(message);
	}

	public InvokeExporterServiceException(Throwable e) {
		super(e);
	}

	public InvokeExporterServiceException(String message, Throwable e) {
		super(message, e);
	}

	public InvokeExporterServiceException(String exCode, String message, Throwable e) {
		super(message, e);
		this.params.set("exCode", exCode);
	}

}
