/*
 * Subtype of BusinessException; the cause-only constructor supplies the fixed message code
 * FATAL_VALIDATE_FAILED, and the others forward the given message code.
 */
package io.maple.framework.core.dao.hibernate.exception;

import io.maple.framework.core.exception.BusinessException;

public class FatalValidateException extends BusinessException {
	public FatalValidateException(Throwable cause) {
		super("FATAL_VALIDATE_FAILED", cause);
	}

	public FatalValidateException(String messageCode) {
        super(messageCode);
	}
	public FatalValidateException(String messageCode, Throwable cause) {
		super(messageCode, cause);
	}
}
