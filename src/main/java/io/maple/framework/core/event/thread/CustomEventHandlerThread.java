/*
 * Runnable that delivers one custom event through SystemEventResolver.fireCustomEvent when run, so
 * it can be handed to a thread or executor; the params array reference is stored as given.
 */
package io.maple.framework.core.event.thread;

import io.maple.framework.core.event.resolver.SystemEventResolver;

/**
 * @ClassName CustomEventHandlerThread
 */
public class CustomEventHandlerThread implements Runnable {
	
	private String eventName;
	private Object[] params;
	
	public CustomEventHandlerThread(String eventName, Object[] params) {
		this.eventName = eventName;
		this.params = params;
	}

	@Override
	public void run() {
		SystemEventResolver.fireCustomEvent(eventName, params);
	}
}
