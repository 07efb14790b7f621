/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package io.maple.framework.core.handler.ex;

/**
 * 平台全局事件处理器处理事件时抛出的异常
 *
 */
public class SystemIncidentException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemIncidentException(String msg) {
		super(msg);
	}

}
