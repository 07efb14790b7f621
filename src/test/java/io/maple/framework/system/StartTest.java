/*
 * Checks a freshly started program from outside: the readiness probe answers "true", a protected
 * URL without a session redirects to the login view, and the dictionary and message caches hold
 * entries from seeded data.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.maple.framework.core.app.message.MessageTranslator;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import org.junit.Test;

public class StartTest extends AppTestSupport {

    @Test
    public void probeAnswersAndProtectedUrlLeadsToLogin() throws Exception {
        Browser browser = new Browser();
        assertEquals("true", browser.get("/sys/probe/readiness").body);
        // A new Browser has no session cookie and follows no redirect, so the 302 itself is
        // visible here.
        Browser.Response r = browser.get("/sys/user/fetchUserPage");
        assertEquals(302, r.status);
        assertTrue(r.location, r.location.endsWith("/login/toLoginView"));
        // the caches are built from the seeded rows
        assertEquals("是", KitAppCacheManager.getDictCache().get("dict_system_yes_or_no").getItemsMap().get("1").get("TXT"));
        assertTrue(MessageTranslator.translate("ITEM_NOT_FOUND").length() > 0);
    }
}
