/*
 * Registers the framework's eight built-in caches and exposes them through static accessors. The
 * constructor stores itself in a static field, getCaches creates fresh cache objects and returns
 * them for CacheManagers to wire up, and the static getters and rebuild methods then read that
 * stored instance's fields.
 */
package io.maple.framework.core.cache;

import com.google.common.collect.Lists;

import io.maple.framework.core.annotation.AnnotationCacheManager;
import io.maple.framework.core.cache.appsetting.AppSettingCache;
import io.maple.framework.core.cache.dict.DictCache;
import io.maple.framework.core.cache.external.ExternalInterfaceCache;
import io.maple.framework.core.cache.message.BusinessMessageCache;
import io.maple.framework.core.cache.shiro.CurrentLoginedSessionCache;
import io.maple.framework.core.cache.shiro.ShiroRetryLimitCache;
import io.maple.framework.core.cache.sse.SseCache;
import io.maple.framework.core.cache.totp.TOTPRetryLimitCache;

import java.util.List;

/**
 * This marker is kept only in class files, so runtime reflection cannot see it.
 */
@AnnotationCacheManager
public class KitAppCacheManager implements AppCacheManager {

    private static KitAppCacheManager instance;

    /**
     * Each new instance replaces the static one, so the accessors see the most recently
     * constructed manager.
     */
    public KitAppCacheManager() {
        instance = this;
    }

    /**
     * 数据字典缓存
     */
    private DictCache dictCache;

    /**
     * 个性化配置缓存
     */
    private AppSettingCache appSettingCache;

    /**
     * Shiro认证重试次数
     */
    private ShiroRetryLimitCache shiroRetryLimitCache;

    /**
     * TOTP效验重试次数
     */
    private TOTPRetryLimitCache totpRetryLimitCache;

    /**
     * 记录当前登录的session
     */
    private CurrentLoginedSessionCache currentLoginedSessionCache;

    /**
     * sse会话
     */
    private SseCache sseCache;

    private ExternalInterfaceCache externalInterfaceCache;

    private BusinessMessageCache businessMessageCache;

    /**
     * Every call makes new cache objects and overwrites the fields, so caches handed out earlier
     * are no longer reachable through the getters.
     */
    @Override
    public List<Cache> getCaches() {
        List<Cache> items = Lists.newArrayList();
        this.sseCache = new SseCache();
        this.dictCache = new DictCache();
        this.appSettingCache = new AppSettingCache();
        this.totpRetryLimitCache = new TOTPRetryLimitCache();
        this.businessMessageCache = new BusinessMessageCache();
        this.shiroRetryLimitCache = new ShiroRetryLimitCache();
        this.externalInterfaceCache = new ExternalInterfaceCache();
        this.currentLoginedSessionCache = new CurrentLoginedSessionCache();
        // CacheManagers initializes and builds caches in this list order, starting with the SSE
        // cache.
        items.add(sseCache);
        items.add(dictCache);
        items.add(appSettingCache);
        items.add(totpRetryLimitCache);
        items.add(businessMessageCache);
        items.add(shiroRetryLimitCache);
        items.add(externalInterfaceCache);
        items.add(currentLoginedSessionCache);
        return items;
    }

    /**
     * Throws NullPointerException if no instance exists yet, and returns null before getCaches has
     * run.
     */
    public static DictCache getDictCache() {
        return instance.dictCache;
    }

    public static AppSettingCache getAppSettingCache() {
        return instance.appSettingCache;
    }

    public static BusinessMessageCache getBusinessMessageCache() {
        return instance.businessMessageCache;
    }

    public static ShiroRetryLimitCache getShiroRetryLimitCache() {
        return instance.shiroRetryLimitCache;
    }

    public static TOTPRetryLimitCache getTOTPRetryLimitCache() {
        return instance.totpRetryLimitCache;
    }

    public static CurrentLoginedSessionCache getCurrentLoginedSessionCache() {
        return instance.currentLoginedSessionCache;
    }

    public static ExternalInterfaceCache getExternalInterfaceCache() {
        return instance.externalInterfaceCache;
    }

    public static SseCache getSseCache() {
        return instance.sseCache;
    }

    /**
     * Rebuild methods call build again on the existing cache without re-running initialize, so the
     * cacher and key prefix stay as set at startup.
     */
    public static void reuildBusinessMessageCache() {
        instance.buildBusinessMessageCache();
    }

    private void buildBusinessMessageCache() {
        businessMessageCache.build();
    }

    public static void rebuildDictCache() {
        instance.buildDictCache();
    }

    private void buildDictCache() {
        this.dictCache.build();
    }

    public static void rebuildAppSettingCache() {
        instance.appSettingCache.build();
    }
}
