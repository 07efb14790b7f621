/*
 * Tests the user screens: the index links to the user list, users are added with comma-separated
 * role ids, edited, removed and refused on a duplicate user name, passwords changed by the user or
 * reset by admin take effect at the next login, and TOTP turned on keeps a logged-in user at the
 * code page. Sign-ins go through the real login form, so each password check is an actual login.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.maple.framework.test.Browser;

import org.junit.Test;

public class SystemUserTest extends ScreenTestSupport {

    @Test
    public void addUsersWithRolesEditAndRemove() throws Exception {
        assertTrue(admin.get("/login/indexFtl").body.contains("/sys/user/userList.shtml"));
        assertTrue(page(admin, "/sys/user/userList.shtml").contains("/sys/user/fetchUserPage"));
        assertTrue(admin.get("/sys/user/entry").body.contains("name=\"userName\""));

        String clerk = addRole("职员");
        String manager = addRole("经理");
        // roleIds is a comma-separated list of role ids, here both new roles.
        String first = addUser("zhang", "secret-1", clerk + "," + manager);
        String second = addUser("li", "secret-2", clerk);
        // The entry page of an existing user carries the ids of its roles.
        assertTrue(admin.get("/sys/user/entry?id=" + first).body.contains(manager));

        // Saved without passWord and with only the manager role, so the clerk role is dropped and
        // the name becomes 张三.
        assertSucc(admin.post("/sys/user/saveUser", "id", first, "userName", "zhang", "name", "张三", "groupId", "999999", "roleIds", manager));
        Browser.Response r = admin.get("/sys/user/entry?id=" + first);
        assertTrue(r.body.contains("张三"));
        assertFalse(r.body.contains(clerk));
        // a blank password keeps the old one
        loggedIn("zhang", "secret-1");

        assertSucc(admin.post("/sys/user/removeUser", "ids", second));
        // A removed user no longer appears in fetchUserPage, so userId gives null, and its
        // password is refused at login.
        assertEquals(null, userId("li"));
        assertTrue(login(new Browser(), "li", "secret-2").body.contains("用户名或密码错误"));
    }

    @Test
    public void duplicateUserNameIsRefused() throws Exception {
        addUser("wang", "secret-1", "");
        Browser.Response r = admin.post("/sys/user/saveUser", "userName", "wang", "passWord", "secret-2", "name", "wang", "groupId", "999999");
        assertTrue(r.body, r.body.contains("该用户名已存在"));
    }

    @Test
    public void ownPasswordChangeTakesEffectAtLogin() throws Exception {
        addUser("zhao", "secret-1", "");
        Browser user = loggedIn("zhao", "secret-1");
        assertTrue(user.get("/sys/user/amendPassword").body.contains("name=\"oldpassWord\""));
        // A wrong old password is refused; only the second call saves secret-2.
        assertTrue(user.post("/sys/user/savePwd", "oldpassWord", "wrong", "surePassWord", "secret-2").body.contains("原密码输入错误"));
        assertSucc(user.post("/sys/user/savePwd", "oldpassWord", "secret-1", "surePassWord", "secret-2"));

        // The old password must now fail while the new one logs in.
        assertTrue(login(new Browser(), "zhao", "secret-1").body.contains("用户名或密码错误"));
        loggedIn("zhao", "secret-2");
    }

    @Test
    public void superUserResetsAnotherUsersPassword() throws Exception {
        String id = addUser("sun", "secret-1", "");
        // Admin sets the new password by user id without giving the old one.
        assertSucc(admin.post("/sys/user/resetPassword", "id", id, "passWord", "secret-9", "surePassWord", "secret-9"));
        loggedIn("sun", "secret-9");
    }

    @Test
    public void totpTurnedOnHoldsTheUserAtTheCodePage() throws Exception {
        String id = addUser("zhou", "secret-1", "");
        assertSucc(admin.post("/sys/user/openTotp", "id", id));
        // Filtering by name must return the user row with enableTotp "1".
        assertTrue(admin.post("/sys/user/fetchUserPage", "pageNow", "1", "pageSize", "100", "name", "zhou").body.contains("\"enableTotp\":\"1\""));
        // loggedIn still needs the 302 from doLogin, but the index then redirects to the TOTP code
        // page.
        Browser.Response r = loggedIn("zhou", "secret-1").get("/login/indexFtl");
        assertTrue(r.location, r.location.endsWith("/sys/totp/toTotpLoginIndex"));
    }
}
