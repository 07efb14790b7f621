/*
 * Collects string constants in two groups: web-app folder paths, built by concatenation from
 * WEB_INF_FOLDER and WEB_INF_CONFIG_FOLDER, and FreeMarker template names written relative to
 * TEMPLATE_DEFAULT_PATH. FreemarkerHelper roots its first classpath loader at
 * TEMPLATE_DEFAULT_PATH, so a name such as "config/spring/spring.ftl" resolves to the classpath
 * resource "/io/maple/framework/listener/template/tmpl/config/spring/spring.ftl". Folder constants
 * start with "/" and have no trailing slash, e.g. WEB_INF_CONFIG_SPRING_SCHEDULING_FOLDER expands
 * to "/WEB-INF/config/spring/scheduling". Template names carry no leading slash, since the root
 * they join already ends in one.
 */
package io.maple.framework.listener.template;

/**
 * Declared abstract so it is not instantiated; every member is a static final String read directly
 * through the class name.
 */
public abstract class TemplateConstant {

    /**
     * 默认路径.
     */
    public static final String TEMPLATE_DEFAULT_PATH = "/io/maple/framework/listener/template/tmpl/";

    /**
     * 存储应用特殊的js和css文件夹
     */
    public static final String RESOURCES_APP_FOLDER = "/resources/app";

    /**
     * 存储框架公共的css文件的文件夹.
     */
    public static final String RESOURCE_FRAMEWORK_CSS_FOLDER = "/resources/framework/css";

    /**
     * 日志输出的位置.
     */
    public static final String LOGBACK_LOG_STORAGE_LOCATION = "/WEB-INF/logs";

    /**
     * WEB-INF文件夹.
     */
    public static final String WEB_INF_FOLDER = "/WEB-INF";

    /**
     * default properties、logger properties、log等配置文件文件夹.
     */
    public static final String WEB_INF_CONFIG_FOLDER = WEB_INF_FOLDER + "/config";

    /**
     * log配置文件文件夹.
     */
    public static final String WEB_INF_CONFIG_LOG_FOLDER = WEB_INF_CONFIG_FOLDER  + "/log";

    /**
     * spring配置文件文件夹.
     */
    public static final String WEB_INF_CONFIG_SPRING_FOLDER = WEB_INF_CONFIG_FOLDER + "/spring";

    /**
     * scheduling 调度的文件夹.
     */
    public static final String WEB_INF_CONFIG_SPRING_SCHEDULING_FOLDER = WEB_INF_CONFIG_SPRING_FOLDER + "/scheduling";

    /**
     * 用户自定义的文件夹
     */
    public static final String WEB_INF_CONFIG_CUSTOMER_FOLDER = WEB_INF_CONFIG_FOLDER + "/customer";

    /**
     * 存储国际化文件的文件夹.
     */
    public static final String WEB_INF_CONFIG_I18N_FOLDER = WEB_INF_CONFIG_FOLDER + "/i18n";

    /**
     * jsp错误页面的文件夹
     */
    public static final String VIEW_ERROR_PAGE_FOLDER = "/WEB-INF/view/jsp/errorPage";

    /**
     * JSP 标签的文件夹
     */
    public static final String VIEW_BASE_TAGS_FOLDER = "/WEB-INF/view/tags";

    /**
     * app配置文件文件夹.
     */
    public static final String WEB_INF_CONFIG_APP_FOLDER = WEB_INF_CONFIG_FOLDER + "/app";

    /**
     * ehcache 配置文件存储的文件夹.
     */
    public static final String WEB_INF_CONFIG_CACHE_FOLDER = WEB_INF_CONFIG_FOLDER + "/cache";

    /**
     * 默认编码.
     */
    public static final String TEMPLATE_DEFAULT_ENCODING = "UTF-8";

    /**
     * js 常量模板文件.
     */
    public static final String CONSTS_TEMPLATE_FILE_PATH = "js/app/consts.ftl";

    /**
     * 应用的全局配置文件.
     */
    public static final String APP_CONFIG_JS_TEMPLATE_FILE_PATH = "js/app/appConfigJs.ftl";

    /**
     * js 共同的js方法.
     */
    public static final String COMMON_JS_TEMPLATE_FILE_PATH = "js/app/common.ftl";

    /**
     * css 相关文件.
     */
    public static final String APP_CUSTOM_CSS_TEMPLATE_FILE_PATH = "css/app/app-custom.ftl";

    /**
     * framework自定义的样式文件.
     */
    public static final String FRAMEWORK_COMMON_CSS_TEMPLATE_FILE_PATH = "css/framework/framework-css.ftl";

    /**
     * 默认ApplicationContext.
     */
    public static final String SPRING_APPLICATIONCONTEXT_TEMPLATE_FILE_PATH =
            "config/spring/spring.ftl";

    /**
     * 用户自定义的ApplicationContext.
     */
    public static final String SPRING_CUSTOMER_APPLICATIONCONTEXT_TEMPLATE_FILE_PATH =
            "config/spring/spring-customer.ftl";

