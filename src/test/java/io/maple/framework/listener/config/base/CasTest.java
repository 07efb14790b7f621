/*
 * Runs the program in a child JVM with CAS login enabled against a CasServerStandIn on its own
 * port, and walks a browser through the redirect chain twice. The first pass logs in as the CAS
 * account "admin", which has a local user, and must reach the page showing the system menu. The
 * second switches the server's account to "casuser", which has none, and must end on an error page
 * while the main page keeps redirecting. The server's validated list grows by one ticket
 * validation per pass, and follow() does the redirect walk and checks it passed the CAS login URL.
 */
package io.maple.framework.listener.config.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;
import io.maple.framework.test.ChildApp;

import java.util.Properties;

import org.junit.Test;

import standin.CasServerStandIn;

/**
 * app.cas.enabled=true against {@link CasServerStandIn}, in a JVM of its own.
 */
public class CasTest {

    @Test
    public void casAccountIsLoggedInAsItsLocalUserAndAnAccountWithoutOneIsNot() throws Exception {
        String db = AppTestSupport.DB + "_cas";
        ChildApp.freshDatabase(db);
        int port = AppTestSupport.PORT + 1000;
        int casPort = AppTestSupport.PORT + 3000;
        // Base address of the CAS server; its "/login?service=" URL is the one both passes must go
        // through.
        String cas = "http://127.0.0.1:" + casPort + "/cas";
        Properties settings = new Properties();
        settings.setProperty("app.cas.enabled", "true");
        settings.setProperty("app.cas.service.url", cas);
        settings.setProperty("app.cas.client.url", "http://127.0.0.1:" + port);
        settings.setProperty("app.cas.pass.uri", "/sys/probe/");
        try (CasServerStandIn server = new CasServerStandIn(casPort, "admin");
             ChildApp app = new ChildApp("cas", port, db, settings)) {
            Browser browser = new Browser();
            Browser.Response r = follow(app, browser, "/login/indexFtl", cas + "/login?service=");
            assertEquals(1, server.validated.size());
            assertEquals(200, r.status);
            assertTrue(r.body, r.body.contains("系统菜单"));

            // Changed between passes: the next validation answers with this account.
            server.user = "casuser";
            Browser stranger = new Browser();
            r = follow(app, stranger, "/login/indexFtl", cas + "/login?service=");
            assertEquals(2, server.validated.size());
            assertTrue(r.body, r.body.contains("CAS账号没有对应的系统用户"));
            // The stranger's session got no login, so the main page still answers with a redirect.
            assertEquals(302, app.get(stranger, "/login/indexFtl").status);
        }
    }

    /**
     * Follows the redirects as a browser does; one of them must pass through the given address.
     */
    private static Browser.Response follow(ChildApp app, Browser browser, String path, String via) throws Exception {
        boolean passed = false;
        Browser.Response r = app.get(browser, path);
        // Stops at the first response without a Location header, or after ten hops so a redirect
        // loop fails the assertion instead of hanging; passed records whether any hop started with
        // via, and the last response is returned.
        for (int i = 0; i < 10 && r.location != null; i++) {
            passed |= r.location.startsWith(via);
            r = app.get(browser, r.location);
        }
        assertTrue(passed);
        return r;
    }
}
