/*
 * Unchecked exception with a message and an optional cause; ClassUtil and ResponseUtil wrap their
 * failures in it.
 */
package io.maple.framework.core.exception;

/**
 * 应用程序运行时异常
 *
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String msg) {
		super(msg);
	}

	public ApplicationException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
