/*
 * Spring nested runtime exception that also keeps a copy of its message in its own field.
 */
package io.maple.framework.core.exception;

import org.springframework.core.NestedRuntimeException;

public class TranslateDictException extends NestedRuntimeException {

	private String message;

	public TranslateDictException(String msg) {
		super(msg);
	}

	public TranslateDictException(String msg, Throwable cause) {
		super(msg, cause);
		this.message = msg;
	}

	/**
	 * Returns null when built with the single-argument constructor, since only the two-argument
	 * one stores msg.
	 */
	public String getCustomerMessage() {
		return message;
	}

}
