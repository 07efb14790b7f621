/*
 * Starts a servlet web application when the container boots. It makes a default
 * app-config.properties if none exists, parses it into an AppConfig, and renders logback and other
 * framework files from templates. It then registers the init parameters, listeners, servlets and
 * filters that the container's WebConfigurationResolver implementations contribute. onStartup sets
 * the order: cookie-only sessions, then mapleXInitialize (which sets appConfig), then the
 * resolvers fill the EXTRA_* collections, then initWebConfig moves those collections into the
 * ServletContext, and last an optional Flyway migration. appConfig must be set before the
 * resolvers run, because each resolver receives it as an argument.
 */
package io.maple.framework.listener.initializer;

import ch.qos.logback.classic.Level;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.ReflectUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.jagregory.shiro.freemarker.SecureTag;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;

import io.maple.framework.config.AppConfig;
import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.enums.AppLogLevelEnum;
import io.maple.framework.core.enums.LogStorageType;
import io.maple.framework.core.justauth.config.JustAuthHttpConfig;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.FrameworkResourceManager;
import io.maple.framework.listener.ResourceManager;
import io.maple.framework.listener.TemplateResourceItem;
import io.maple.framework.listener.TemplateResourceManager;
import io.maple.framework.listener.config.base.WebConfigurationResolver;
import io.maple.framework.listener.config.filter.FilterConfiguration;
import io.maple.framework.listener.config.servlet.ServletConfiguration;
import io.maple.framework.listener.template.EntityGeneraterConstants;
import io.maple.framework.listener.template.FreemarkerHelper;
import io.maple.framework.listener.util.FrameworkResourceUtil;
import io.maple.framework.plugins.flyway.logback.LogbackLogCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContainerInitializer;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;
import javax.servlet.SessionCookieConfig;
import javax.servlet.SessionTrackingMode;
import javax.servlet.annotation.HandlesTypes;

import me.zhyd.oauth.config.AuthConfig;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.Flyway;
import org.flywaydb.core.api.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static io.maple.framework.constants.ApplicationConstants.STRING_FAIL;
import static io.maple.framework.constants.ApplicationConstants.STRING_SUCCESS;
import static io.maple.framework.listener.template.EntityGeneraterConstants.PATH_SEPARATOR;

/**
 * Servlet 容器启动初始化
 *
 */
@HandlesTypes(value = {WebConfigurationResolver.class})
public class MapleContainerInitializer implements ServletContainerInitializer {


    // onStartup casts this logger to the logback Logger to force INFO level, so the slf4j binding
    // must be logback or that cast throws ClassCastException.
    private static final Logger LOGGER = LoggerFactory.getLogger(MapleContainerInitializer.class);

    // Assigned first thing in onStartup and returned by getInstance; it stays null until the
    // container has called onStartup.
    private static MapleContainerInitializer instance;

    // Captured in onStartup before any helper that reads the config file, resolves real paths or
    // sets context attributes, all of which go through this field.
    private ServletContext context;

    /**
     * app-config.properties配置文件类
     */
    private AppConfig appConfig;


    // Init parameters merged from every resolver; putAll lets a later resolver overwrite an
    // earlier one's value for the same key, and HashMap iteration sets them on the context in no
    // fixed order.
    private final Map<String, String> EXTRA_INIT_PARAMETERS = Maps.newHashMap();


    // Listener classes in resolver order; duplicates are not removed, so a class returned twice is
    // passed to addListener twice.
    private final List<Class<? extends EventListener>> EXTRA_LISTENERS = Lists.newArrayList();


    // Servlet definitions from all resolvers, registered by initWebConfig in the order the
    // resolvers returned them.
    private final List<ServletConfiguration> EXTRA_SERVLETS = Lists.newArrayList();


    // Filter definitions from all resolvers; list order becomes the order in which initWebConfig
    // registers them.
    private final List<FilterConfiguration> EXTRA_FILTERS = Lists.newArrayList();

    // Dispatcher types shared by every extra filter mapping; it stays empty while resolvers run
    // and gets REQUEST and ASYNC just before initWebConfig.
    private final EnumSet<DispatcherType> defaultFilterTypes = EnumSet.noneOf(DispatcherType.class);

    // Shiro Freemarker tags merged across resolvers, a later resolver replacing an earlier one's
    // tag of the same name.
    private Map<String, SecureTag> customerFreemarkerShiroTags = Maps.newHashMap();


