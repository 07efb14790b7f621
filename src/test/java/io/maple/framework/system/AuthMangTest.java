/*
 * Exercises the menu-authority screens as admin: adding and editing menus under the sysmanage
 * node, granting and revoking them for a role, and checking the main page a user of that role sees
 * after a fresh login. addMenu() posts saveAuth and returns the saved menu as JSON, and the
 * inherited helpers create roles and users and check success replies. Both the saveAuth path and
 * the older addAuthMang, editAuthMang and toZtreeAuth views are covered, as is granting with
 * levels that reach above the top menus.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import io.maple.framework.test.Browser;

import org.junit.Test;

public class AuthMangTest extends ScreenTestSupport {

    private JsonNode addMenu(String parentId, String premenuSery, String menuName, String menuUrl) throws Exception {
        // menuType 0 and isSysMenu 1 are fixed; the reply carries the new menu's id and menuSery.
        return json(admin.post("/authMang/saveAuth", "parentId", parentId, "premenuSery", premenuSery, "menuName", menuName,
                "menuUrl", menuUrl, "menuType", "0", "isSysMenu", "1"));
    }

    @Test
    public void grantedMenuShowsForUsersOfTheRoleUntilRevoked() throws Exception {
        assertTrue(page(admin, "/sys/authmang/authMangList.shtml").contains("/authMang/clientInterface"));
        assertTrue(admin.get("/authMang/entry?level=0&parentId=sysmanage&menuSery=2").body.contains("name=\"menuName\""));
        JsonNode menu = addMenu("sysmanage", "2", "报表中心", "/report/list.shtml");
        // The first menu added here under sysmanage with premenuSery 2 gets menuSery "1".
        assertEquals("1", menu.get("menuSery").asText());
        String id = menu.get("id").asText();
        assertTrue(admin.get("/authMang/entry?level=0&isEdit=true&id=" + id).body.contains("报表中心"));
        assertTrue(admin.post("/authMang/clientInterface", "m", "6", "id", "sysmanage").body.contains("报表中心"));

        String role = addRole("报表员");
        addUser("feng", "secret-1", role);
        // Granting with level 1 must make the menu id appear in the role's authorized list for
        // sysmanage.
        assertSucc(admin.post("/authMang/authorize", "nodeId", id, "roleId", role, "level", "1"));
        assertTrue(admin.post("/authMang/authorizedlist", "id", "sysmanage", "roleId", role).body.contains(id));
        // Each fresh login builds the menu from the current grants: the user sees the granted menu
        // and its parent 系统管理, but not 用户管理, which the role was not granted.
        String index = loggedIn("feng", "secret-1").get("/login/indexFtl").body;
        assertTrue(index, index.contains("报表中心") && index.contains("系统管理"));
        assertFalse(index.contains("用户管理"));

        assertSucc(admin.post("/authMang/unauthorize", "nodeId", id, "roleId", role, "level", "1"));
        // After revoking, a new login sees neither the menu nor its parent, so the parent shows
        // only through a granted child.
        index = loggedIn("feng", "secret-1").get("/login/indexFtl").body;
        assertFalse(index, index.contains("报表中心") || index.contains("系统管理"));
    }

    @Test
    public void duplicateMenuNameUnderOneParentIsRefused() throws Exception {
        addMenu("sysmanage", "2", "日志", "/log.shtml");
        // Same name under the same parent is refused even without a menu URL.
        Browser.Response r = admin.post("/authMang/saveAuth", "parentId", "sysmanage", "premenuSery", "2", "menuName", "日志", "menuType", "0");
        assertTrue(r.body, r.body.contains("当前节点下的菜单名称已经存在"));
    }

    @Test
    public void olderAuthMangViewsAddEditAndShowMenus() throws Exception {
        assertTrue(admin.get("/authMang/toAuthMangListView").body.contains("/authMang/toZtreeAuth"));
        assertTrue(admin.post("/authMang/toZtreeAuth", "id", "999999").body.contains("系统管理"));
        assertTrue(admin.get("/authMang/toAddAuthMang?parentId=sysmanage&menuSery=2").body.contains("name=\"permenuSery\" value=\"2\""));
        // The older view names the sequence field permenuSery and answers with newid and
        // newmenuSery rather than id and menuSery.
        Browser.Response r = admin.post("/authMang/addAuthMang", "parentId", "sysmanage", "permenuSery", "2", "menuName", "旧菜单", "menuType", "0", "isSysMenu", "1");
        String id = json(r).get("newid").asText();
        assertEquals("1", json(r).get("newmenuSery").asText());

        String edit = admin.get("/authMang/toEditAuthMang?id=" + id).body;
        assertTrue(edit, edit.contains("系统管理") && edit.contains("旧菜单"));
        // editAuthMang answers JSON whose statusCode is the string "200".
        assertEquals("200", json(admin.post("/authMang/editAuthMang", "id", id, "parentId", "sysmanage", "menuName", "旧菜单改",
                "menuType", "0", "isSysMenu", "1")).get("statusCode").asText());
        assertTrue(admin.get("/authMang/findAuthMang?id=" + id).body.contains("旧菜单改"));
    }

    @Test
    public void grantingWithLevelsAboveTheTopMenus() throws Exception {
        String role = addRole("顶层员");
        // the root's parent and a first-level menu's grandparent do not exist
        assertSucc(admin.post("/authMang/authorize", "nodeId", "999999", "roleId", role, "level", "1"));
        // Level 2 from sysmanage reaches above 999999; the grant must still succeed, and sysmanage
        // must appear in the root's authorized list.
        assertSucc(admin.post("/authMang/authorize", "nodeId", "sysmanage", "roleId", role, "level", "2"));
        assertTrue(admin.post("/authMang/authorizedlist", "id", "999999", "roleId", role).body.contains("sysmanage"));
    }
}
