package io.maple.framework.core.event;

import io.maple.framework.core.event.base.Event;

/**
 * @ClassName SystemEventHandler
 */
public interface SystemEventHandler {

	/**
	 * Called by SystemEventResolver.fireEvent with a new Event for each fire; params arrive
	 * unchanged.
	 */
	void onEvent(Event event, Object... params);

	/**
	 * 自定义事件
	 * @param eventName
	 * @param params
	 */
	void onCustomEvent(String eventName, Object... params);	
}
