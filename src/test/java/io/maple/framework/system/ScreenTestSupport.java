/*
 * Gives each screen test a browser logged in as admin, plus helpers that create roles and users
 * through the role and user endpoints and then read the new ids back from the list endpoints.
 * Responses are either parsed as JSON with Jackson or checked for the success marker, and page
 * follows one redirect from a menu URL to its template.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import org.junit.Before;

/**
 * System screens, driven by the super user over HTTP.
 */
public abstract class ScreenTestSupport extends AppTestSupport {

    /**
     * Replaced before every test by logInAsSuperUser, so each test starts with a session of its
     * own.
     */
    protected Browser admin;

    @Before
    public void logInAsSuperUser() throws Exception {
        admin = loggedIn("admin", "admin123");
    }

    protected static JsonNode json(Browser.Response r) throws Exception {
        return new ObjectMapper().readTree(r.body);
    }

    protected static void assertSucc(Browser.Response r) {
        // The message carries the status and body, so a failed save shows what the server
        // answered.
        assertTrue(r.status + " " + r.body, r.body.contains("__default_succ__"));
    }

    /**
     * A menu URL (*.shtml) as the browser opens it: through the redirect to the template page.
     */
    protected static String page(Browser browser, String path) throws Exception {
        Browser.Response r = browser.get(path);
        return r.status == 302 ? browser.get(r.location.replaceFirst("^https?://[^/]+", "")).body : r.body;
    }

    protected String addRole(String roleName) throws Exception {
        assertSucc(admin.post("/sys/role/saveRole", "roleName", roleName));
        // Finds the new role by name in the TXT/VAL list; with duplicate names the first match
        // wins, and null comes back when none matches.
        for (JsonNode r : json(admin.post("/sys/role/fetchRoleList"))) {
            if (roleName.equals(r.get("TXT").asText())) {
                return r.get("VAL").asText();
            }
        }
        return null;
    }

    protected String addUser(String userName, String passWord, String roleIds) throws Exception {
        assertSucc(admin.post("/sys/user/saveUser", "userName", userName, "passWord", passWord, "name", userName, "groupId", "999999", "roleIds", roleIds));
        return userId(userName);
    }

    protected String userId(String userName) throws Exception {
        // Only the first 100 users of page 1 are searched, so a user beyond them gives null.
        for (JsonNode u : json(admin.post("/sys/user/fetchUserPage", "pageNow", "1", "pageSize", "100")).get("data")) {
            if (userName.equals(u.get("userName").asText())) {
                return u.get("id").asText();
            }
        }
        return null;
    }
}
