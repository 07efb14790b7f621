/*
 * Maps a service id to a bean name through the external-interface screen with map(), then calls it
 * through KitServiceInvoker and checks the ServiceExporterResponse. One test maps a probe bean,
 * one maps the SaaS account exporter and checks the group and user rows it writes and its refusal
 * of a repeated saasId, and one calls an id nothing is mapped to. Outcomes, including business
 * errors, are read from isSuccess() and getMessage().
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterResponse;

import io.maple.framework.core.integration.base.KitServiceInvoker;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * External integration: a service id mapped on the external-interface screen, called through an invoker over
 * /httpInvoker/exportEntryService.
 */
public class ExternalIntegrationTest extends AppTestSupport {

    private static void map(String serviceId, String beanId) throws Exception {
        // Logs in afresh on each call; a save without the __default_succ__ marker fails the test
        // with the reply body as message.
        Browser admin = loggedIn("admin", "admin123");
        Browser.Response r = admin.post("/sys/exinterface/saveExternalInterface", "serviceId", serviceId, "beanId", beanId,
                "description", serviceId);
        assertTrue(r.body, r.body.contains("__default_succ__"));
    }

    private static Map<String, Object> saasAccount(String saasId, String username) {
        // Request body for the SaaS exporter: a tenant id, an enterprise name built from it, the
        // admin login with a fixed password and display name, and a role id.
        Map<String, Object> body = new HashMap<>();
        body.put("saasId", saasId);
        body.put("enterpriseName", "租户企业" + saasId);
        body.put("username", username);
        body.put("password", "Saas@2024x");
        body.put("name", "租户管理员");
        body.put("roleIds", "ff808081854caa9f01854cb134f40000");
        return body;
    }

    @Test
    public void mappedProbeAnswersSuccess() throws Exception {
        map("eai.probe", "appStatusProbe");
        ServiceExporterResponse response = KitServiceInvoker.invokeBusinessPlatform(
                new ServiceExporterRequest("eai.probe", new HashMap<>()));
        assertTrue(response.isSuccess());
        assertEquals("应用程序探针返回成功", response.getMessage());
    }

    @Test
    public void createSaasAccountAddsOrganisationAndAdmin() throws Exception {
        map("eai.saas", "createSaasAccountServiceExporter");
        ServiceExporterResponse response = KitServiceInvoker.invokeYktPlatform(
                new ServiceExporterRequest("eai.saas", saasAccount("saas01", "saasadmin01")));
        assertTrue(response.getMessage(), response.isSuccess());
        // Joins group and user on saas_id: the group's id must equal the saasId, its name must be
        // built from it, and the user must be a SaaS super user whose groupId is that saasId.
        try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT g.groupName, u.saas_super, u.groupId"
                + " FROM t_system_group g JOIN t_system_user u ON u.saas_id = g.saas_id WHERE g.id = ? AND u.userName = ?")) {
            st.setString(1, "saas01");
            st.setString(2, "saasadmin01");
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            assertEquals("租户企业saas01", rs.getString(1));
            assertTrue(rs.getBoolean(2));
            assertEquals("saas01", rs.getString(3));
        }

        // the same saasId again: the business error comes back as a fail response
        response = KitServiceInvoker.invokeYktPlatform(new ServiceExporterRequest("eai.saas", saasAccount("saas01", "other")));
        // A repeat with a different username still fails, since the saasId is already taken.
        assertFalse(response.isSuccess());
        assertEquals("saasId已存在，请更换", response.getMessage());
    }

    @Test
    public void unmappedServiceIdIsAFail() throws Exception {
        // Nothing is mapped to eai.none; the call answers with a fail naming the id rather than
        // throwing.
        ServiceExporterResponse response = KitServiceInvoker.invokeProxy(new ServiceExporterRequest("eai.none", new HashMap<>()));
        assertFalse(response.isSuccess());
        assertEquals("No service mapped to eai.none", response.getMessage());
    }
}
