/*
 * Exercises the organisation screens as admin: opening the list and entry pages, adding groups,
 * refusing a duplicate sibling name, renaming, reordering and removing, and refusing to remove a
 * group with a bound user. Most actions go through clientInterface, where the m parameter picks
 * the operation; children turns a node's child titles into one comma-joined string, so both order
 * and contents can be compared.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import io.maple.framework.core.utils.Utils;
import io.maple.framework.test.Browser;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.Test;

public class SystemGroupTest extends ScreenTestSupport {

    private JsonNode addGroup(String parentId, String title) throws Exception {
        // Returns the saved group as JSON; the tests read its id and groupMark.
        return json(admin.post("/sys/group/saveGruop", "parentId", parentId, "title", title));
    }

    private String children(String id) throws Exception {
        StringBuilder titles = new StringBuilder();
        // m=6 fetches a node's children; each text gets a trailing comma, so a node without
        // children gives "".
        for (JsonNode n : json(admin.post("/sys/group/clientInterface", "m", "6", "id", id))) {
            titles.append(n.get("text").asText()).append(',');
        }
        return titles.toString();
    }

    @Test
    public void addRenameMoveAndRemoveOrganisations() throws Exception {
        assertTrue(page(admin, "/sys/group/groupList.shtml").contains("/sys/group/clientInterface"));
        assertTrue(admin.get("/sys/group/entry?parentId=999999&groupMark=01").body.contains("name=\"title\""));
        JsonNode head = addGroup("999999", "总部");
        JsonNode branch = addGroup(head.get("id").asText(), "分部");
        // marks extend the parent's mark by two digits (other tests may have added groups under the root)
        String headMark = head.get("groupMark").asText();
        assertTrue(headMark, headMark.matches("01\\d\\d"));
        assertEquals(headMark + "01", branch.get("groupMark").asText());
        addGroup("999999", "分公司");
        // The second add of the same title under the same parent must be refused with the
        // duplicate-name message.
        assertTrue(admin.post("/sys/group/saveGruop", "parentId", "999999", "title", "分公司").body.contains("该节点下的机构名称已存在"));

        String id = head.get("id").asText();
        assertTrue(admin.get("/sys/group/entry?isEdit=true&id=" + id + "&parentId=999999").body.contains("总部"));
        admin.post("/sys/group/saveGruop", "isEdit", "true", "id", id, "parentId", "999999", "title", "集团总部");
        // contains rather than equals, since groups added by other tests may sit under the same
        // parent.
        assertTrue(children("999999").contains("集团总部,分公司,"));
        // m=4 with dir=down places the renamed group after its next sibling, turning "集团总部,分公司,"
        // into "分公司,集团总部,".
        assertSucc(admin.post("/sys/group/clientInterface", "m", "4", "id", id, "dir", "down"));
        assertTrue(children("999999").contains("分公司,集团总部,"));
        assertEquals("分部,", children(id));

        // m=2 removes the branch, after which its parent lists no children.
        assertSucc(admin.post("/sys/group/clientInterface", "m", "2", "id", branch.get("id").asText()));
        assertEquals("", children(id));
    }

    @Test
    public void organisationWithUsersIsNotRemoved() throws Exception {
        String id = addGroup("999999", "门店").get("id").asText();
        String user = addUser("zheng", "secret-1", "");
        // no screen binds users to organisations (t_system_usergroup), so the row goes straight in
        try (Connection c = db(); PreparedStatement st = c.prepareStatement("INSERT INTO t_system_usergroup (objId, userId, groupId) VALUES (?, ?, ?)")) {
            st.setString(1, Utils.newGuid());
            st.setString(2, user);
            st.setString(3, id);
            st.executeUpdate();
        }
        // The same m=2 removal must fail with the bound-user message, and the group must still be
        // listed.
        Browser.Response r = admin.post("/sys/group/clientInterface", "m", "2", "id", id);
        assertTrue(r.body, r.body.contains("组织下有绑定的用户"));
        assertTrue(children("999999").contains("门店"));
    }
}
