/*
 * Subtype of BusinessException; the cause-only constructor supplies the fixed message code
 * CREATE_AUTO_FILL_FAILED, while the others pass the caller's message through unchanged.
 */
package io.maple.framework.core.dao.hibernate.exception;

import io.maple.framework.core.exception.BusinessException;

public class FatalCreateAutoFillException extends BusinessException {
    public FatalCreateAutoFillException(Throwable cause) {
        super("CREATE_AUTO_FILL_FAILED", cause);
    }

    public FatalCreateAutoFillException(String msg) {
        super(msg);
    }

    public FatalCreateAutoFillException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
