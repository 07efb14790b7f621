/*
 * Subtype of BusinessException; given only a cause it uses the fixed message code
 * UPDATE_AUTO_FILL_FAILED, otherwise it passes the caller's message code, with or without a cause.
 */
package io.maple.framework.core.dao.hibernate.exception;

import io.maple.framework.core.exception.BusinessException;

public class FatalUpdateAutoFillException extends BusinessException {

    public FatalUpdateAutoFillException(Throwable cause) {
        super("UPDATE_AUTO_FILL_FAILED",cause);
    }

    public FatalUpdateAutoFillException(String messageCode) {
        super(messageCode);
    }

    public FatalUpdateAutoFillException(String messageCode, Throwable cause) {
        super(messageCode, cause);
    }
}
