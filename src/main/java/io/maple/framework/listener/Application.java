/*
 * Abstract base bean that runs framework start-up once the root Spring context has refreshed.
 * Spring first passes in the context through setApplicationContext. onApplicationEvent then calls
 * doInitialize, which stores the instance in a static field and reads configuration from servlet
 * context attributes. It wires the optional handlers and resolvers named by overridable type
 * getters, runs the listed Initializer classes, generates template files, starts the log saver and
 * finally calls the subclass initialize hook. getInstance and the static fetchBean methods read
 * that static field, so they return null or fail before start-up begins. Any start-up failure is
 * rethrown as ApplicationInitException.
 */
package io.maple.framework.listener;

import com.google.common.collect.Lists;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.app.message.MessageTranslator;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.event.SystemEventHandler;
import io.maple.framework.core.event.resolver.SystemEventResolver;
import io.maple.framework.core.exception.ApplicationInitException;
import io.maple.framework.core.handler.SystemIncidentHandler;
import io.maple.framework.core.init.Initializer;
import io.maple.framework.core.log.ApplicationLogContext;
import io.maple.framework.core.resolver.InitializeAnnotationResolver;
import io.maple.framework.core.session.ApplicationSessionResolver;
import io.maple.framework.core.web.ex.CustomerExceptionHandler;
import io.maple.framework.listener.cache.ApplicationCache;
import io.maple.framework.listener.util.FrameworkResourceUtil;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.servlet.ServletContext;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

/**
 * 应用程序基类，方便集成框架初始化内容，根据需要被子类覆盖。
 * 
 */
public abstract class Application implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {

	private final static Logger LOGGER = LoggerFactory.getLogger(Application.class);

	/** 应用程序实例 */
	private static Application application;

	/** 应用程序配置项 */
	private Properties property;

	/** 应用程序配置对象 */
	private AppConfig appConfig;

	/** WebApplicationContext */
	private WebApplicationContext context;

	/** servletContext */
	private ServletContext servletContext;

	/** 缓存实现类名称 */
	private List<String> cacheManagerClasses;

	/** 初始化类清单 */
	private List<String> initializationClasses;

	/** 应用程序日志上下文 */
	@Resource
	private ApplicationLogContext applicationLogContext;

	/**
	 * 获取运行中的应用程序对象
	 * 
	 * @return
	 */
	public static Application getInstance() {
		// Returns null until doInitialize has assigned the static field.
		return application;
	}

	/**
	 * Saas的Slave模式
	 * @return
	 */
	public boolean isSaasSlaveMode() {
		// appConfig is assigned only in doInitialize, so calling this earlier throws
		// NullPointerException.
		return "SLAVE".equals(this.appConfig.getAppSaasMode());
	}

	/**
	 * Saas的Master模式
	 * @return
	 */
	public boolean isSaasMasterMode() {
		return "MASTER".equals(this.appConfig.getAppSaasMode());
	}

