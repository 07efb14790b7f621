/*
 * Logs every framework event and custom event, with its name and parameters, at info level.
 */
package io.maple.sample.app;

import io.maple.framework.core.event.SystemEventHandler;
import io.maple.framework.core.event.base.Event;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 应用的系统事件处理器：记录用户、组织、区域等系统事件
 *
 */
@Component
public class SampleSystemEventHandler implements SystemEventHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(SampleSystemEventHandler.class);

	@Override
	public void onEvent(Event event, Object... params) {
		// deepToString prints nested arrays among the parameters element by element instead of as
		// array references.
		LOGGER.info("系统事件 {} {}", event.getEventName(), Arrays.deepToString(params));
	}

	@Override
	public void onCustomEvent(String eventName, Object... params) {
		// Custom events arrive by name only, so the name string is logged directly.
		LOGGER.info("自定义事件 {} {}", eventName, Arrays.deepToString(params));
	}
}
