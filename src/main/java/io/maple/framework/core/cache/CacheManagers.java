/*
 * Builds one cache backend at startup and hands it to every cache from the configured cache
 * manager classes. initialize creates an Ehcache or Redis backed Cacher, then instantiates each
 * listed AppCacheManager and sets up each of its caches. The static instance field makes only the
 * first initialize call do any work.
 */
package io.maple.framework.core.cache;

import io.maple.framework.core.annotation.Initialization;
import io.maple.framework.core.cache.ehcache.EhCacheWrapper;
import io.maple.framework.core.cache.redis.SpringRedisCacheWrapper;
import io.maple.framework.core.init.Initializer;
import io.maple.framework.core.utils.ClassUtil;
import io.maple.framework.listener.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.sf.ehcache.CacheManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;

@Initialization
public class CacheManagers implements Initializer {

    private static final Logger log = LoggerFactory.getLogger(CacheManagers.class);

    private static CacheManagers instance;

    private CacheManager ehCacheManager;

    private net.sf.ehcache.Cache ehcache;

    private Cacher cacher;

    @Override
    public void initialize(Application application) {
        // Later calls, on this or another instance, return at once without rebuilding anything.
        if (instance == null) {
            instance = this;
            createCache(application);
            List<String> classes = application.getCacheManagerClasses();
            for (String className : classes) {
                // A class that loads but does not implement AppCacheManager throws
                // ClassCastException at this cast.
                AppCacheManager manager = (AppCacheManager) ClassUtil.getNewInstance(className);
                // A missing class is reported on standard output and skipped; the remaining
                // classes still load.
                if (manager == null) {
                    System.out.println("********************************************");
                    System.out.println("* CACHE class " + className + " NOT FOUND      *");
                    System.out.println("********************************************");
                } else {
                    List<Cache> caches = manager.getCaches();
                    for (Cache cache : caches) {
                        // Order matters: the cacher must be set before initialize, which may reset
                        // through it, and build comes last.
                        cache.setCacher(cacher);
                        cache.initialize(application);
                        cache.build();
                    }
                }
            }
        }
    }

    private void createCache(Application application) {
        if (!"redis".equalsIgnoreCase(application.getAppConfig().getCacheType())) {
            InputStream inputStream = application.getEhcacheConfiguration();
            if (inputStream == null) {
                // A relative name, so the file is looked up in this class's package on the
                // classpath.
                inputStream = this.getClass().getResourceAsStream("ehcache.xml");
            }
            ehCacheManager = CacheManager.create(inputStream);
            String[] cacheNames = ehCacheManager.getCacheNames();
            String cacheName = "eternalCache";
            // Picks the first trimmed cache name starting with eternalCache, e.g. default and
            // eternalCache-app give eternalCache-app; with no match the plain name eternalCache is
            // used.
            for (int i = 0; i < cacheNames.length; i++) {
                String name = cacheNames[i].trim();
                if (name.startsWith("eternalCache")) {
                    cacheName = name;
                    break;
                }
            }
            this.ehcache = ehCacheManager.getCache(cacheName);
            cacher = new EhCacheWrapper(this.ehcache);
            // The stream is closed once the manager is created; a close failure is only logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                log.error("关闭ehcache配置文件失败。", e);
            }
        } else {
            RedisTemplate redisTemplate = Application.fetchBean(RedisTemplate.class);
            cacher = new SpringRedisCacheWrapper(redisTemplate);
        }
    }
}
