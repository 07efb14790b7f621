/*
 * Unchecked exception carrying only a message; it has no cause constructor.
 */
package io.maple.framework.core.exception;

/**
 * 运行时发生的致命性异常
 *
 */
public class FatalRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FatalRuntimeException(String msg) {
		super(msg);
	}

}
