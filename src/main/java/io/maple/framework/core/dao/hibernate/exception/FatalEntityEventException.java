/*
 * Subtype of BusinessException; the cause-only constructor supplies the fixed message code
 * FATAL_ENTITY_EVENT_ERROR, while the others pass the given message code through unchanged.
 */
package io.maple.framework.core.dao.hibernate.exception;

import io.maple.framework.core.exception.BusinessException;

public class FatalEntityEventException  extends BusinessException  {

	public FatalEntityEventException(Throwable cause) {
		super("FATAL_ENTITY_EVENT_ERROR", cause);
	}

	public FatalEntityEventException(String messageCode) {
		super(messageCode);

	}

	public FatalEntityEventException(String messageCode, Throwable cause) {
		super(messageCode, cause);

	}
}
