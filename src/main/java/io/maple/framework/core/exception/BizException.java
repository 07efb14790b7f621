/*
 * Business exceptions that keep the readable text in params under "message". The message code is
 * either the fixed ORIG_TEXT_MESSAGE or the given exCode.
 */
package io.maple.framework.core.exception;

import io.maple.framework.core.data.MapEx;

public class BizException extends BusinessException {

	/**
	 * Writes into the caller's map before keeping it, so the caller's own instance gains the
	 * "message" key.
	 */
	public BizException(String message, MapEx<?, ?> params) {
		super("ORIG_TEXT_MESSAGE");
		params.set("message", message);
		this.setParams(params);
	}

	/**
	 * Here the code serves as the message code and is also copied into params under "exCode".
	 */
	public BizException(String exCode, String message) {
		super(exCode);
		MapEx<?, ?> params = new MapEx<>();
		params.set("exCode", exCode);
		params.set("message", message);
		this.setParams(params);
	}

	public BizException(String message) {
		super("ORIG_TEXT_MESSAGE", MapEx.create("message", message));
	}

}
