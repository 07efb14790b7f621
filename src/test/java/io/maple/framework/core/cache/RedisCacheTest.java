/*
 * Runs the program twice in child JVMs against one fresh database and one Redis cache name, first
 * with the Redis cache type and then with cluster mode added, and checks what each run leaves in
 * Redis. The first run's failed login must leave a retry counter and the dict cache under keys
 * that start with the cache name. The second run must read that counter back, cache the settings
 * row inserted during the first run, and get its clustered scheduler to register in
 * QRTZ_SCHEDULER_STATE. The Jedis connection stays open across both runs so the keys can be
 * inspected between them.
 */
package io.maple.framework.core.cache;

import static org.junit.Assert.assertTrue;

import io.maple.framework.core.cache.dict.DictCache;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;
import io.maple.framework.test.ChildApp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * app.cache.type=redis, then a restart in cluster mode, each in a JVM of its own.
 */
public class RedisCacheTest {

    @Test
    public void cachesLiveInRedisAndSurviveARestartInClusterMode() throws Exception {
        String db = AppTestSupport.DB + "_redis";
        // The cache name equals the database name, so every key this test touches starts with
        // "<db>_redis:".
        String cacheName = db;
        ChildApp.freshDatabase(db);
        Properties settings = new Properties();
        settings.setProperty("app.cache.type", "redis");
        settings.setProperty("redis.cacheName", cacheName);
        settings.setProperty("redis.host", "127.0.0.1");
        settings.setProperty("app.login.restriction.enable", "true");
        settings.setProperty("app.max.retry.limit", "3");
        // The child app listens on the shared test port plus 1000, the same offset OauthTest and
        // CasTest use.
        int port = AppTestSupport.PORT + 1000;
        try (Jedis redis = new Jedis("127.0.0.1", 6379)) {
            // Deleting every key under the prefix first makes the retry count start at zero, so
            // with a limit of 3 the first bad login reports two tries left.
            for (String key : redis.keys(cacheName + ":*")) {
                redis.del(key);
            }
            try (ChildApp app = new ChildApp("redis", port, db, settings)) {
                try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, "root", "");
                     Statement st = c.createStatement()) {
                    // Written straight into the table while the first app runs; the second app's
                    // settings cache must then hold this code.
                    st.execute("INSERT INTO t_system_app_settings (id, code, title, value) VALUES ('redis1', 'redis.test', 'redis', '1')");
                }
                assertTrue(app.login(new Browser(), "admin", "bad").body.contains("您还有2次机会尝试"));
            }
            // The retry counter is a hash under this key with one field per user name, and it must
            // still be there after the first app has shut down.
            String retryKey = cacheName + ":__kit_shiro_retry_limit_cache_key_";
            assertTrue(redis.hexists(retryKey, "admin"));
            assertTrue(redis.exists(cacheName + ":" + DictCache.class.getName()));

            // Same settings and database, now clustered; the Redis keys are not cleared, so the
            // first run's failed attempt still counts and only one try is left.
            settings.setProperty("app.cluster.mode", "true");
            try (ChildApp app = new ChildApp("cluster", port, db, settings)) {
                // the counter from the first run still counts
                assertTrue(app.login(new Browser(), "admin", "bad").body.contains("您还有1次机会尝试"));
                assertTrue(redis.hexists(cacheName + ":__kit_appsetting_cache_key_", "redis.test"));
                // the clustered scheduler starts 20 seconds after the program and checks in to its tables
                boolean checkedIn = false;
                // Polls once a second for at most 90 rounds, opening a fresh connection each round
                // so rows committed since the last poll are seen.
                for (int i = 0; i < 90 && !checkedIn; i++) {
                    Thread.sleep(1000);
                    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, "root", "");
                         ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM QRTZ_SCHEDULER_STATE")) {
                        checkedIn = rs.next() && rs.getInt(1) > 0;
                    }
                }
                assertTrue(checkedIn);
            }
        }
    }
}
