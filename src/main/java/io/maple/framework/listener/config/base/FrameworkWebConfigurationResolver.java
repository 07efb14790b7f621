/*
 * Turns an AppConfig into the framework's web setup: context init parameters, listener classes,
 * servlet descriptors, filter descriptors and FreeMarker security tags. Each method builds a fresh
 * collection on every call and appends entries in a fixed order. CAS-related listeners and filters
 * are added only when config.isCasEnabled() is true, and the remote-invocation servlet only when
 * config.isEnableEAI() is true. It overrides every method of the adaptor, so none of the adaptor's
 * null defaults reach callers.
 */
package io.maple.framework.listener.config.base;

import ch.qos.logback.ext.spring.web.LogbackConfigListener;

import com.alibaba.druid.support.http.StatViewServlet;
import com.alibaba.druid.support.http.WebStatFilter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.jagregory.shiro.freemarker.SecureTag;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.web.freemarker.FreemarkerTemplateFileProtectionServlet;
import io.maple.framework.core.web.freemarker.tags.HasAnyPermissionsTag;
import io.maple.framework.core.web.mvc.DispatcherServletEx;
import io.maple.framework.listener.config.base.adaptor.WebConfigurationResolverAdaptor;
import io.maple.framework.listener.config.filter.FilterConfiguration;
import io.maple.framework.listener.config.servlet.ServletConfiguration;

import java.util.EventListener;
import java.util.List;
import java.util.Map;

import org.jasig.cas.client.authentication.AuthenticationFilter;
import org.jasig.cas.client.session.SingleSignOutFilter;
import org.jasig.cas.client.session.SingleSignOutHttpSessionListener;
import org.jasig.cas.client.util.AssertionThreadLocalFilter;
import org.jasig.cas.client.util.HttpServletRequestWrapperFilter;
import org.jasig.cas.client.validation.Cas20ProxyReceivingTicketValidationFilter;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.support.HttpRequestHandlerServlet;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.DelegatingFilterProxy;

public class FrameworkWebConfigurationResolver extends WebConfigurationResolverAdaptor implements WebConfigurationResolver {

    @Override
    public Map<String, String> configInitParameters(AppConfig config) {
        // These keys are read by the Logback and Spring context listeners added in
        // configListeners. The MVC servlet gets its own contextConfigLocation at servlet level, so
        // the root context and the MVC context load different files.
        Map<String, String> initParameters = Maps.newHashMap();
        initParameters.put("logbackConfigLocation", "WEB-INF/config/log/logback.xml");
        initParameters.put("contextConfigLocation", "WEB-INF/config/spring.xml");
        return initParameters;
    }

    @Override
    public List<Class<? extends EventListener>> configListeners(AppConfig config) {
        List<Class<? extends EventListener>> listeners = Lists.newArrayList();
        // Logback comes before the Spring context listener so that, when listeners are registered
        // in list order, logging is configured before the root context starts.
        listeners.add(LogbackConfigListener.class);
        listeners.add(ContextLoaderListener.class);
        listeners.add(RequestContextListener.class);
        // The single sign-out session listener is needed only when CAS login is active.
        if (config.isCasEnabled())
            listeners.add(SingleSignOutHttpSessionListener.class);
        return listeners;
    }

    @Override
    public List<ServletConfiguration> configServlets(AppConfig config) {
        List<ServletConfiguration> servlets = Lists.newArrayList();
        ServletConfiguration springmvc = ServletConfiguration.getPrototypeInstance("default-dispatcher",
                DispatcherServletEx.class, "/");
        // This servlet-level parameter overrides the context-wide spring.xml location for the
        // dispatcher's own child context.
        springmvc.addInitParameter("contextConfigLocation", "WEB-INF/config/spring-mvc.xml");
        // A value of 1 makes the container create the dispatcher at startup rather than on its
        // first request.
        springmvc.setLoadOnStartup(1);
        servlets.add(springmvc);
        // Under servlet mapping rules an extension mapping such as *.ftl beats the default "/"
        // mapping, so template paths reach this servlet instead of the dispatcher. Its
        // loadOnStartup stays at the default of 0.
        ServletConfiguration fmkrServlet = ServletConfiguration.getPrototypeInstance("FreemarkerTemplateFileProtector",
                FreemarkerTemplateFileProtectionServlet.class, "*.ftl");
        servlets.add(fmkrServlet);
        ServletConfiguration druidServlet = ServletConfiguration.getPrototypeInstance("DruidStatView",
                StatViewServlet.class, "/druid/*");
        druidServlet.addInitParameter("loginUsername", "druid");
        // The username is fixed, but the console password comes from config. A null password is
        // passed through unchanged.
        druidServlet.addInitParameter("loginPassword", config.getDruidLoginPassword());
        servlets.add(druidServlet);
        // HttpRequestHandlerServlet delegates to the Spring bean whose name equals the servlet
        // name, so "exportEntryService" must match a bean in the root context.
        if (config.isEnableEAI()) {
            ServletConfiguration eaiServlet = ServletConfiguration.getPrototypeInstance("exportEntryService",
                    HttpRequestHandlerServlet.class, "/httpInvoker/exportEntryService");
            servlets.add(eaiServlet);
        }
        return servlets;
    }

