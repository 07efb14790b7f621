/*
 * Plugs the sample's own event and incident handlers into the framework Application by returning
 * their classes. It is a Spring component, so the context creates it.
 */
package io.maple.sample.app;

import io.maple.framework.core.event.SystemEventHandler;
import io.maple.framework.core.handler.SystemIncidentHandler;
import io.maple.framework.listener.Application;

import org.springframework.stereotype.Component;

/**
 * 应用程序，由根上下文创建并在刷新后初始化框架
 *
 */
@Component
public class SampleApplication extends Application {

	@Override
	public Class<? extends SystemEventHandler> getSystemEventHandlerType() {
		// Returns the handler class, not an instance; creating the handler is left to the
		// framework.
		return SampleSystemEventHandler.class;
	}

	@Override
	public Class<? extends SystemIncidentHandler> getSystemIncidentHandlerType() {
		return SampleSystemIncidentHandler.class;
	}
}
