/*
 * Declares the five hooks that turn an AppConfig into web setup: context init parameters, listener
 * classes, servlet and filter descriptors, and FreeMarker security tags keyed by name.
 */
package io.maple.framework.listener.config.base;

import com.jagregory.shiro.freemarker.SecureTag;

import io.maple.framework.config.AppConfig;
import io.maple.framework.listener.config.filter.FilterConfiguration;
import io.maple.framework.listener.config.servlet.ServletConfiguration;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

public interface WebConfigurationResolver {

    Map<String, String> configInitParameters(AppConfig config);

    List<Class<? extends EventListener>> configListeners(AppConfig config);

    List<ServletConfiguration> configServlets(AppConfig config);

    List<FilterConfiguration> configFilters(AppConfig config);

    Map<String, SecureTag> resolveFmkrShiroTag(AppConfig config);

}
