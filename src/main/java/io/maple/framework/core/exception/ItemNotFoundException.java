package io.maple.framework.core.exception;

/**
 * A BusinessException, so exporters return its translated message code as a failure.
 */
public class ItemNotFoundException extends BusinessException {

	public ItemNotFoundException() {
		super("ITEM_NOT_FOUND");
	}

	public ItemNotFoundException(String messageCode) {
		super(messageCode);
	}

	public ItemNotFoundException(String messageCode, Throwable cause) {
		super(messageCode, cause);
	}
	
	
}