	/**
	 * 执行初始化应用程序
	 *
	 */
	private void doInitialize() {

		try {

			LOGGER.info("[ 应用初始化开始 ... ]");
			// The instance is stored first so that the static fetchBean calls made by resolvers
			// and initializers later in this method can reach the context.
			application = this;
			// Both "appConfig" and "appConfigProp" must already be servlet context attributes when
			// the root context refreshes.
			this.appConfig = (AppConfig) getServletContext().getAttribute("appConfig");
			// 应用程序配置项对象
			Properties appConfigProp = (Properties) getServletContext().getAttribute("appConfigProp");
			// 解析自定义配置项
			resolveAppConfigProperties(appConfigProp);
			// The hook above receives the Properties directly, because getAppConfigProperty reads
			// this field, which is assigned only after the hook returns.
			this.property = appConfigProp;
			//初始化程序集程序
			InitializeAnnotationResolver.resolve(this,
					"io/maple/framework",
					this.appConfig.getAppRootPackage().replaceAll("\\.", "/"));

			// 如果存在系统事件处理器，那么先进行解析并进行初始化
			Class<? extends SystemEventHandler> systemEventHandlerType = getSystemEventHandlerType();
			// Each type getter returns null by default, so each of these optional steps runs only
			// when a subclass overrides its getter.
			if(systemEventHandlerType != null) {
				SystemEventHandler eventHandler = fetchBean(systemEventHandlerType);
				SystemEventResolver.initResolver(eventHandler);
				LOGGER.info("[ 系统事件初始化完毕。 ]");
			}

			// 注册事件处理器
			Class<? extends SystemIncidentHandler> systemIncidentHandlerType = getSystemIncidentHandlerType();
			if(systemIncidentHandlerType != null) {
				// The handler is kept in a static field of ApplicationCache, where it is shared
				// across the application rather than held by this instance.
				ApplicationCache.SYSTEM_INCIDENT_HANDLER =
						fetchBean(systemIncidentHandlerType);
				LOGGER.info("[ 事件处理器初始化完毕。 ]");
			}

			// 注册自定义会话解析器
			Class<? extends ApplicationSessionResolver> applicationSessionResolverType = getApplicationSessionResolverType();
			if(applicationSessionResolverType != null) {
				ApplicationCache.APPLICATION_SESSION_RESOLVER = fetchBean(applicationSessionResolverType);
				LOGGER.info("[ 自定义Session解析器初始化完毕。 ]");
			}

			// 根据配置的类名，自动加载并调用其中的initialize方法
			if (this.initializationClasses != null) {
				LOGGER.info("[ 解析并执行初始化的类。 ]");
				// Classes run in list order. Each is loaded with this class's loader, built
				// through its no-argument constructor and cast to Initializer. A missing class, a
				// failed constructor or a wrong type stops start-up through the catch below.
				for (String className : this.initializationClasses) {
					Class<?> clazz = this.getClass().getClassLoader().loadClass(className);
					Initializer initializer = (Initializer) clazz.newInstance();
					initializer.initialize(this);
				}
			}

			// The subclass hook fills this list; when it stays empty, no template files are
			// generated.
			List<TemplateResourceItem> templateResourceItems = Lists.newArrayList();

			// 添加需要生成的模板资源项
			addGenerateTemplateResource(templateResourceItems);
			if (templateResourceItems.isEmpty() == false) {
				LOGGER.info("[ 生成业务系统自定义模板文件。 ]");
				FrameworkResourceUtil.getInstance().generateFileByTemplates(templateResourceItems);
			}

			// 初始化日志记录器
			applicationLogContext.initLogSaver(appConfig);

			// The subclass hook runs last, after framework wiring and the log saver, so it can
			// rely on both.
			LOGGER.info("[ 初始化业务系统。 ]");
			initialize();

			LOGGER.info("[ 应用初始化结束 ... ]");

			LOGGER.info("-----------------------------------------");
			LOGGER.info("App应用[" + appConfig.getAppName() + "]启动成功.");
			LOGGER.info("[框架版本：" + appConfig.getFrameworkVersion() + "]");
			LOGGER.info("[部署模式：" + (appConfig.isClusterMode() ? "集群模式" : "单机模式") + "]");
			String appSaasMode = appConfig.getAppSaasMode();
			// "NONE" is logged as a standalone app and "MASTER" as SaaS master; any other value,
			// null included, is logged as SaaS slave.
			LOGGER.info("[应用模式：" + ("NONE".equals(appSaasMode) ? "独立应用" : ("MASTER".equals(appSaasMode) ? "SAAS模式(MASTER)" : "SAAS模式(SLAVE)")) + "]");
			LOGGER.info("[缓存类型：" + StringUtils.capitalize(appConfig.getCacheType()) + "]");
			LOGGER.info("[日志级别：" + appConfig.getAppLogLevel() + "]");
			LOGGER.info("[" + (appConfig.isProductMode() ? "生产模式" : "开发模式") + "]");
			LOGGER.info("-----------------------------------------");

			// Warns when cluster mode is on but neither MinIO nor OSS storage is enabled.
			if (appConfig.isClusterMode() && !appConfig.isMinioEnable() && !appConfig.isOss()) {
				LOGGER.warn("!!! -- 当前部署模式为集群模式，检测到框架未开启minio或者oss，这可能引起存储不一致问题 -- !!!");
			}

		} catch (Exception e) {
			// Every exception from the steps above is wrapped, so start-up fails with one
			// exception type.
			throw new ApplicationInitException("***************************************\n" + "初始化应用程序失败!\n"
					+ "********************", e);
		}
	}

	/**
	 * ApplicationContext创建完成后执行初始化
	 * 
	 */
	public void onApplicationEvent(ContextRefreshedEvent event) {

		// 仅在根上下文刷新时执行初始化，避免重复执行
		if (event.getApplicationContext().getParent() == null) {
			// A child context, such as a DispatcherServlet's, has the root as its parent and is
			// skipped, so child refreshes do not repeat start-up.
			doInitialize();
		}
	}

