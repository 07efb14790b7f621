/*
 * Configures Spring MVC for the web layer. Its component scan registers only @Controller and
 * @ControllerAdvice classes from the two framework packages, and it also imports the captcha
 * configuration and a customer XML file. It defines the JSON and byte-array converters, an
 * interceptor bean, FreeMarker and JSP view resolution, multipart upload handling and Shiro
 * annotation-based authorization on controllers. The FreeMarker settings are read from the
 * injected Environment when the configurer bean is built.
 */
package io.maple.framework.core.config;

import com.google.common.collect.Lists;

import io.maple.framework.core.config.app.MyCaptchaConfiguration;
import io.maple.framework.core.web.freemarker.FreeMarkerConfigurerEx;
import io.maple.framework.core.web.freemarker.FreeMarkerViewEx;
import io.maple.framework.core.web.interceptor.AppInterceptor;

import java.util.List;
import java.util.Properties;

import org.apache.shiro.spring.security.interceptor.AuthorizationAttributeSourceAdvisor;
import org.apache.shiro.web.mgt.DefaultWebSecurityManager;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.FilterType;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.env.Environment;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.view.InternalResourceViewResolver;
import org.springframework.web.servlet.view.freemarker.FreeMarkerViewResolver;

@Import({ MyCaptchaConfiguration.class })
@EnableAspectJAutoProxy(proxyTargetClass = true)
@ImportResource(value = { "/WEB-INF/config/customer/spring-mvc-customer.xml" })
@ComponentScan(basePackages = { "io.maple.framework.core", "io.maple.framework.system" }, useDefaultFilters = false,
        includeFilters = { @ComponentScan.Filter(type = FilterType.ANNOTATION, classes = { Controller.class, ControllerAdvice.class }) })
public class SpringMvcConfiguration implements WebMvcConfigurer {

    // Supplies app.product.mode and freemarker.template.update.delay to freemarkerConfig.
    @Autowired
    private Environment env;

    /**
     * 采用Jackon
     * 
     * @return
     */
    @Bean
    public MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter() {
        MappingJackson2HttpMessageConverter mappingJackson2HttpMessageConverter = new MappingJackson2HttpMessageConverter();
        List<MediaType> supportedMediaTypes = Lists.newArrayList();
        supportedMediaTypes.add(MediaType.TEXT_HTML);
        // This replaces the converter's default JSON media types with text/html alone, so the
        // converter only reads and writes bodies negotiated as text/html.
        mappingJackson2HttpMessageConverter.setSupportedMediaTypes(supportedMediaTypes);
        return mappingJackson2HttpMessageConverter;
    }

    @Bean
    public ByteArrayHttpMessageConverter byteArrayHttpMessageConverter() {
        return new ByteArrayHttpMessageConverter();
    }

    @Bean
    public AppInterceptor appInterceptor() {
        return new AppInterceptor();
    }

    @Bean
    public FreeMarkerConfigurerEx freemarkerConfig() {
        FreeMarkerConfigurerEx config = new FreeMarkerConfigurerEx();
        // 代码生成器生成的页面写在 /view/maple/ftl 下(EntityGeneraterConstants.PROJECT_WEBAPP_PATH)
        config.setTemplateLoaderPaths("/WEB-INF/view/ftl", "/view/maple/ftl");
        Properties settings = new Properties();
        // Product mode is on only when the property is exactly "true"; a missing property falls
        // back to the empty string and counts as off.
        boolean productMode = "true".equals(env.getProperty("app.product.mode", ""));
        // Outside product mode the delay is 0, so templates are rechecked on every use and edits
        // show without a restart. In product mode freemarker.template.update.delay must be set,
        // because a null value makes Properties.setProperty throw NullPointerException.
        settings.setProperty("template_update_delay", productMode ? env.getProperty("freemarker.template.update.delay") : "0");
        settings.setProperty("locale", "zh_CN");
        settings.setProperty("datetime_format", "yyyy-MM-dd HH:mm:ss");
        settings.setProperty("date_format", "yyyy-MM-dd");
        // Numbers print with at most two decimals, so 3.14159 prints as 3.14 and 2.0 prints as 2.
        settings.setProperty("number_format", "#.##");
        // classic_compatible makes FreeMarker print null or missing values as empty instead of
        // failing the template.
        settings.setProperty("classic_compatible", "true");
        config.setFreemarkerSettings(settings);
        return config;
    }

    /**
     * freemarker 模版解析器
     * 
     * @return
     */
    @Bean
    public FreeMarkerViewResolver freemarkerViewResolver() {
        FreeMarkerViewResolver freemarkerViewResolver =
                new FreeMarkerViewResolver();
        // Every view resolved to an .ftl template is rendered through FreeMarkerViewEx instead of
        // the default view class.
        freemarkerViewResolver.setViewClass(FreeMarkerViewEx.class);
        freemarkerViewResolver.setSuffix(".ftl");
        freemarkerViewResolver.setContentType("text/html;charset=utf-8");
        // Request and session attributes are copied into the template model, so templates can read
        // them without controllers putting them in the model.
        freemarkerViewResolver.setExposeRequestAttributes(true);
        freemarkerViewResolver.setExposeSessionAttributes(true);
        freemarkerViewResolver.setExposeSpringMacroHelpers(true);
        // Templates reach the Spring RequestContext under the name request.
        freemarkerViewResolver.setRequestContextAttribute("request");
        return freemarkerViewResolver;
    }

    @Bean
    public InternalResourceViewResolver jspViewResolver() {
        InternalResourceViewResolver jspViewResolver = new InternalResourceViewResolver();
        // A view name such as "user/list" resolves to /WEB-INF/view/jsp/user/list.jsp.
        jspViewResolver.setPrefix("/WEB-INF/view/jsp/");
        jspViewResolver.setSuffix(".jsp");
        return jspViewResolver;
    }

    /**
     * 文件上传
     * 
     * @return
     */
    @Bean
    public CommonsMultipartResolver multipartResolver() {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver();
        multipartResolver.setDefaultEncoding("UTF-8");
        // Uploaded parts up to 10240 bytes stay in memory; larger ones are written to temporary
        // files.
        multipartResolver.setMaxInMemorySize(10240);
        // -1 removes the limit on total upload size.
        multipartResolver.setMaxUploadSize(-1);
        return multipartResolver;
    }

    // DependsOn makes the lifecycleBeanPostProcessor bean get created first. Proxying the target
    // class means proxies subclass the controllers, so controllers that implement no interface can
    // still be advised.
    @Bean
    @DependsOn("lifecycleBeanPostProcessor")
    public DefaultAdvisorAutoProxyCreator controllerAdvisorAutoProxyCreator() {
        DefaultAdvisorAutoProxyCreator autoProxyCreator = new DefaultAdvisorAutoProxyCreator();
        autoProxyCreator.setProxyTargetClass(true);
        return autoProxyCreator;
    }

    // Binds Shiro's authorization annotations, such as @RequiresPermissions, to the given security
    // manager, so the auto-proxy creator wraps annotated controller methods with those checks.
    @Bean
    public AuthorizationAttributeSourceAdvisor controllerAuthorizationAttributeSourceAdvisor(
            DefaultWebSecurityManager securityManager
    ) {
        AuthorizationAttributeSourceAdvisor advisor = new AuthorizationAttributeSourceAdvisor();
        advisor.setSecurityManager(securityManager);
        return advisor;
    }
}
