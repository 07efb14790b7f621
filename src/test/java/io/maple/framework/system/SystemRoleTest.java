/*
 * Tests the role screens as admin: adding and renaming roles, refusing a duplicate name, assigning
 * users to a role and removing them, and refusing to delete a role still held by a user. listed
 * posts to one of the role's user lists and checks whether a user id appears in the answer.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.maple.framework.test.Browser;

import org.junit.Test;

public class SystemRoleTest extends ScreenTestSupport {

    private boolean listed(String action, String roleId, String userId) throws Exception {
        // A plain substring check on the body, so it is true wherever the id appears in the first
        // 100 rows.
        return admin.post("/sys/role/" + action, "pageNow", "1", "pageSize", "100", "roleId", roleId).body.contains(userId);
    }

    @Test
    public void addRolesAssignAndRemoveUsers() throws Exception {
        assertTrue(page(admin, "/sys/role/roleList.shtml").contains("/sys/role/fetchRolePage"));
        assertTrue(admin.get("/sys/role/entry").body.contains("name=\"roleName\""));
        String role = addRole("出纳");
        addRole("会计");
        assertTrue(admin.post("/sys/role/saveRole", "roleName", "会计").body.contains("角色名称已存在"));
        // Passing the id makes saveRole rename the existing role instead of adding one.
        assertSucc(admin.post("/sys/role/saveRole", "id", role, "roleName", "出纳员"));
        String roles = admin.post("/sys/role/fetchRolePage", "pageNow", "1", "pageSize", "100").body;
        assertTrue(roles, roles.contains("出纳员") && roles.contains("会计"));

        String user = addUser("qian", "secret-1", "");
        // A new user with no roles is among the users not in the role before assignment and must
        // leave that list after it.
        assertTrue(listed("fetchUserNotInRoleId", role, user));
        assertSucc(admin.post("/sys/role/assignUserByRoleId", "roleId", role, "ids", user));
        assertTrue(listed("fetchUserByRoleId", role, user));
        assertFalse(listed("fetchUserNotInRoleId", role, user));

        assertSucc(admin.post("/sys/role/removeUserByRoleId", "roleId", role, "ids", user));
        assertFalse(listed("fetchUserByRoleId", role, user));
    }

    @Test
    public void roleHeldByUsersIsNotRemoved() throws Exception {
        String role = addRole("仓管");
        // Giving the role through roleIds at user creation binds the user, so removeRoles must
        // refuse.
        String user = addUser("wu", "secret-1", role);
        Browser.Response r = admin.post("/sys/role/removeRoles", "ids", role);
        assertTrue(r.body, r.body.contains("角色下有绑定的用户"));

        // Once the user is unbound the delete succeeds and the id no longer appears in the role
        // list.
        assertSucc(admin.post("/sys/role/removeUserByRoleId", "roleId", role, "ids", user));
        assertSucc(admin.post("/sys/role/removeRoles", "ids", role));
        assertFalse(admin.post("/sys/role/fetchRoleList").body.contains(role));
    }
}