    // Entry point called once by the container with the classes matching @HandlesTypes; the steps
    // below depend on their order, as noted at each.
    @Override
    public void onStartup(Set<Class<?>> resolverClasses, ServletContext ctx) throws ServletException {

        // Published before any other step so code reached later in this method can already call
        // getInstance.
        instance = this;

        // Startup banner printed straight to standard output, not through the logger.
        System.out.println("  ███╗   ███╗ █████╗ ██████╗ ██╗     ███████╗    ██╗  ██╗\n" +
                "  ████╗ ████║██╔══██╗██╔══██╗██║     ██╔════╝    ╚██╗██╔╝\n" +
                "  ██╔████╔██║███████║██████╔╝██║     █████╗       ╚███╔╝ \n" +
                "  ██║╚██╔╝██║██╔══██║██╔═══╝ ██║     ██╔══╝       ██╔██╗ \n" +
                "  ██║ ╚═╝ ██║██║  ██║██║     ███████╗███████╗    ██╔╝ ██╗\n" +
                "  ╚═╝     ╚═╝╚═╝  ╚═╝╚═╝     ╚══════╝╚══════╝    ╚═╝  ╚═╝");

        ((ch.qos.logback.classic.Logger) LOGGER).setLevel(Level.INFO);

        LOGGER.info("[ 初始化web配置开始 ... ]");

        // Limiting tracking to COOKIE turns off URL rewriting of session ids; the container
        // accepts this and the cookie settings only while the context is still initializing, which
        // is why they happen here.
        ctx.setSessionTrackingModes(Collections.singleton(SessionTrackingMode.COOKIE));
        SessionCookieConfig sessionCookieConfig = ctx.getSessionCookieConfig();
        // HttpOnly keeps the session cookie out of reach of client-side script.
        sessionCookieConfig.setHttpOnly(true);

        context = ctx;

        // 初始化常用工具类
        FrameworkResourceUtil.initialize(context);

        LOGGER.info("[ MapleX 监听开始启动 ... ]");

        // MapleX 初始化构造
        mapleXInitialize();

        LOGGER.info("[ MapleX 监听启动完毕 ... ]");

        LOGGER.info("[ 解析业务系统配置的servlet上下文. ]");

        // 扫描 WebConfigurationResolver 的实现类实例化放入
        try {
            // Each handled class is created through its public no-arg constructor; the first
            // InstantiationException or IllegalAccessException leaves the loop, so resolvers after
            // it are skipped while those before it stay collected.
            for (Class<?> resolverClass : resolverClasses) {
                // The cast relies on @HandlesTypes handing over only WebConfigurationResolver
                // types, and each resolver reads the appConfig built earlier by mapleXInitialize.
                resolverExtraServletContext((WebConfigurationResolver) resolverClass.newInstance());
            }
        } catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error("解析业务系统配置的servlet上下文异常", e);
        }

        // Filled here, after the resolvers and just before initWebConfig, which passes this set to
        // every filter mapping.
        defaultFilterTypes.add(DispatcherType.REQUEST);
        defaultFilterTypes.add(DispatcherType.ASYNC);

        // 初始化web配置
        initWebConfig();

        LOGGER.info("[ 初始化web配置结束 ... ]");

