/*
 * Extends Spring's FreeMarker configurer to add three classpath template sources, auto-include two
 * global templates, register the shared template variables and set UTF-8 and number formatting.
 * Spring calls postProcessTemplateLoaders and postProcessConfiguration while building the
 * Configuration, and afterPropertiesSet drives that build. The static instance and the config
 * field are both filled in postProcessConfiguration, so getInstance and clearTemplateCache only
 * work after the bean is initialised.
 */
package io.maple.framework.core.web.freemarker;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import io.maple.framework.core.app.system.tmpl.Fmkr;
import io.maple.framework.core.web.freemarker.methods.MergePropToMetaMethod;
import io.maple.framework.core.web.freemarker.methods.UUIDGenerateMethod;
import io.maple.framework.core.web.freemarker.tags.base.FrameworkShiroTags;
import io.maple.framework.listener.Application;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.view.freemarker.FreeMarkerConfigurer;

public class FreeMarkerConfigurerEx extends FreeMarkerConfigurer {
    private static Logger logger = LoggerFactory.getLogger(FreeMarkerConfigurerEx.class);
    /**
     * instance
     */
    private static FreeMarkerConfigurerEx instance;

    public static FreeMarkerConfigurerEx getInstance() {
        return instance;
    }

    private Configuration config;


    /**
     * config is null until postProcessConfiguration runs, so calling this earlier throws
     * NullPointerException.
     */
    public void clearTemplateCache() {
        config.clearTemplateCache();
    }

    /**
     * TemplateLoader 的加载顺序按优先级由高到低
     */
    @Override
    protected void postProcessTemplateLoaders(List<TemplateLoader> templateLoaders) {
        //classpath下 一定要存在 global.ftl file.  作用着全局变量
        TemplateLoader loader = new ClassTemplateLoader(FreeMarkerConfigurerEx.class, "");
        // These loaders are appended after any configured ones. Lookup order is this package's
        // root, then the Fmkr package root, then the application's template/page folder.
        templateLoaders.add(loader);
        TemplateLoader sysloader = new ClassTemplateLoader(Fmkr.class, "");
        templateLoaders.add(sysloader);
        try {
            // The application class is found from the configured root package plus ".app.App". If
            // it is missing, the error is logged and only the first two loaders are added.
            Class<?> appClass = Class.forName(Application.getInstance().getAppConfig().getAppRootPackage() + ".app.App");
            if (null != appClass) {
                TemplateLoader customerLoader = new ClassTemplateLoader(appClass, "template/page");//这个目录即为客户项目的Freemarker 主目录
                templateLoaders.add(customerLoader);
            }
        } catch (ClassNotFoundException e) {
            if (logger.isErrorEnabled()) {
                logger.error("[Freemarker TemplateLoader 找不到该类] - " + e.getMessage());
            }
        }
    }

    @Override
    protected void postProcessConfiguration(Configuration config) throws IOException,
            TemplateException {
        // Both files are included at the top of every template, in this order.
        config.addAutoInclude("global.ftl");
        config.addAutoInclude("master/biz-global.ftl");
        config.setSharedVariable("mergePropToMeta", new MergePropToMetaMethod());
        config.setSharedVariable("uuid", new UUIDGenerateMethod());
        config.setDefaultEncoding("UTF-8");
        config.setOutputEncoding("UTF-8");
        config.setEncoding(Locale.SIMPLIFIED_CHINESE, "UTF-8");
        // Numbers render without grouping separators, so 1234567 prints as 1234567 rather than
        // 1,234,567.
        config.setNumberFormat("#");
        // The static instance is set here, during the build, so getInstance returns null before
        // Spring initialises this bean.
        instance = this;
        this.config = config;
    }

    @Override
    public void afterPropertiesSet() throws IOException, TemplateException {
        super.afterPropertiesSet();
        Configuration cfg = this.getConfiguration();
        // The shiro tag set is added after the superclass has built the Configuration, so
        // getConfiguration is not null here.
        cfg.setSharedVariable("shiro", new FrameworkShiroTags());
    }

}
