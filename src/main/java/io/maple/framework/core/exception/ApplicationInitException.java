/*
 * Subclass of ApplicationException that only forwards a message, with an optional cause, to its
 * parent.
 */
package io.maple.framework.core.exception;

public class ApplicationInitException extends ApplicationException {

	public ApplicationInitException(String msg) {
		super(msg);
	}

	public ApplicationInitException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