        // Migration runs last, after every web component is registered, using the jdbc settings
        // that handleAppConfig kept in the AppConfig props.
        if (appConfig.isDbMigrateEnable()) {
            LOGGER.info("[ 数据库更新 .. ]");
            databaseMigrate();
        }

    }


    /**
     * 解析 业务系统配置的servlet上下文
     * <p>
     * WebConfigurationResolver 解析web相关配置信息配置类
     */
    private void resolverExtraServletContext(WebConfigurationResolver resolver) {

        // 解析初始化参数
        Map<String, String> initParams = resolver.configInitParameters(appConfig);
        // Every resolver hook may return null to contribute nothing; each non-null result is
        // merged into the matching collection.
        if (initParams != null) {
            EXTRA_INIT_PARAMETERS.putAll(initParams);
        }

        // 解析监听器
        List<Class<? extends EventListener>> listeners = resolver.configListeners(appConfig);
        if (listeners != null) {
            EXTRA_LISTENERS.addAll(listeners);
        }

        // 解析Servlet
        List<ServletConfiguration> servlets = resolver.configServlets(appConfig);
        if (servlets != null) {
            EXTRA_SERVLETS.addAll(servlets);
        }

        // 解析Filter
        List<FilterConfiguration> filters = resolver.configFilters(appConfig);
        if (filters != null) {
            EXTRA_FILTERS.addAll(filters);
        }

        // Tags returned here later feed getCustomerFreemarkerShiroTags.
        Map<String, SecureTag> freemarkerTags = resolver.resolveFmkrShiroTag(appConfig);

        if (freemarkerTags != null) {
            customerFreemarkerShiroTags.putAll(freemarkerTags);
        }

    }

    /**
     * 初始化web配置, 添加Listener,Servlet,Filter等
     */
    private void initWebConfig() {

        // 添加初始化参数
        for (Map.Entry<String, String> extraInitParam : EXTRA_INIT_PARAMETERS.entrySet()) {
            // setInitParameter returns false and keeps the existing value when a parameter of that
            // name is already defined, for example in web.xml.
            context.setInitParameter(extraInitParam.getKey(), extraInitParam.getValue());
        }

        // 注册监听器
        for (Class<? extends EventListener> extraListener : EXTRA_LISTENERS) {
            // Registering by class lets the container create the listener instance itself.
            context.addListener(extraListener);
        }

        // 注册Servlet
        for (ServletConfiguration servletConfiguration : EXTRA_SERVLETS) {
            // Servlet names must be unique across all resolvers, because addServlet returns null
            // when the name is already registered.
            ServletRegistration.Dynamic extraServlet = context.addServlet(servletConfiguration.getServletName(), servletConfiguration.getServletClass());
            extraServlet.setInitParameters(servletConfiguration.getInitParameters());
            extraServlet.addMapping(servletConfiguration.getServletMappings());
            // Async support is switched on for every extra servlet, whatever the configuration
            // says.
            extraServlet.setAsyncSupported(true);
            int loadOnStartup = servletConfiguration.getLoadOnStartup();
            // Only a positive value is applied; zero or a negative value leaves load-on-startup
            // unset on the registration.
            if (loadOnStartup > 0) {
                extraServlet.setLoadOnStartup(loadOnStartup);
            }
        }

        // 注册过滤器
        for (FilterConfiguration filterConfiguration : EXTRA_FILTERS) {
            FilterRegistration.Dynamic extraFilter = context.addFilter(filterConfiguration.getFilterName(), filterConfiguration.getFilterClass());
            extraFilter.setInitParameters(filterConfiguration.getInitParameters());
            // isMatchAfter true places these mappings after any filter mappings declared in
            // web.xml; each filter is mapped for REQUEST and ASYNC dispatches only.
            extraFilter.addMappingForUrlPatterns(defaultFilterTypes, true, filterConfiguration.getMappingUrl());
            // Async support is switched on for every extra filter, matching the servlets above.
            extraFilter.setAsyncSupported(true);

        }

    }


    /**
     * MapleX 初始化构造
     */
    private void mapleXInitialize() {

        // The config file is written first so resolveAppConfig finds it on a fresh deployment.
        LOGGER.info("[ 生成应用配置文件. ]");
        //生成应用配置文件
        generateAppConfigFile();

        // Sets the appConfig field, which every later step in this method reads.
        LOGGER.info("[ 解析应用配置文件. ]");
        // 解析应用配置文件
        Properties prop = resolveAppConfig();

        // 添加 类路径下 MapleX Freemarker 模板生成资源Loader
        addBusinessFreemarkerTemplateLoader();

        // Must run before initLogBack, whose ResourceManager.isCoverFile check depends on this
        // non-cover file configuration.
        ResourceManager.initNonCoverFilesConfig(appConfig);

        LOGGER.info("[ 初始化日志组件. ]");
        // Writes logback.xml and the log directory before the framework files are generated.
        initLogBack();

        // prop is the raw file from resolveAppConfig; cluster mode without redis.host stops the
        // whole JVM with status -1.
        if (appConfig.isClusterMode() && StringUtil.isBlank(prop.getProperty("redis.host", ""))) {
            LOGGER.error(" !!! 集群部署模式下必须配置redis !!!");
            System.exit(-1);
        }

        // Renders each template item from TemplateResourceManager into a file through
        // FrameworkResourceUtil, set up earlier in onStartup.
        LOGGER.info("[ 生成框架所需配置文件. ]");
        //生成框架所需配置文件
        FrameworkResourceUtil.getInstance().generateFileByTemplates(TemplateResourceManager.getInstance(context, appConfig).getTemplateResourceItems());

        // Copies static framework resources listed by FrameworkResourceManager.
        LOGGER.info("[ 生成框架所需资源文件. ]");
        //生成框架所需资源文件
        FrameworkResourceUtil.getInstance().copyResourceFiles(FrameworkResourceManager.getInstance(context, appConfig).getFrameworkResourceItems());

        // Runs last because it needs appRootPackage from the parsed config.
        LOGGER.info("[ 生成框架所需资源路径. ]");
        //生成框架所需资源路径
        setGenerateBusinessPath();
    }

    /**
     * 业务模块 Freemarker 模板 Loader 加载器 （使用App.class 获取路径）
     */
    private void addBusinessFreemarkerTemplateLoader() {
        // Adds one extra Freemarker loader for the business module when its App class is found.
        try {
            // Class name is built from the root package, e.g. com.example gives
            // com.example.app.App; ClassTemplateLoader takes template/tmpl relative to that
            // class's package, so templates come from com/example/app/template/tmpl.
            Class<?> appClass = Class.forName(appConfig.getAppRootPackage() + ".app.App");
            if (appClass != null) {
                TemplateLoader customerLoader =
                        new ClassTemplateLoader(appClass, "template/tmpl");
                FreemarkerHelper.getInstance().addTemplateLoader(customerLoader);
            }
        } catch (ClassNotFoundException e) {
            // A missing App class is only logged, and startup goes on without the business
            // template loader.
            if (LOGGER.isErrorEnabled()) {
                LOGGER.error("[Freemarker TemplateLoader 找不到该类] - "
                        + e.getMessage());
            }
        }
    }

    /**
     * 加载 app.config配置文件 并读取为 properties类 设置到 servletContext 上下文中
     */
    private Properties resolveAppConfig() {
        // app.config配置文件位置
        InputStream is = context.getResourceAsStream("/WEB-INF/config/app/app-config.properties");
        // Reads the file that generateAppConfigFile may have just created, from under WEB-INF.
        Properties prop = new Properties();
        try {
            // Reading through a UTF-8 Reader instead of Properties.load(InputStream), which
            // decodes as ISO-8859-1, lets values such as the Chinese default messages come through
            // intact.
            prop.load(new InputStreamReader(is, StandardCharsets.UTF_8));
            // 配置相关属性
            appConfig = handleAppConfig(prop);
            // Properties 设置到servletContext 上下文中 AppConfigProp
            context.setAttribute("appConfigProp", prop);

            // Both the raw Properties and the parsed AppConfig are stored as context attributes
            // under appConfigProp and appConfig.
            if (appConfig != null) {
                // 设置到servletContext 上下文中
                context.setAttribute("appConfig", appConfig);
            }
        } catch (IOException e) {
            // On a read failure the properties loaded so far are returned and the appConfig field
            // keeps its earlier value, which on first start is null.
            LOGGER.info(e.getMessage());
            LOGGER.info("appConfig配置文件读取失败！！！");
            return prop;
        } finally {
            // The finally block closes the stream on both the success and failure paths.
            Utils.close(is);
        }
        return prop;
    }

    /**
     * 对加载到 内存中 的 app-config 配置属性进行处理
     */
    private AppConfig handleAppConfig(Properties prop) {
        // A fresh object on every call; the local name shadows the field, which resolveAppConfig
        // assigns from the return value.
        AppConfig appConfig = new AppConfig();

        // app名称
        appConfig.setAppName(prop.getProperty("app.name", ""));
        // app编码
        String encoding = prop.getProperty("app.encoding", "");
        // Falls back to the key app.enconding when app.encoding is missing or blank.
        if (StringUtil.isBlank(encoding)) {
            encoding = prop.getProperty("app.enconding", "");
        }
        appConfig.setAppEncoding(encoding);
        // database 名称
        appConfig.setAppDbName(prop.getProperty("app.db.name", ""));
        // app 根包路径
        String appRootPackage = prop.getProperty("app.root.package", "");
        appConfig.setAppRootPackage(appRootPackage);
        // 是否产品模式（release 打包模式）
        boolean productMode = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app.product.mode", ""));
        appConfig.setProductMode(productMode);
        // 运行时错误/异常消息友好输出
        String friendlyRuntimeErrorMessage = prop.getProperty("app.friendly.runtime.error.message",
                "");
        appConfig.setFriendlyRuntimeErrorMessage(friendlyRuntimeErrorMessage);
        // 是否集群模式
        boolean isClusterMode = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app.cluster.mode", ""));
        appConfig.setClusterMode(isClusterMode);
        // Cluster mode forces the redis cache and ignores app.cache.type; otherwise that key
        // applies, with ehcache as its default.
        if (isClusterMode) {
            appConfig.setCacheType("redis");
        } else {
            appConfig.setCacheType(prop.getProperty("app.cache.type", "ehcache"));
        }
        // Upper-cased, so "slave" becomes SLAVE; any value other than MASTER, SLAVE or NONE, e.g.
        // "both", falls back to NONE.
        String saasMode = prop.getProperty("app.saas.mode", "NONE").toUpperCase();
        if (!("MASTER".equals(saasMode) || "SLAVE".equals(saasMode) || "NONE".equals(saasMode))) {
            saasMode = "NONE";
        }
        appConfig.setAppSaasMode(saasMode);

        // 转向登陆页面的uri
        appConfig.setToLoginViewUri(prop.getProperty("app.login.view.uri", "/login/toLoginView"));
        // 登陆成功后再次跳转到一个新页面
        appConfig.setLoginSuccessRedirectUri(prop.getProperty("app.login.success.redirect.uri", "/login/indexFtl"));
        // app版权
        appConfig.setAppCopyRight(prop.getProperty("app.copyright", ""));
        // freemarker模板更新频率
        appConfig.setFreemarkerTemplateUpdateDelay(prop.getProperty("freemarker.template.update.delay"
                , "864000"));
        // 是否 启用CAS
        appConfig.setCasEnabled(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app.cas.enabled")));

        // The CAS keys are read with no default, so each of these URIs is null when its key is
        // absent.
        appConfig.setCasServiceUrl(prop.getProperty("app.cas.service.url"));

        appConfig.setCasClientUrl(prop.getProperty("app.cas.client.url"));

        appConfig.setCasInterceptionUri(prop.getProperty("app.cas.interception.uri"));

        appConfig.setCasPassUri(prop.getProperty("app.cas.pass.uri"));
        // App日志访问等级
        String logLevel = prop.getProperty("app.log.level", "INFO").toUpperCase();
        // An unrecognised level such as "TRACEX" makes the lookup return null, and the stored
        // level becomes INFO.
        AppLogLevelEnum appLogLevelEnum = AppLogLevelEnum.getAppLogLevelEnum(logLevel);
        appConfig.setAppLogLevel((appLogLevelEnum == null) ? "INFO" : appLogLevelEnum.toString());

        // Seconds, default 1800; a non-numeric value throws NumberFormatException, which escapes
        // resolveAppConfig because that method only catches IOException.
        int appSessionTimeout = Integer.parseInt(prop.getProperty("app.session.timeout", "1800"));
        appConfig.setAppSessionTimeout(appSessionTimeout);

        String ignoreSessionRequiredUrl = prop.getProperty("app.shiro.ignore.session.required.url", "");
        if (StringUtil.isNotBlank(ignoreSessionRequiredUrl)) {
            // Entries are split on commas and not trimmed, so "a, b" gives "a" and " b"; a blank
            // property skips the setter and leaves AppConfig's own value.
            String[] ignoreSessionRequiredUrlArr = ignoreSessionRequiredUrl.split(",");
            Set<String> ignoreSessionRequiredUrlSet = Sets.newHashSet();
            Collections.addAll(ignoreSessionRequiredUrlSet, ignoreSessionRequiredUrlArr);
            appConfig.setIgnoreSessionRequiredUrl(ignoreSessionRequiredUrlSet);
        }

        // Same comma splitting and blank-skip rule as the session URLs above; this applies to the
        // four package and prefix sets that follow.
        String extraSpringScanPackage = prop.getProperty("app.spring.extra.scan.package", "");
        if (StringUtil.isNotBlank(extraSpringScanPackage)) {
            String[] extraSpringScanPackageArr = extraSpringScanPackage.split(",");
            Set<String> extraSpringScanPackageSet = Sets.newHashSet();
            Collections.addAll(extraSpringScanPackageSet, extraSpringScanPackageArr);
            appConfig.setExtraSpringScanPackage(extraSpringScanPackageSet);
        }

        String extraSpringMvcScanPackage = prop.getProperty("app.springmvc.extra.scan.package", "");
        if (StringUtil.isNotBlank(extraSpringMvcScanPackage)) {
            String[] extraSpringMvcScanPackageArr = extraSpringMvcScanPackage.split(",");
            Set<String> extraSpringMvcScanPackageSet = Sets.newHashSet();
            Collections.addAll(extraSpringMvcScanPackageSet, extraSpringMvcScanPackageArr);
            appConfig.setExtraSpringMvcScanPackage(extraSpringMvcScanPackageSet);
        }

        String extraTransactionPackage = prop.getProperty("app.transaction.extra.package", "");
        if (StringUtil.isNotBlank(extraTransactionPackage)) {
            String[] extraTransactionPackageArr = extraTransactionPackage.split(",");
            Set<String> extraTransactionPackageSet = Sets.newHashSet();
            Collections.addAll(extraTransactionPackageSet, extraTransactionPackageArr);
            appConfig.setExtraTranscationPackage(extraTransactionPackageSet);
        }


        String extraTransactionMethodPrefix = prop.getProperty("app.transcation.extra.method.prefix", "");
        if (StringUtil.isNotBlank(extraTransactionMethodPrefix)) {
            String[] extraTransactionMethodPrefixArr = extraTransactionMethodPrefix.split(",");
            Set<String> extraTransactionMethodPrefixSet = Sets.newHashSet();
            Collections.addAll(extraTransactionMethodPrefixSet, extraTransactionMethodPrefixArr);
            appConfig.setExtraTransactionMethodPrefix(extraTransactionMethodPrefixSet);
        }

        boolean oss = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("oss.enabled", ""));
        appConfig.setOss(oss);

        String ossServerUrl = prop.getProperty("oss.server.url", "");
        appConfig.setOssServerUrl(ossServerUrl);

        String ossInternalServerUrl = prop.getProperty("oss.internal.server.url", "");
        appConfig.setOssInternalServerUrl(ossInternalServerUrl);

        String ossBucketName = prop.getProperty("oss.bucket.name", "");
        appConfig.setOssBucketName(ossBucketName);


        String druidLoginPassword = prop.getProperty("druid.login.password", "DRUID_PASSWORD_PLACEHOLDER");
        appConfig.setDruidLoginPassword(druidLoginPassword);


        // These names feed ResourceManager.initNonCoverFilesConfig, which decides which generated
        // files are not overwritten.
        String nonCoverFilesName = prop.getProperty("non.cover.files.name", "");
        if (StringUtil.isNotBlank(nonCoverFilesName)) {
            String[] nonCoverFilesNameArray = nonCoverFilesName.split(",");
            Set<String> nonCoverFilesNameSet = Sets.newHashSet();
            Collections.addAll(nonCoverFilesNameSet, nonCoverFilesNameArray);
            appConfig.setNonCoverFilesName(nonCoverFilesNameSet);
        }

        String appDefaultLocale = prop.getProperty("app.locale", "zh_CN");
        appConfig.setAppDefaultLocale(appDefaultLocale);

        // Both EAI flags use case-sensitive equals, unlike the equalsIgnoreCase flags elsewhere in
        // this method.
        appConfig.setEnableEAI(STRING_SUCCESS.equals(prop.getProperty("app.eai.enable", "")));
        appConfig.setEnableEAISystemMapping(STRING_SUCCESS.equals(prop.getProperty("app.eai.enable.system.mapping", "")));

        String consolePageUri = prop.getProperty("app.console.page.uri", "/common/consolePage.shtml");
        appConfig.setConsolePageUri(consolePageUri);

        // Product mode always enables login restriction; only outside it does the property decide.
        if (productMode) {
            appConfig.setEnableLoginRestriction(true);
        } else {
            appConfig.setEnableLoginRestriction(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app" +
                    ".login.restriction" +
                    ".enable", "")));
        }

        // Default of 5 attempts; the release interval below defaults to 10 minutes, and both throw
        // on non-numeric text.
        int maxRetryLimit = Integer.parseInt(prop.getProperty("app.max.retry.limit", "5"));
        appConfig.setMaxRetryLimit(maxRetryLimit);

        int releaseLoginRestrictionIntervalMinute = Integer.parseInt(prop.getProperty("app" +
                ".release" +
                ".login" +
                ".restriction" +
                ".interval" +
                ".minute",
                "10"));
        appConfig.setReleaseLoginRestrictionIntervalMinute(releaseLoginRestrictionIntervalMinute);

        String loginRestrictionTipMessage = prop.getProperty("app" +
                ".login" +
                ".restriction" +
                ".tip.message", "当前账户被锁定，请稍后再试。");
        appConfig.setLoginRestrictionTipMessage(loginRestrictionTipMessage);

        appConfig.setEnableSessionKicked(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app" +
                ".session" +
                ".kicked" +
                ".enable", "")));

        String sessionKickedTipMessage = prop.getProperty("app" +
                ".session" +
                ".kicked" +
                ".tip.message", "您的账户在其他地方登录了，请尽快修改密码或者重新登录。");
        appConfig.setSessionKickedTipMessage(sessionKickedTipMessage);

        String ignoreSessionKickedAccount = prop.getProperty("app" +
                ".session" +
                ".kicked" +
                ".ignore.account", "");

        // Unlike the earlier sets, an empty set is always assigned here when the property is
        // blank.
        Set<String> ignoreSessionKickedAccountSet = Sets.newHashSet();
        if (StringUtil.isNotBlank(ignoreSessionKickedAccount)) {
            String[] ignoreSessionKickedAccountArray = ignoreSessionKickedAccount.split(",");

            Collections.addAll(ignoreSessionKickedAccountSet, ignoreSessionKickedAccountArray);
        }

        appConfig.setIgnoreSessionKickedAccount(ignoreSessionKickedAccountSet);

        appConfig.setDbMigrateEnable(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("db.migrate.enable", "")));

        boolean minioEnable = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("minio.enable", ""));
        appConfig.setMinioEnable(minioEnable);

        // With MinIO enabled, ossServerUrl is replaced by minio.access.endpoint, overriding
        // oss.server.url read above.
        if (minioEnable) {

            String minioAccessEndpoint = prop.getProperty("minio.access.endpoint", "");
            appConfig.setMinioAccessEndpoint(minioAccessEndpoint);
            appConfig.setOssServerUrl(minioAccessEndpoint);

            appConfig.setMinioEndpoint(prop.getProperty("minio.endpoint", ""));
            appConfig.setMinioAccessKey(prop.getProperty("minio.access.key", ""));
            appConfig.setMinioSecretKey(prop.getProperty("minio.secret.key", ""));
            appConfig.setMinioBucketName(prop.getProperty("minio.bucket.name", ""));
            boolean imageServerEnable = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty(
                    "minio.image.server.enable", ""));
            appConfig.setImageServerEnable(imageServerEnable);

            // Image server settings are read only when both MinIO and its image server are
            // enabled.
            if (imageServerEnable) {
                appConfig.setMinioImageServerUrl(prop.getProperty("minio.image.server.url", ""));
                appConfig.setMinioImageServerKey(prop.getProperty("minio.image.server.key", ""));

                appConfig.setMinioImageWebpEnable(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty(
                        "minio.image.webp.enable", "")));
            }

        }

        appConfig.setJustAuthEnable(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("justauth.enable", "")));
        // Groups every justauth.type.* property into one AuthConfig per platform.
        appConfig.setJustAuthType(packageAuthConfigMap(prop));
        // justAuth 请求三方平台的超时时间(毫秒)
        JustAuthHttpConfig httpConfig = new JustAuthHttpConfig();
        // Timeout in milliseconds, default 3000.
        httpConfig.setTimeout(Integer.parseInt(prop.getProperty("justauth.http.timeout", "3000")));
        appConfig.setHttpConfig(httpConfig);

        String redisCacheName = prop.getProperty("redis.cacheName", "");
        // cacheType is redis either from cluster mode or from app.cache.type; a blank
        // redis.cacheName then exits the JVM here, before onStartup's redis.host check can run.
        if ("redis".equals(appConfig.getCacheType()) && StringUtil.isBlank(redisCacheName)) {
            LOGGER.error("！！！集群模式下或缓存使用redis，必须配置redis及redis.cacheName！！！");
            System.exit(-1);
        }
        appConfig.setRedisCacheName(redisCacheName);

        // Default is the session timeout converted to milliseconds, e.g. 1800 seconds gives
        // 1800000.
        appConfig.setSseSessionTimeout(Long.parseLong(prop.getProperty("sse.session.timeout", String.valueOf(appConfig.getAppSessionTimeout()*1000))));
        appConfig.setSseReconnectTime(Long.parseLong(prop.getProperty("sse.reconnect.time", String.valueOf(ApplicationConstants.SSE_RECONNECT_TIME))));

        //文件上传允许保存的文件后缀
        String extraAllowUploadFileTypesString = prop.getProperty("app.file.extra.allow.upload.types", "");
        if (StringUtil.isNotBlank(extraAllowUploadFileTypesString)) {
            // Each comma-separated entry is added unchanged, without trimming, so surrounding
            // spaces stay part of the type.
            for (String extraAllowUploadFileType : extraAllowUploadFileTypesString.split(",")) {
                appConfig.addAllowUploadFileType(extraAllowUploadFileType);
            }
        }

        boolean clickhouseEnable = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("clickhouse.enable", ""));
        appConfig.setClickhouseEnable(clickhouseEnable);

        // The queue size defaults to 1024; the storage type is trimmed, and any value other than
        // clickhouse, in any case, selects MYSQL.
        appConfig.setSysLogStorageEnable(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("app.log.storage.enable", STRING_FAIL)));
        appConfig.setSysLogStorageQueueSize(Integer.parseInt(prop.getProperty("app.log.storage.queue.size", "1024")));
        String appLogStorageType = prop.getProperty("app.log.storage.type", "mysql").trim();
        if ("clickhouse".equalsIgnoreCase(appLogStorageType)) {
            appConfig.setSysLogStorageType(LogStorageType.CLICKHOUSE);
        } else {
            appConfig.setSysLogStorageType(LogStorageType.MYSQL);
        }

        // Unlike most flags here, this one defaults to STRING_SUCCESS and so is true when the key
        // is absent.
        appConfig.setScheduleLogEnable(STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("schedule.log.enable", STRING_SUCCESS)));

        String appInterceptorExcludeMappingsString = prop.getProperty("app.interceptor.exclude.mappings", "");
        Set<String> appInterceptorExcludeMappingsSet = Sets.newHashSet();
        if (StringUtil.isNotBlank(appInterceptorExcludeMappingsString)) {
            String[] appInterceptorExcludeMappingsArray = appInterceptorExcludeMappingsString.split(",");
            Collections.addAll(appInterceptorExcludeMappingsSet, appInterceptorExcludeMappingsArray);
        }
        appConfig.setAppInterceptorExcludeMappings(appInterceptorExcludeMappingsSet);

        // skywalking log 集成关闭  默认关闭
        boolean skywalkingLogEnabled = false;
        // The value is fixed to false above and is not read from the properties.
        appConfig.setSkywalkingLogEnabled(skywalkingLogEnabled);

        //日志打印类  处理
        String extraLoggerPackagesString = prop.getProperty("app.log.extra.logger.packages", "");
        Set<String> extraLoggerPackagesSet = Sets.newHashSet();
        if (StringUtil.isNotBlank(extraLoggerPackagesString)) {
            String[] extraLoggerPackagesArray = extraLoggerPackagesString.split(",");
            Collections.addAll(extraLoggerPackagesSet, extraLoggerPackagesArray);
        }
        appConfig.setExtraLoggerPackages(extraLoggerPackagesSet);

        boolean amqpEnable = STRING_SUCCESS.equalsIgnoreCase(prop.getProperty("amqp.enable", ""));
        appConfig.setAmqpEnable(amqpEnable);

        // Lower-cased, with mysql as the default.
        String jdbcType = prop.getProperty("jdbc.type", "mysql").toLowerCase();
        appConfig.setJdbcType(jdbcType);

        // The full Properties are kept so databaseMigrate can later read the jdbc.url, jdbc.user
        // and jdbc.pass keys.
        appConfig.setProps(prop);

        return appConfig;
    }

    // Never returns null; with no justauth.type keys the map is simply empty.
    @NotNull
    private Map<String, AuthConfig> packageAuthConfigMap(Properties prop) {
        Map<String, AuthConfig> authType = Maps.newHashMap();
        // propertyNames also lists keys that come from the Properties defaults, not only those set
        // directly.
        Enumeration<?> propertyNames = prop.propertyNames();
        while (propertyNames.hasMoreElements()) {
            String key = (String) propertyNames.nextElement();
            String value = prop.getProperty(key);

            // A key must look like justauth.type.<platform>.<field>; e.g.
            // justauth.type.github.clientId gives platform github and field clientId. A key with
            // no dot after the platform makes substring(0, -1) throw outside the try block below.
            if (StringUtils.startsWith(key, "justauth.type")) {
                String subKey = key.substring("justauth.type.".length());
                String configTypeKey = subKey.substring(0, subKey.indexOf("."));
                String configKey = subKey.substring(subKey.indexOf(".") + 1);

                // All fields of one platform are set on the same AuthConfig, created the first
                // time that platform appears.
                AuthConfig config = authType.get(configTypeKey);
                if (config == null) {
                    config = new AuthConfig();
                    authType.put(configTypeKey, config);
                }
                // Capitalises only the first character, so clientId maps to setClientId.
                String methodName = "set" + configKey.substring(0, 1).toUpperCase() + configKey.substring(1);
                // The setter is looked up by name and the text is converted to its parameter type
                // (String, Integer, boolean ...). A failed lookup or call is logged and that key is
                // skipped while the remaining keys still apply.
                try {
                    Method method = ReflectUtil.getMethodByName(AuthConfig.class, methodName);
                    method.invoke(config, Convert.convert(method.getParameterTypes()[0], value));
                } catch (Exception e) {
                    LOGGER.error("AuthConfig调用set方法出错！ method：{}", methodName, e);
                }
            }
        }
        return authType;
    }


    /**
     * 设置生成文件的业务路径
     */
    protected void setGenerateBusinessPath() {
        // 基础业务路径
        String appRootPath = appConfig.getAppRootPackage().replace(".", PATH_SEPARATOR);
        // Writes a shared static, e.g. root package com.example gives PROJECT_ROOT_PATH + sep +
        // com + sep + example + sep + business.
        EntityGeneraterConstants.PROJECT_BASE_BUSINESS_PATH =
                EntityGeneraterConstants.PROJECT_ROOT_PATH
                        + PATH_SEPARATOR + appRootPath
                        + PATH_SEPARATOR + "business";
    }


    /**
     * 生成 应用配置文件 app-config.propertis
     */
    private void generateAppConfigFile() {
        try {
            // getRealPath returns null when the container cannot map the path to the file system;
            // the resulting exception is caught below.
            String appConfigFilePath = context.getRealPath("/WEB-INF/config/app/app-config.properties");
            File appConfigFile = new File(appConfigFilePath);
            // 如果文件已经存在不覆盖
            if (!appConfigFile.exists()) {
                // Rendered with an empty model, so the written file is whatever the template
                // produces on its own.
                FreemarkerHelper.getInstance().templateToFile("config/app/app-config.ftl",
                        new MapEx<>(), appConfigFilePath);
            }
        } catch (Exception e) {
            // Failure is only logged, and resolveAppConfig then depends on a file that already
            // exists.
            LOGGER.info(" app-config.properties  生成失败 ", e);
        }
    }


    /**
     * 初始化 日志 配置文件 logback.xml
     */
    public void initLogBack() {
        // These values form the model for logback.ftl and come from the AppConfig parsed earlier.
        MapEx<?, ?> params = MapEx.create("productMode", appConfig.isProductMode());
        params.set("appLogLevel", appConfig.getAppLogLevel());
        params.set("appRootPackage", appConfig.getAppRootPackage());
        params.set("skywalkingLogEnabled", appConfig.isSkywalkingLogEnabled());
        params.set("extraLoggerPackages", appConfig.getExtraLoggerPackages());

        String logbackFileName = "logback.xml";
        // Output is /WEB-INF/config/log/logback.xml; whether an existing file is overwritten
        // follows ResourceManager.isCoverFile, set up by initNonCoverFilesConfig.
        TemplateResourceItem logbackTemplate = TemplateResourceItem.create(
                "config/spring/logback.ftl", "/WEB-INF/config/log",
                logbackFileName, ResourceManager.isCoverFile(logbackFileName), params);
        FrameworkResourceUtil.getInstance().
                generateFileByTemplate(logbackTemplate);
        // 初始化实际日志目录
        String prefix = context.getRealPath("/");

        // The same directory is published JVM-wide as the log.path system property right after it
        // is created.
        File logFolder = new File(prefix + "/WEB-INF/logs");
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        //webappname 通过servlet上下文动态获取
        System.setProperty("log.path", prefix + "/WEB-INF/logs");
    }

    private void databaseMigrate() {
        // Routes Flyway's own logging through this class's logback logger.
        LogFactory.setLogCreator(new LogbackLogCreator(LOGGER));
        Properties props = appConfig.getProps();
        // baselineOnMigrate true lets a non-empty schema without Flyway history be baselined
        // instead of rejected; any exception from migrate propagates out of onStartup.
        Flyway flyway = Flyway.configure()
                .dataSource(props.getProperty("jdbc.url"), props.getProperty("jdbc.user"),
                        props.getProperty("jdbc.pass"))
                .baselineOnMigrate(true)
                .encoding("UTF-8")
                .load();
        //启动迁移功能
        flyway.migrate();
    }

    public static MapleContainerInitializer getInstance() {
        // Returns null if called before the container has run onStartup.
        return instance;
    }

    public Map<String, SecureTag> getCustomerFreemarkerShiroTags() {
        // Returns the field itself, not a copy, so a caller's changes alter the stored tags.
        return customerFreemarkerShiroTags;
    }
}
