package io.maple.framework.core.exception;

/**
 * BusinessException subtype that passes the message code, with an optional cause, straight to its
 * parent.
 */
public class SchedulerTaskException extends BusinessException {

	public SchedulerTaskException(String messageCode) {
		super(messageCode);
	}

	public SchedulerTaskException(String messageCode, Throwable cause) {
		super(messageCode, cause);
	}
	
	
}
