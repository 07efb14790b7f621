/*
 * Unchecked exception offering all five RuntimeException constructor forms, with no state of its
 * own.
 */
package io.maple.framework.core.exception;

/**
 * 当用户Session已被声明过期时抛出的异常
 *
 */
public class SessionKickedException extends RuntimeException {

	private static final long serialVersionUID = 5787603998080831361L;

	public SessionKickedException() {
		super();
	}

	/**
	 * Passing false for writableStackTrace skips capturing the stack trace, and false for
	 * enableSuppression makes addSuppressed have no effect.
	 */
	public SessionKickedException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public SessionKickedException(String message, Throwable cause) {
		super(message, cause);
	}

	public SessionKickedException(String message) {
		super(message);
	}

	public SessionKickedException(Throwable cause) {
		super(cause);
	}

}
