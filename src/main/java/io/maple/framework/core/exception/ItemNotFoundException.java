/*
 * BusinessException subtype for a missing item, with a default code or any code the caller
 * chooses.
 */
package io.maple.framework.core.exception;

import io.maple.framework.core.app.message.DefaultMessageCodes;

public class ItemNotFoundException extends BusinessException {

	/**
	 * With no arguments the code is DefaultMessageCodes.ITEM_NOT_FOUND; the other constructors
	 * accept any code.
	 */
	public ItemNotFoundException() {
		super(DefaultMessageCodes.ITEM_NOT_FOUND);
	}

	public ItemNotFoundException(String messageCode) {
		super(messageCode);
	}

	public ItemNotFoundException(String messageCode, Throwable cause) {
		super(messageCode, cause);
	}
	
	
}