    /**
     * 默认SpringMVC.
     */
    public static final String SPRINGMVC_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/spring-mvc.ftl";

    /**
     * 用户自定义的SpringMVC.
     */
    public static final String SPRINGMVC_CUSTOMER_APPLICATIONCONTEXT_TEMPLATE_FILE_PATH =
            "config/spring/spring-mvc-customer.ftl";

    /**
     * Like the other template names, this is relative to TEMPLATE_DEFAULT_PATH and gives the
     * resource "/io/maple/framework/listener/template/tmpl/config/i18n/i18n.ftl". It is a
     * different value from WEB_INF_CONFIG_I18N_FOLDER, which expands to the web-app folder
     * "/WEB-INF/config/i18n".
     */
    public static final String I18N_TEMPLATE_FILE_PATH =
            "config/i18n/i18n.ftl";

    /**
     * Index页面
     */
    public static final String MAIN_PAGE_CONSOLE_TEMPLATE_FILE_PATH =
            "view/common/consolePage.ftl";

    /**
     * ajax提交的错误页面的模板.
     */
    public static final String ERROR_PAGE_FOR_AJAX_REQUEST_TEMPLATE_FILE_PATH =
            "view/error/errorPageForAjaxRequest.ftl";

    /**
     * 普通提交的错误页面的模板.
     */
    public static final String ERROR_PAGE_FOR_GENERIC_REQUEST_TEMPLATE_FILE_PATH =
            "view/error/errorPageForGenericRequest.ftl";

    /**
     * 404错误页面的模板.
     */
    public static final String ERROR_PAGE_FOR_404_TEMPLATE_FILE_PATH =
            "view/error/404.ftl";

    /**
     * spring hibernate 相关配置文件.
     */
    public static final String SPRING_HIBERNATE_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/spring-hibernate.ftl";

    /**
     * 使用spring data 方式的redisTemplate
     */
    public static final String SPRING_DATA_REDIS_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/spring-data-redis.ftl";

    /**
     * 集群jobs调度定义
     */
    public static final String SPRING_SCHEDULING_CLUSTER_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/scheduling/appClusterScheduler.ftl";

    /**
     * 非集群jobs调度定义
     */
    public static final String SPRING_SCHEDULING_NONE_CLUSTER_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/scheduling/appNoneClusterScheduler.ftl";

    /**
     * 验证码配置.
     */
    public static final String MYKAPTCHA_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/mykaptcha.ftl";

    /**
     * Dao 公共配置文件.
     */
    public static final String DAO_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/spring-dao.ftl";

    /**
     * Cache 公共配置文件.
     */
    public static final String CACHE_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/cache-config.ftl";

    /**
     * Shiro 公共配置文件.
     */
    public static final String SHIRO_CONFIG_TEMPLATE_FILE_PATH =
            "config/spring/spring-shiro.ftl";

    /**
     * 默认配置文件
     */
    public static final String APP_CONFIG_TEMPLATE_FILE_PATH =
            "config/app/app-config.ftl";

    /**
     * log日志配置.
     */
    public static final String LOGBACK_TEMPLATE_FILE_PATH =
            "config/spring/logback.ftl";

    /**
     * Entity template under "generate/model/"; renaming the .ftl resource means changing this
     * string too, because lookup is by exact name and getTemplate throws IllegalStateException
     * when the template is not found.
     */
    public static final String HIBERNATE_ANNOTATION_ENTITY_TEMPLATE_FILE =
            "generate/model/hibernateAnnotationEntityTemplateWithLombok.ftl";

    /**
     * Template for message constants under "generate/message/", resolved through the same loader
     * chain as every other name here.
     */
    public static final String BUSINESS_MESSAGE_CONSTS_TEMPLATE_FILE =
            "generate/message/businessMessageConstsTemplate.ftl";

    /**
     * This and the five constants below share the "generate/build/" prefix and differ only in file
     * name, so moving that folder means updating all six together.
     */
    public static final String FREEMARKER_BUILD_TEMPLATE_CONTROLLER = "generate/build/ControllerTemplate.ftl";

    public static final String FREEMARKER_BUILD_TEMPLATE_ENTITY = "generate/build/EntityTemplate.ftl";

    /**
     * The implementation and interface templates are separate resources, so each must exist on its
     * own for its lookup to succeed.
     */
    public static final String FREEMARKER_BUILD_TEMPLATE_SERVICEIMPL = "generate/build/ServiceImplTemplate.ftl";

    public static final String FREEMARKER_BUILD_TEMPLATE_SERVICE = "generate/build/ServiceTemplate.ftl";

    public static final String FREEMARKER_BUILD_TEMPLATE_DIALOG = "generate/build/DialogTemplate.ftl";

    /**
     * Last entry; a new template name added here must also omit the leading slash, so that it
     * joins the root path, which already ends in "/".
     */
    public static final String FREEMARKER_BUILD_TEMPLATE_PAGE = "generate/build/PageTemplate.ftl";
}
