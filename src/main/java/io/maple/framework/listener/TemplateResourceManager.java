/*
 * Builds an ordered list of 20 TemplateResourceItem entries that map templates (app scripts and
 * styles, Spring XML, i18n, error JSPs, a console view) to output folders and file names in the
 * web app. All entries share one MapEx holding appContextPath, appConfig, appConfigJson and
 * frameworkVersionPrefix. Because the map is held by reference, keys set after an item is created
 * are still visible through that item. Overwrite flags are either fixed per item or taken from
 * ResourceManager.isCoverFile, which needs initNonCoverFilesConfig to be called first. getInstance
 * builds a fresh list on each call.
 */
package io.maple.framework.listener;

import com.google.common.collect.Lists;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.JSONUtils;

import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;

public class TemplateResourceManager extends ResourceManager {

    /**
     * 格式为 List [模板文件路径,输出目录,输出文件名,是否覆盖已存在文件,模板参数]
     */
    private final List<TemplateResourceItem> TEMPLATE_RESOURCE_ITEMS = Lists.newArrayList();

    /**
     * Creates every item first and appends them only at the end. The append order differs from the
     * creation order: the spring-mvc entry is added after the cache and Shiro entries.
     */
    private TemplateResourceManager(ServletContext context, AppConfig config) {
        super(context, config);
        MapEx<?,?> params = new MapEx<>();
        String contextPath = context.getContextPath();
        // A root deployment gives a blank context path, which becomes "/", so templates always get
        // a non-blank base. For example, "" becomes "/" while "/app" stays "/app".
        params.set("appContextPath", StringUtils.isBlank(contextPath) ? "/" : contextPath);
        params.set("appConfig", config);

        /**1、加载模板consts.ftl --> consts.js*/
        String constsJsName = "consts.js";
        // Template paths here are relative, with no leading slash, unlike the classpath paths in
        // FrameworkResourceManager. The consts.js flag is fixed to true.
        TemplateResourceItem constsjs = TemplateResourceItem.create(
                "js/app/consts.ftl", "/resources/app", constsJsName,
                true, params);

        /**2、加载模板appConfigJs.ftl --> AppConfig.js*/
        String appConfigJsName = "AppConfig.js";
        // Set after constsjs is created, but constsjs holds the same map object, so it also
        // carries appConfigJson. The value is whatever JSONUtils.toJSONString returns for the
        // config.
        params.set("appConfigJson", JSONUtils.toJSONString(config));
        TemplateResourceItem appConfigJs = TemplateResourceItem.create(
                "js/app/appConfigJs.ftl", "/resources/app", appConfigJsName,
                true, params);

        /**3、加载模板common.ftl --> common.js*/
        TemplateResourceItem commonjs = TemplateResourceItem.create(
                "js/app/common.ftl", "/resources/app", "common.js",
                false, params);

        // Like common.js above, this app-level output has its flag fixed to false. The template
        // app-custom.ftl is written under the name common.css.
        TemplateResourceItem appCustomCss = TemplateResourceItem.create(
                "css/app/app-custom.ftl", "/resources/app", "common.css",
                false, params);

        // The framework stylesheet goes to the framework css folder and its flag is fixed to true.
        TemplateResourceItem frameworkCss = TemplateResourceItem.create(
                "css/framework/framework-css.ftl", "/resources/framework/css",
                "framework.css", true, params);

        /**4、加载spring-hibernate.ftl模板*/
        String springHibernateXmlName = "spring-hibernate.xml";
        // The five core Spring outputs (hibernate, data-redis, mvc, shiro and spring.xml) take
        // their flag from isCoverFile, so listing their output names in the non-cover set marks
        // them as not to be overwritten.
        TemplateResourceItem springHibernate = TemplateResourceItem.create(
                "config/spring/spring-hibernate.ftl", "/WEB-INF/config/spring",
                springHibernateXmlName, ResourceManager.isCoverFile(springHibernateXmlName), params);

        /**5、加载spring-data-redis.ftl模板*/
        String springDataRedisXmlName = "spring-data-redis.xml";
        TemplateResourceItem springDataRedis = TemplateResourceItem.create(
                "config/spring/spring-data-redis.ftl", "/WEB-INF/config/spring",
                springDataRedisXmlName, ResourceManager.isCoverFile(springDataRedisXmlName), params);

        /**6、加载Spring定时任务的XML配置文件*/
        String schedulingConfigFileName = "scheduler-runtime.xml";
        // Both modes share one output name. Cluster mode picks appClusterScheduler.ftl, otherwise
        // appNoneClusterScheduler.ftl, so switching the mode changes which template fills
        // scheduler-runtime.xml. The flag is fixed to true.
        TemplateResourceItem schedulingConfig = TemplateResourceItem.create(
                config.isClusterMode() ? "config/spring/scheduling/appClusterScheduler.ftl"
                        : "config/spring/scheduling/appNoneClusterScheduler.ftl",
                "/WEB-INF/config/spring/scheduling",
                schedulingConfigFileName,
                true, params);

        /**7、加载KAPTCHA配置文件*/
        String mykaptchaXmlName = "mykaptcha.xml";
        // mykaptcha.xml and cache-config.xml have their flags fixed to false, outside the control
        // of the non-cover set.
        TemplateResourceItem mykaptcha = TemplateResourceItem.create(
                "config/spring/mykaptcha.ftl", "/WEB-INF/config/app",
                mykaptchaXmlName, false, params);

        /**8、加载spring-mvc.xml模板配置文件*/
        String springMvcXmlName = "spring-mvc.xml";
        TemplateResourceItem springMvcConfigFile = TemplateResourceItem.create(
                "config/spring/spring-mvc.ftl", "/WEB-INF/config",
                springMvcXmlName, ResourceManager.isCoverFile(springMvcXmlName), params);

        /**9、加载缓存配置文件*/
        String cacheConfigXmlName = "cache-config.xml";
        TemplateResourceItem cacheConfig = TemplateResourceItem.create(
                "config/spring/cache-config.ftl", "/WEB-INF/config/cache",
                cacheConfigXmlName, false, params);

        /**10、加载Shiro权限集成配置文件*/
        String springShiroXmlName = "spring-shiro.xml";
        TemplateResourceItem shiroConfig = TemplateResourceItem.create(
                "config/spring/spring-shiro.ftl", "/WEB-INF/config/spring",
                springShiroXmlName, ResourceManager.isCoverFile(springShiroXmlName), params);

        /**11、加载框架主配置文件*/
        String springXmlName = "spring.xml";
        TemplateResourceItem springEntry = TemplateResourceItem.create(
                "config/spring/spring.ftl", "/WEB-INF/config", springXmlName,
                ResourceManager.isCoverFile(springXmlName), params);

        /**12、加载Spring Customer文件配置*/
        TemplateResourceItem springCustomer = TemplateResourceItem.create(
                "config/spring/spring-customer.ftl", "/WEB-INF/config/customer", "spring-customer.xml",
                false, params);

        /**13、加载SpringMvc Customer文件配置*/
        TemplateResourceItem springmvcCustomer = TemplateResourceItem.create(
                "config/spring/spring-mvc-customer.ftl", "/WEB-INF/config/customer", "spring-mvc-customer.xml",
                false, params);

        /**14、加载i18n配置文件*/
        String appLocale = config.getAppDefaultLocale();
        // The file name comes from the default locale: zh_CN gives i18n_zh_CN.properties. A null
        // locale yields i18n_null.properties through string concatenation.
        TemplateResourceItem i18nItem = TemplateResourceItem.create(
                "config/i18n/i18n.ftl", "/WEB-INF/config/i18n",
                "i18n_" + appLocale + ".properties", false, params);

        /**15、加载错误页面信息*/
        String errorPageForAjax = "errorPageForAjaxRequest.jsp";
        // The three error pages are rendered from .ftl templates into .jsp files in one folder,
        // each with its flag fixed to true.
        TemplateResourceItem errorPageForAjaxItem = TemplateResourceItem.create(
                "view/error/errorPageForAjaxRequest.ftl", "/WEB-INF/view/jsp/errorPage",
                errorPageForAjax, true, params);

        String errorPageForGeneric = "errorPageForGenericRequest.jsp";
        TemplateResourceItem errorPageForGenericItem = TemplateResourceItem.create(
                "view/error/errorPageForGenericRequest.ftl", "/WEB-INF/view/jsp/errorPage",
                errorPageForGeneric, true, params);

        String error404Page = "404.jsp";
        TemplateResourceItem error404PageItem = TemplateResourceItem.create(
                "view/error/404.ftl", "/WEB-INF/view/jsp/errorPage",
                error404Page, true, params);

        /**16、加载框架的总控制台*/
        String consolePageFileName = "consolePage.ftl";
        String frameworkVersion = config.getFrameworkVersion();
        // The version must not be null, or indexOf throws here.
        int index = frameworkVersion.indexOf('-');
        // Cuts at the first hyphen only when it is past position 0. For example, 2.3.1-SNAPSHOT
        // gives 2.3.1, while 2.3.1 (no hyphen, index -1) and a string starting with a hyphen stay
        // whole.
        String frameworkVersionPrefix = index > 0 ? frameworkVersion.substring(0, index) : frameworkVersion;
        // Set last, yet every earlier item sees it through the shared map.
        params.set("frameworkVersionPrefix", frameworkVersionPrefix);
        // The console output keeps the .ftl extension and has its flag fixed to false.
        TemplateResourceItem consolePageFileItem = TemplateResourceItem.create("view/common/consolePage.ftl",
                "/WEB-INF/view/ftl/common", consolePageFileName, false, params);

        TEMPLATE_RESOURCE_ITEMS.add(constsjs);
        TEMPLATE_RESOURCE_ITEMS.add(appConfigJs);
        TEMPLATE_RESOURCE_ITEMS.add(commonjs);
        TEMPLATE_RESOURCE_ITEMS.add(appCustomCss);
        TEMPLATE_RESOURCE_ITEMS.add(frameworkCss);
        TEMPLATE_RESOURCE_ITEMS.add(springHibernate);
        TEMPLATE_RESOURCE_ITEMS.add(springDataRedis);
        TEMPLATE_RESOURCE_ITEMS.add(schedulingConfig);
        TEMPLATE_RESOURCE_ITEMS.add(mykaptcha);
        TEMPLATE_RESOURCE_ITEMS.add(cacheConfig);
        TEMPLATE_RESOURCE_ITEMS.add(shiroConfig);
        TEMPLATE_RESOURCE_ITEMS.add(springMvcConfigFile);
        TEMPLATE_RESOURCE_ITEMS.add(springEntry);
        TEMPLATE_RESOURCE_ITEMS.add(springCustomer);
        TEMPLATE_RESOURCE_ITEMS.add(springmvcCustomer);
        TEMPLATE_RESOURCE_ITEMS.add(i18nItem);
        TEMPLATE_RESOURCE_ITEMS.add(errorPageForAjaxItem);
        TEMPLATE_RESOURCE_ITEMS.add(errorPageForGenericItem);
        TEMPLATE_RESOURCE_ITEMS.add(error404PageItem);
        TEMPLATE_RESOURCE_ITEMS.add(consolePageFileItem);
    }

    public static TemplateResourceManager getInstance(ServletContext context, AppConfig config) {
        return new TemplateResourceManager(context, config);
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TemplateResourceItem> getTemplateResourceItems() {
        return TEMPLATE_RESOURCE_ITEMS;
    }
}