	/**
	 * 注册Spring上下文
	 * 
	 * @param context
	 *            ApplicationContext
	 */
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		// The cast requires a web application context; the servlet context taken from it is what
		// doInitialize later reads its configuration attributes from.
		this.context = (WebApplicationContext) context;
		setServletContext(this.context.getServletContext());
	}

	/**
	 * 抓取SpringBean，调用前必须确保SpringBean已经被初始化。
	 * 
	 * @param <T>
	 *            Bean的类型
	 * @param beanName
	 *            Bean的名称
	 * @return T 返回Bean实例
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fetchBean(String beanName) {
		// Uses the static instance, so it throws NullPointerException if called before
		// doInitialize has run.
		return (T) application.context.getBean(beanName);
	}

	/**
	 * 通过Bean名称获取Bean的类型
	 * @param beanName
	 * @return
	 */
	public static Class<?> fetchBeanType(String beanName) {
		return application.context.getType(beanName);
	}

	/**
	 * 抓取SpringBean，调用前必须确保SpringBean已经被初始化。
	 * 
	 * @param <T>
	 *            Bean的类型
	 * @param beanName
	 *            Bean的名称
	 * @param beanType
	 *            Bean的类型
	 * @return T 返回Bean实例
	 */
	public static <T> T fetchBean(String beanName, Class<T> beanType) {
		return application.context.getBean(beanName, beanType);
	}

	/**
	 * 通过类型去抓取Bean
	 * 
	 * @param <T>
	 * @param beanType
	 * @return
	 */
	public static <T> T fetchBean(Class<T> beanType) {
		return application.context.getBean(beanType);
    }

	/**
	 * 初始化应用程序，子类可覆盖进行相关初始化设置
	 * 
	 */
	public void initialize() {

	}

	/**
	 * 解析并添加自定义的配置项
	 * 
	 * @param props
	 * 		配置项
	 */
	public void resolveAppConfigProperties(Properties props) {

	}

	/**
	 * 获取Ehcache配置文件
	 * 
	 * @return
	 */
	public InputStream getEhcacheConfiguration() {
		return null;
	}

	/**
	 * 获取应用程序配置项的值
	 * 
	 * @param key
	 *            配置项的键
	 * @return 配置项的值，如配置项并不存在则返回null
	 */
	public String getAppConfigProperty(String key) {
		// property is null until doInitialize assigns it; a missing key returns null.
		return this.property.getProperty(key);
	}

	/**
	 * 获取应用程序配置Int型配置项的值
	 * 
	 * @param key
	 *            配置项的键
	 * @return 配置项的整型值，如配置项不存在或不是整数则抛出NumberFormatException
	 */
	public int getAppConfigPropertyIntValue(String key) {
		return Integer.parseInt(this.property.getProperty(key));
	}

	/**
	 * 翻译业务提示
	 * 
	 * @param messageCode     提示消息键
	 * @return    提示消息
	 */
	public String translateBusinessMessage(String messageCode) {
		return MessageTranslator.translate(messageCode);
	}
	
	/**
	 * 翻译业务提示
	 * 
	 * @param messageCode     提示消息键
	 * @param params		  提示消息参数项
	 * @return    提示消息
	 */
	public String translateBusinessMessage(String messageCode, MapEx params) {
		return MessageTranslator.translate(messageCode, params);
	}

	/**
	 * 获取系统事件处理器类
	 * 
	 * @return
	 */
	public Class<? extends SystemEventHandler> getSystemEventHandlerType() {
		return null;
	}

	/**
	 * 获取自定义异常代码处理器
	 * 
	 * @return
	 */
	public Class<? extends CustomerExceptionHandler> getCustomerExceptionHandlerType() {
		return null;
	}

	/**
	 * 获取系统事件处理器类
	 * 
	 * @return
	 */
	public Class<? extends SystemIncidentHandler> getSystemIncidentHandlerType() {
		return null;
	}

	/**
	 * 获取自定义的会话解析器
	 * @return
	 */
	public Class<? extends ApplicationSessionResolver> getApplicationSessionResolverType() { return null; }

	/**
	 * 添加需要生成的模板资源文件到资源清单中
	 * 
	 * @param templateResourceItems 模板资源清单
	 */
	public void addGenerateTemplateResource(List<TemplateResourceItem> templateResourceItems) {
		// 默认不做任何操作，未添加任何资源文件
	}

	// getter and setters --------------------------------
	public AppConfig getAppConfig() {
		return this.appConfig;
	}

	public WebApplicationContext getContext() {
		return this.context;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public ServletContext getServletContext() {
		return this.servletContext;
	}

	public void setCacheManagerClasses(List<String> cacheManagerClasses) {
		this.cacheManagerClasses = cacheManagerClasses;
	}

	public List<String> getCacheManagerClasses() {
		return this.cacheManagerClasses;
	}

	/**
	 * When this list is never set, doInitialize skips the initializer step.
	 */
	public void setInitializationClasses(List<String> initializationClasses) {
		this.initializationClasses = initializationClasses;
	}
	
}
