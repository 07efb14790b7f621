package io.maple.framework.core.exception;

/**
 * Extends Error, not Exception, so catch (Exception) blocks do not intercept it.
 */
public class RedisInitializeFailedError extends Error {

	private static final long serialVersionUID = 5869881009125105824L;

	public RedisInitializeFailedError() {
		super();
	}

	public RedisInitializeFailedError(String message) {
		super(message);
	}

}
