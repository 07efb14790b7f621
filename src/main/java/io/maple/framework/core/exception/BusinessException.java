/*
 * Unchecked exception identified by a message code, which is also passed up as the exception
 * message. It optionally carries a params map that callers can read back with getParams.
 */
package io.maple.framework.core.exception;

import io.maple.framework.core.data.MapEx;

import org.springframework.core.NestedRuntimeException;

public class BusinessException extends NestedRuntimeException {

	private String messageCode;
	
	/**
	 * Null after the two code-only constructors until setParams is called; subclasses may also
	 * assign it directly.
	 */
	protected MapEx<?, ?> params;

	public BusinessException(String messageCode) {
		super(messageCode);
		this.messageCode = messageCode;
	}

	public BusinessException(String messageCode, Throwable cause) {
		super(messageCode, cause);
		this.messageCode = messageCode;
	}

	public String getMessageCode() {
		return messageCode;
	}

	/**
	 * Chains to the single-argument constructor, so messageCode is set before params is attached.
	 */
	public BusinessException(String messageCode, MapEx<?, ?> params) {
		this(messageCode);
		this.params = params;
	}

	public MapEx<?, ?> getParams() {
		return params;
	}

	public void setParams(MapEx<?, ?> params) {
		this.params = params;
	}
}
