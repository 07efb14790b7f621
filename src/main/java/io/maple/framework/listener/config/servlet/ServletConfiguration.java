/*
 * Mutable descriptor for one HttpServlet: a name, the servlet class, string init parameters, a
 * load-on-startup value and any number of URL mappings. Every setter returns this for chaining.
 * getPrototypeInstance fills in the name, class and mappings, and callers then add parameters or a
 * startup order.
 */
package io.maple.framework.listener.config.servlet;

import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServlet;

public class ServletConfiguration {

    private String servletName;

    private Class<? extends HttpServlet> servletClass;

    /**
     * Starts empty, so addInitParameter needs no setup. A repeated key overwrites the earlier
     * value.
     */
    private Map<String, String> initParameters = Maps.newHashMap();

    /**
     * Stays 0 unless setLoadOnStartup is called.
     */
    private int loadOnStartup;

    /**
     * Defaults to an empty array, so the getter returns null only after an explicit
     * setServletMappings(null).
     */
    private String[] servletMappings = new String[0];

    public String getServletName() {
        return servletName;
    }

    public ServletConfiguration setServletName(String servletName) {
        this.servletName = servletName;
        return this;
    }

    public Class<? extends HttpServlet> getServletClass() {
        return servletClass;
    }

    public ServletConfiguration setServletClass(Class<? extends HttpServlet> servletClass) {
        this.servletClass = servletClass;
        return this;
    }

    public Map<String, String> getInitParameters() {
        return initParameters;
    }

    /**
     * After this is set to null, addInitParameter throws NullPointerException.
     */
    public ServletConfiguration setInitParameters(Map<String, String> initParameters) {
        this.initParameters = initParameters;
        return this;
    }

    public ServletConfiguration addInitParameter(String key, String value) {
        this.initParameters.put(key, value);
        return this;
    }

    public int getLoadOnStartup() {
        return loadOnStartup;
    }

    public ServletConfiguration setLoadOnStartup(int loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
        return this;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getServletMappings() {
        return servletMappings;
    }

    public ServletConfiguration setServletMappings(String[] servletMappings) {
        this.servletMappings = servletMappings;
        return this;
    }


    /**
     * The varargs collect the patterns in call order. For example, passing "/" stores {"/"}, and
     * passing no patterns stores an empty array. An array passed in directly is stored as the same
     * object.
     */
    public static ServletConfiguration getPrototypeInstance(String servletName,
                                                            Class<? extends HttpServlet> servletClass,
                                                            String... servletMappings) {
        ServletConfiguration servletConfiguration = new ServletConfiguration();
        servletConfiguration.setServletName(servletName);
        servletConfiguration.setServletClass(servletClass);
        servletConfiguration.setServletMappings(servletMappings);
        return servletConfiguration;
    }

}
