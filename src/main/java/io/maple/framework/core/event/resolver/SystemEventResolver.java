/*
 * Holds one process-wide SystemEventHandler and forwards fired events to it. initResolver must run
 * first with a non-null handler; until then fireEvent and fireCustomEvent return without calling
 * anything.
 */
package io.maple.framework.core.event.resolver;

import io.maple.framework.core.event.SystemEventHandler;
import io.maple.framework.core.event.base.Event;
import io.maple.framework.core.event.base.EventEnum;

/**
 * @ClassName SystemEventResolver
 */
public class SystemEventResolver {
	private static SystemEventResolver instance;
	private SystemEventHandler hander;
	
	private SystemEventResolver(SystemEventHandler hander) {
		this.hander = hander;
	}
	
	public static void initResolver(SystemEventHandler handler) {
		synchronized (SystemEventResolver.class) {
			if(handler == null) {
				return;
			}
			// Only the first non-null handler is kept, so later initResolver calls are ignored.
			if(instance == null) {
				instance = new SystemEventResolver(handler);
			}
		}
	}
	
	public static SystemEventResolver getInstance() {
		return instance;
	}

	public SystemEventHandler getEventHandler() {
		return instance.hander;
	}
	
	/**
	 * 事件触发器
	 * @param eventName
	 * @param params
	 */
	public static void fireEvent(EventEnum eventName, Object... params) {
		// A new Event is built on each call, and params are passed through unchanged.
		if(instance != null)
			instance.getEventHandler().onEvent(new Event(eventName), params);
	}
	
	/**
	 * 自定义事件触发器
	 * @param eventName
	 * @param params
	 */
	public static void fireCustomEvent(String eventName, Object... params) {
		if(instance != null)
			instance.getEventHandler().onCustomEvent(eventName, params);
	}
}