    @Override
    public List<FilterConfiguration> configFilters(AppConfig config) {
        List<FilterConfiguration> filters = Lists.newArrayList();
        FilterConfiguration encodingFilter = FilterConfiguration.getPrototypeInstance("encodingFilter",
                CharacterEncodingFilter.class, "/*");
        // forceEncoding true applies the configured encoding to requests that already declare a
        // different one.
        encodingFilter.addInitParameter("encoding", config.getAppEncoding());
        encodingFilter.addInitParameter("forceEncoding", "true");
        filters.add(encodingFilter);
        FilterConfiguration druidFilter = FilterConfiguration.getPrototypeInstance("DruidWebStatFilter",
                WebStatFilter.class, "/*");
        druidFilter.addInitParameter("exclusions", "*.js,*.gif,*.jpg,*.png,*.css,*.ico,/druid/*");
        druidFilter.addInitParameter("profileEnable", "true");
        druidFilter.addInitParameter("principalSessionName", "user");
        filters.add(druidFilter);
        // DelegatingFilterProxy looks up the Spring bean named after the filter, here
        // "shiroFilter". targetFilterLifecycle makes the proxy call that bean's init and destroy.
        FilterConfiguration shiroFilter = FilterConfiguration.getPrototypeInstance("shiroFilter",
                DelegatingFilterProxy.class, "/*");
        shiroFilter.addInitParameter("targetFilterLifecycle", "true");
        filters.add(shiroFilter);
        if (config.isCasEnabled()) {
            FilterConfiguration casSingleSignOutFilter = FilterConfiguration.getPrototypeInstance("casSingleSignOutFilter",
                    SingleSignOutFilter.class, "/*");
            casSingleSignOutFilter.addInitParameter("casServerUrlPrefix", config.getCasServiceUrl());
            filters.add(casSingleSignOutFilter);
            String filterMapping = "/*";
            if (StringUtil.isNotBlank(config.getCasInterceptionUri()))
                filterMapping = config.getCasInterceptionUri();
            FilterConfiguration authenticationFilter = FilterConfiguration.getPrototypeInstance("casAuthenticationFilter",
                    AuthenticationFilter.class, filterMapping);
            // The login URL is the CAS service URL with "/login" appended. If the service URL is
            // null, the result becomes the text "null/login".
            authenticationFilter.addInitParameter("casServerLoginUrl", config.getCasServiceUrl() + "/login");
            authenticationFilter.addInitParameter("serverName", config.getCasClientUrl());
            // Without a non-blank pass URI, no ignorePattern is set and every path under
            // filterMapping requires CAS login.
            if (StringUtil.isNotBlank(config.getCasPassUri()))
                authenticationFilter.addInitParameter("ignorePattern", config.getCasPassUri());
            filters.add(authenticationFilter);
            FilterConfiguration casValidationFilter = FilterConfiguration.getPrototypeInstance("casValidationFilter",
                    Cas20ProxyReceivingTicketValidationFilter.class, filterMapping);
            casValidationFilter.addInitParameter("casServerUrlPrefix", config.getCasServiceUrl());
            casValidationFilter.addInitParameter("serverName", config.getCasClientUrl());
            casValidationFilter.addInitParameter("redirectAfterValidation", "true");
            casValidationFilter.addInitParameter("useSession", "true");
            // The authentication method value is fixed here and does not come from config.
            casValidationFilter.addInitParameter("authn_method", "mfa-duo");
            casValidationFilter.addInitParameter("encoding", config.getAppEncoding());
            filters.add(casValidationFilter);
            FilterConfiguration casHttpServletRequestWrapperFilter = FilterConfiguration.getPrototypeInstance("casHttpServletRequestWrapperFilter",
                    HttpServletRequestWrapperFilter.class, filterMapping);
            filters.add(casHttpServletRequestWrapperFilter);
            FilterConfiguration assertionThreadLocalFilter = FilterConfiguration.getPrototypeInstance("assertionThreadLocalFilter",
                    AssertionThreadLocalFilter.class, filterMapping);
            filters.add(assertionThreadLocalFilter);
        }
        return filters;
    }

    /**
     * Each call builds a new map holding one tag under the template name "hasAnyPermissions".
     */
    @Override
    public Map<String, SecureTag> resolveFmkrShiroTag(AppConfig config) {
        Map<String, SecureTag> result = Maps.newHashMap();
        result.put("hasAnyPermissions", new HasAnyPermissionsTag());
        return result;
    }
}
