/*
 * Runnable that fires one EventEnum event through SystemEventResolver.fireEvent when run, so it
 * can be handed to a thread or executor; the params array reference is stored as given.
 */
package io.maple.framework.core.event.thread;

import io.maple.framework.core.event.base.EventEnum;
import io.maple.framework.core.event.resolver.SystemEventResolver;

/**
 * @ClassName EventHandlerThread
 */
public class EventHandlerThread implements Runnable {

	private EventEnum eventEnum;
	private Object[] params;
	
	public EventHandlerThread(EventEnum eventEnum, Object[] params) {
		this.eventEnum = eventEnum;
		this.params = params;
	}

	@Override
	public void run() {
		SystemEventResolver.fireEvent(eventEnum, params);
	}
}
