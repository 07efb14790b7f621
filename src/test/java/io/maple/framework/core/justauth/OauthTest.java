/*
 * Starts OAuthProviderStandIn on its own port and a child JVM configured for GitHub and Gitee
 * sign-in with the Redis cache, then drives the sign-in flow through plain HTTP calls. The child
 * JVM's https.proxyHost, https.proxyPort and trust store direct its outgoing HTTPS calls to the
 * provider object, which was given the login name "octo". The test lists the providers, checks the
 * Gitee authorize redirect, then completes the GitHub authorize and callback round twice with
 * fresh browsers, and finally checks the database holds exactly one octo user. The OAuth state is
 * looked up in Redis under "just:auth:" keys, so the Redis cache type is required here.
 */
package io.maple.framework.core.justauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;
import io.maple.framework.test.ChildApp;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import standin.OAuthProviderStandIn;

/**
 * OAuth sign-in in redis mode, in a JVM of its own whose calls to GitHub reach {@link OAuthProviderStandIn}.
 */
public class OauthTest {

    @Test
    public void configuredProvidersSignTheUserInThroughTheCallback() throws Exception {
        String db = AppTestSupport.DB + "_oauth";
        ChildApp.freshDatabase(db);
        int port = AppTestSupport.PORT + 1000;
        // The provider port is the shared test port plus 2000, apart from the app's plus 1000.
        int proxyPort = AppTestSupport.PORT + 2000;
        Properties settings = new Properties();
        settings.setProperty("app.cache.type", "redis");
        settings.setProperty("redis.cacheName", db);
        settings.setProperty("redis.host", "127.0.0.1");
        for (String type : new String[] { "github", "gitee" }) {
            // GitHub gets a textual client id and Gitee a numeric one; the Gitee authorize URL
            // below must still carry 1001 unchanged.
            settings.setProperty("justauth.type." + type + ".clientId", "github".equals(type) ? "client-github" : "1001");
            settings.setProperty("justauth.type." + type + ".clientSecret", "secret-" + type);
            // Each redirect URI points back at the child app's own /oauth/{type}/callback.
            settings.setProperty("justauth.type." + type + ".redirectUri", "http://127.0.0.1:" + port + "/oauth/" + type + "/callback");
        }
        // Resources close in reverse order: Jedis, then the app, then the provider, so the app
        // stops before the provider it calls.
        try (OAuthProviderStandIn provider = new OAuthProviderStandIn(proxyPort, new File(System.getProperty("project.basedir"), "target"), "octo");
             ChildApp app = new ChildApp("oauth", port, db, settings, "-Dhttps.proxyHost=127.0.0.1", "-Dhttps.proxyPort=" + proxyPort,
                     "-Djavax.net.ssl.trustStore=" + provider.trustStore, "-Djavax.net.ssl.trustStorePassword=changeit");
             Jedis redis = new Jedis("127.0.0.1", 6379)) {
            String list = app.get(new Browser(), "/oauth/index").body;
            assertTrue(list, list.contains("\"github\"") && list.contains("\"gitee\""));
            // a numeric setting reaches its String setter
            assertTrue(app.get(new Browser(), "/oauth/login/gitee/ht").location.contains("client_id=1001"));
            // twice: the first sign-in registers the user, the second finds it
            for (int i = 0; i < 2; i++) {
                Browser browser = new Browser();
                Browser.Response r = app.get(browser, "/oauth/login/github/ht");
                assertTrue(r.location, r.location.startsWith("https://github.com/login/oauth/authorize?"));
                // Pulls the state query parameter out of the redirect; for example
                // "...authorize?client_id=x&state=ab12&scope=y" gives "ab12". If no state
                // parameter is present the whole location comes back unchanged and the Redis check
                // below fails.
                String state = r.location.replaceAll(".*[?&]state=([^&]*).*", "$1");
                // The app must hold each pending state in Redis under "just:auth:" before the
                // callback arrives.
                assertTrue(redis.exists("just:auth:" + state));
                // the provider sends the browser back with a code
                r = app.get(browser, "/oauth/github/callback?code=code-" + i + "&state=" + state);
                // A successful callback ends at the main page, and the same browser's session can
                // then open it with status 200.
                assertEquals("/login/indexFtl", r.location);
                assertEquals(200, app.get(browser, "/login/indexFtl").status);
            }
            // the account that the sign-in registered has no known password
            assertTrue(app.login(new Browser(), "octo", "123456").body.contains("用户名或密码错误"));
            // Two completed sign-ins must have produced one user row, not two.
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/" + db, "root", "");
                 ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM t_system_user WHERE userName = 'octo'")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }
}
