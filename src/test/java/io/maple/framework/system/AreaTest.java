/*
 * Exercises the area tree screens as admin: adding, renaming, recoding and removing areas under
 * the root id 999999, and granting a role data permission on an area. add() posts saveArea,
 * children() lists an area's direct children through clientInterface with m=6, optionally as seen
 * by a role, and remove() calls clientInterface with m=2 as an ajax request. Each test uses its
 * own id prefix (A, R, C, D, G, P) and logs in afresh before it runs.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Before;
import org.junit.Test;

public class AreaTest extends AppTestSupport {

    /**
     * Role whose view of the tree roleDataPermissionOnAnArea checks; its permission value shows in
     * parentheses after an area's title, as in "外区(1)".
     */
    private static final String ROLE = "ff808081854caa9f01854cb134f40000";

    /**
     * Logged-in admin browser, replaced before every test by logIn.
     */
    private Browser browser;

    @Before
    public void logIn() throws Exception {
        browser = loggedIn("admin", "admin123");
    }

    private Browser.Response add(String parentId, String id, String title) throws Exception {
        // Empty oldId and isEdit make this an insert; the rename and recode tests post saveArea
        // directly with both filled in.
        return browser.post("/sys/area/saveArea", "parentId", parentId, "id", id, "title", title, "oldId", "", "isEdit", "");
    }

    private String children(String id, String... roleId) throws Exception {
        // When no role is given an empty roleId is sent, and the plain tree comes back.
        return browser.post("/sys/area/clientInterface", "m", "6", "id", id, "roleId", roleId.length > 0 ? roleId[0] : "").body;
    }

    /**
     * The list page removes through kitPost, an ajax request with kitPost's headers.
     */
    private Browser.Response remove(String id) throws Exception {
        HttpPost post = new HttpPost(BASE + "/sys/area/clientInterface");
        // Both headers are needed to match a kitPost request, so refusals come back as the 501
        // status and JSON message that removalIsRefusedWhileAnOrganisationUsesTheArea checks.
        post.setHeader("X-Requested-With", "XMLHttpRequest");
        post.setHeader("ajax-request-with", "XMLHttpRequest");
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("m", "2"), new BasicNameValuePair("id", id)), StandardCharsets.UTF_8));
        return browser.send(post);
    }

    @Test
    public void addTwoAreasUnderTheRootAndOneBelow() throws Exception {
        String page = browser.get("/sys/area/areaList.shtml").location.replaceFirst("^https?://[^/]+", "");
        assertTrue(browser.get(page).body.contains("clientInterface"));
        Browser.Response r = browser.get("/sys/area/entry?parentId=999999&level=1");
        assertTrue(r.body, r.body.contains("全部区域"));
        // The save answers with the saved area as JSON, including its id.
        assertTrue(add("999999", "A1", "东区").body.contains("\"id\":\"A1\""));
        add("999999", "A2", "西区");
        add("A1", "A11", "东区一街");
        String top = children("999999");
        assertTrue(top, top.contains("东区") && top.contains("西区"));
        assertTrue(children("A1").contains("东区一街"));
    }

    @Test
    public void renameAnArea() throws Exception {
        add("999999", "R1", "北区");
        assertTrue(browser.get("/sys/area/entry?isEdit=true&id=R1&level=1").body.contains("\"oldId\":\"R1\""));
        // With oldId equal to id and isEdit=true only the title changes.
        Browser.Response r = browser.post("/sys/area/saveArea", "parentId", "999999", "id", "R1", "title", "北新区", "oldId", "R1", "isEdit", "true");
        assertTrue(r.body, r.body.contains("北新区"));
        String top = children("999999");
        // The old title is matched with its quotes, so only an exact title value counts.
        assertTrue(top, top.contains("北新区") && !top.contains("\"北区\""));
    }

    @Test
    public void changeTheCodeOfAnAreaWithChildren() throws Exception {
        add("999999", "C1", "甲区");
        add("C1", "C11", "甲区一街");
        // A new id C2 with oldId C1 changes the area's code; the child C11 must follow it under
        // C2.
        Browser.Response r = browser.post("/sys/area/saveArea", "parentId", "999999", "id", "C2", "title", "甲区", "oldId", "C1", "isEdit", "true");
        assertTrue(r.body, r.body.contains("\"id\":\"C2\""));
        assertTrue(children("C2").contains("甲区一街"));
        // The area dictionary cache must key the title by the new code C2.
        assertEquals("甲区", KitAppCacheManager.getDictCache().get("dict_system_area_info").getItemsMap().get("C2").get("TXT"));
    }

    @Test
    public void removeAnAreaWithItsChildren() throws Exception {
        add("999999", "D1", "南区");
        add("D1", "D11", "南区一街");
        // Removing D1 also removes D11, so D1's child listing becomes an empty JSON array.
        assertTrue(remove("D1").body.contains("__default_succ__"));
        assertFalse(children("999999").contains("南区"));
        assertEquals("[]", children("D1"));
    }

    @Test
    public void removalIsRefusedWhileAnOrganisationUsesTheArea() throws Exception {
        add("999999", "G1", "中区");
        try (Connection c = db(); Statement st = c.createStatement()) {
            // An organisation row whose administrativedivision points at G1 ties the area to it.
            st.executeUpdate("INSERT INTO t_system_group (id, groupName, parentId, deleteState, lft, rgt, administrativedivision)"
                    + " VALUES ('areagroup', '中区机构', '999999', '0', 0, 0, 'G1')");
        }
        Browser.Response r = remove("G1");
        // The removal is refused with status 501 and a JSON message, and G1 stays in the tree.
        assertEquals(501, r.status);
        assertTrue(r.body, r.body.contains("\"message\":\"区域下有绑定的组织"));
        assertTrue(children("999999").contains("中区"));
    }

    @Test
    public void roleDataPermissionOnAnArea() throws Exception {
        add("999999", "P1", "外区");
        add("P1", "P11", "外区一街");
        // Before any allocation the role does not see the area at all.
        assertFalse(children("999999", ROLE).contains("外区"));
        assertTrue(browser.post("/sys/areaPermission/allocatePermission", "roleId", ROLE, "nodeId", "P1").body.contains("__default_succ__"));
        // After allocation the area shows with value 0 until a permission is saved.
        assertTrue(children("999999", ROLE).contains("外区(0)"));

        Browser.Response r = browser.get("/sys/areaPermission/permissionDetail?roleId=" + ROLE + "&nodeId=P1");
        assertTrue(r.body, r.body.contains("租户管理员") && r.body.contains("全部区域/外区"));
        assertTrue(browser.post("/sys/areaPermission/fetchAreaBizDataDefines").body.contains("\"position\":0"));
        String p = browser.post("/sys/areaPermission/fetchPermission", "roleId", ROLE, "nodeId", "P1").body;
        // Pulls the numeric permission id out of the JSON reply; for example "{\"id\":42,...}"
        // gives "42".
        String id = p.replaceAll(".*\"id\":(\\d+).*", "$1");
        // Value 1 with inherit and inheritable set; the area then shows "(1)" and, through
        // inherit, so does its child P11.
        browser.post("/sys/areaPermission/savePermission", "permissionId", id, "permissionValueS", "1", "inherit", "1", "inheritable", "1");
        assertTrue(children("999999", ROLE).contains("外区(1)"));
        // inherit sets the areas below as well
        assertTrue(children("P1", ROLE).contains("外区一街(1)"));

        browser.post("/sys/areaPermission/deallocatePermission", "roleId", ROLE, "nodeId", "P1");
        assertFalse(children("999999", ROLE).contains("外区"));
        // After deallocation the child has no permission row either, and fetchPermission answers
        // an empty body.
        assertEquals("", browser.post("/sys/areaPermission/fetchPermission", "roleId", ROLE, "nodeId", "P11").body);
    }
}
