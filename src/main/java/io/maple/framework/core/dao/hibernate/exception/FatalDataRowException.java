/*
 * Unchecked Spring NestedRuntimeException subtype that takes a message, with or without a wrapped
 * cause, and adds no behavior of its own.
 */
package io.maple.framework.core.dao.hibernate.exception;

import org.springframework.core.NestedRuntimeException;

public class FatalDataRowException extends NestedRuntimeException {
	public FatalDataRowException(String msg) {
		super(msg);
	}

	public FatalDataRowException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
