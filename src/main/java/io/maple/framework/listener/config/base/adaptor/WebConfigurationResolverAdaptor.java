/*
 * Supplies null-returning versions of the same five methods the resolver interface declares, so a
 * subclass can override only the ones it needs. The class does not implement the interface itself.
 */
package io.maple.framework.listener.config.base.adaptor;

import com.jagregory.shiro.freemarker.SecureTag;

import io.maple.framework.config.AppConfig;
import io.maple.framework.listener.config.filter.FilterConfiguration;
import io.maple.framework.listener.config.servlet.ServletConfiguration;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

/**
 * A subclass that also implements WebConfigurationResolver satisfies the interface with these
 * inherited methods, so any method it leaves alone returns null, not an empty collection.
 */
public abstract class WebConfigurationResolverAdaptor {

    public Map<String, String> configInitParameters(AppConfig config) {
        return null;
    }

    public List<Class<? extends EventListener>> configListeners(AppConfig config) {
        return null;
    }

    public List<ServletConfiguration> configServlets(AppConfig config) {
        return null;
    }

    public List<FilterConfiguration> configFilters(AppConfig config) {
        return null;
    }

    public Map<String, SecureTag> resolveFmkrShiroTag(AppConfig config) {
        return null;
    }

}
