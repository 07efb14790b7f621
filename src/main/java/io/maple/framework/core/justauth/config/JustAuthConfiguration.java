/*
 * Declares the AuthRequestFactory bean, which builds JustAuth requests from the application config
 * and keeps OAuth state in Redis.
 */
package io.maple.framework.core.justauth.config;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.cache.redis.AppRedisHelper;
import io.maple.framework.core.justauth.AuthRequestFactory;
import io.maple.framework.core.justauth.cache.AuthStateCacheRedis;
import io.maple.framework.listener.Application;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

// 根容器刷新时 Application 尚未就绪，且仅 redis 模式下使用，故延迟到首次获取时创建
@Configuration
@Lazy
public class JustAuthConfiguration {

    @Bean
    public AuthRequestFactory authRequestFactory() {
        // The config is read from the Application singleton at the moment the bean is created.
        AppConfig appConfig = Application.getInstance().getAppConfig();
        // The state cache gets its own helper instance, obtained with the "just:auth:" argument.
        AuthStateCacheRedis authStateCacheRedis = new AuthStateCacheRedis(AppRedisHelper.getInstance("just:auth:"));
        return new AuthRequestFactory(appConfig, authStateCacheRedis);
    }
}
