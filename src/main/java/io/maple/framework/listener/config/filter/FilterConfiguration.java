/*
 * Mutable descriptor for one filter: a name, the Filter class, string init parameters and a single
 * URL pattern. Every setter returns this for chaining. getPrototypeInstance sets the name, class
 * and mapping and leaves the parameters to addInitParameter.
 */
package io.maple.framework.listener.config.filter;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.Filter;

public class FilterConfiguration {

    private String filterName;

    private Class<? extends Filter> filterClass;

    /**
     * Starts as an empty map, so addInitParameter works with no prior setup. Adding the same key
     * again replaces the earlier value.
     */
    private Map<String, String> initParameters = Maps.newHashMap();

    /**
     * Holds exactly one pattern, unlike the servlet descriptor, which takes an array.
     */
    private String mappingUrl;

    public String getFilterName() {
        return filterName;
    }

    public FilterConfiguration setFilterName(String filterName) {
        this.filterName = filterName;
        return this;
    }

    public Class<? extends Filter> getFilterClass() {
        return filterClass;
    }

    public FilterConfiguration setFilterClass(Class<? extends Filter> filterClass) {
        this.filterClass = filterClass;
        return this;
    }

    /**
     * Returns the live map, so changes made through it change this descriptor.
     */
    public Map<String, String> getInitParameters() {
        return initParameters;
    }

    /**
     * Replaces the map as a whole. After passing null, addInitParameter throws
     * NullPointerException.
     */
    public FilterConfiguration setInitParameters(Map<String, String> initParameters) {
        this.initParameters = initParameters;
        return this;
    }

    public FilterConfiguration addInitParameter(String key, String value) {
        this.initParameters.put(key, value);
        return this;
    }

    public String getMappingUrl() {
        return mappingUrl;
    }

    public FilterConfiguration setMappingUrl(String mappingUrl) {
        this.mappingUrl = mappingUrl;
        return this;
    }

    public static FilterConfiguration getPrototypeInstance(String filterName, Class<? extends Filter> filterClass, String mappingUrl) {
        FilterConfiguration filterConfiguration = new FilterConfiguration();
        filterConfiguration.setFilterName(filterName);
        filterConfiguration.setFilterClass(filterClass);
        filterConfiguration.setMappingUrl(mappingUrl);
        return filterConfiguration;
    }

}
