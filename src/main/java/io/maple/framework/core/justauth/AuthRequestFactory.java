/*
 * Builds JustAuth AuthRequest objects for a platform name from the AuthConfig map that AppConfig
 * returns for justauth types, and attaches the Redis state cache given at construction. The
 * instance is looked up as a bean through Application.fetchBean. oauthList reports the platform
 * names that get can resolve.
 */
package io.maple.framework.core.justauth;

import com.xkcoding.http.config.HttpConfig;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.justauth.cache.AuthStateCacheRedis;
import io.maple.framework.listener.Application;

import java.util.ArrayList;
import java.util.List;

import me.zhyd.oauth.AuthRequestBuilder;
import me.zhyd.oauth.config.AuthConfig;
import me.zhyd.oauth.request.AuthRequest;

/**
 * 按 justauth.type.<平台>.* 配置构建 JustAuth 的 AuthRequest，state 缓存在 redis 中
 *
 */
public class AuthRequestFactory {

    private final AppConfig appConfig;

    private final AuthStateCacheRedis authStateCache;

    public AuthRequestFactory(AppConfig appConfig, AuthStateCacheRedis authStateCache) {
        this.appConfig = appConfig;
        this.authStateCache = authStateCache;
    }

    /**
     * 由 JustAuthConfiguration 创建的 Bean
     *
     * @return
     */
    public static AuthRequestFactory getInstance() {
        return Application.fetchBean(AuthRequestFactory.class);
    }

    /**
     * 已配置的平台列表
     *
     * @return
     */
    public List<String> oauthList() {
        // Copies the key set into a new list, so callers may change the list without touching the
        // configuration map; the order follows the map's iteration order.
        return new ArrayList<>(appConfig.getJustAuthType().keySet());
    }

    /**
     * 获取平台对应的 AuthRequest
     *
     * @param type 平台类型，如：github
     * @return
     */
    public AuthRequest get(String type) {
        AuthConfig authConfig = appConfig.getJustAuthType().get(type);
        if (authConfig != null) {
            // Writes the timeout onto the AuthConfig held in the map itself, so every call resets
            // it. For an unknown type the null config is passed to the builder unchanged.
            authConfig.setHttpConfig(HttpConfig.builder().timeout(appConfig.getHttpConfig().getTimeout()).build());
        }
        return AuthRequestBuilder.builder().source(type).authConfig(authConfig).authStateCache(authStateCache).build();
    }
}
