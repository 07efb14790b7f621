/*
 * Unchecked exception built on Spring's NestedRuntimeException, carrying a message and optionally
 * the cause of the failure.
 */
package io.maple.framework.core.dao.hibernate.exception;

import org.springframework.core.NestedRuntimeException;

public class CopyPropertiesToEntityException extends NestedRuntimeException {
	public CopyPropertiesToEntityException(String msg) {
		super(msg);
	}

	public CopyPropertiesToEntityException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
