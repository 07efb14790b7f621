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
    public void protectedUrlGoesThroughCasAndTheTicketIsValidated() throws Exception {
        String db = AppTestSupport.DB + "_cas";
        ChildApp.freshDatabase(db);
        int port = AppTestSupport.PORT + 1000;
        int casPort = AppTestSupport.PORT + 3000;
        String cas = "http://127.0.0.1:" + casPort + "/cas";
        Properties settings = new Properties();
        settings.setProperty("app.cas.enabled", "true");
        settings.setProperty("app.cas.service.url", cas);
        settings.setProperty("app.cas.client.url", "http://127.0.0.1:" + port);
        settings.setProperty("app.cas.pass.uri", "/sys/probe/");
        try (CasServerStandIn server = new CasServerStandIn(casPort, "casuser");
             ChildApp app = new ChildApp("cas", port, db, settings)) {
            Browser browser = new Browser();
            String login = app.get(browser, "/login/indexFtl").location;
            Browser.Response r = app.get(browser, login);
            assertTrue(r.location, r.location.startsWith(cas + "/login?service="));
            // the CAS server signs the user in and sends the browser back with a ticket
            String back = app.get(browser, r.location).location;
            assertTrue(back, back.contains("ticket=ST-"));
            r = app.get(browser, back);
            assertEquals(1, server.validated.size());
            assertEquals(302, r.status);
            assertTrue(r.location, !r.location.contains("ticket="));
            assertEquals(200, app.get(browser, r.location).status);
        }
    }
}
