/*
 * Wraps a single EventEnum value so it can be handed to SystemEventHandler.onEvent; the value can
 * be replaced after construction.
 */
package io.maple.framework.core.event.base;

/**
 * @ClassName Event
 */
public class Event {
    private EventEnum eventName;

	public EventEnum getEventName() {
		return eventName;
	}
	public void setEventName(EventEnum eventName) {
		this.eventName = eventName;
	}
	public Event(EventEnum eventName) {
		super();
		this.eventName = eventName;
	}
}
