/*
 * Covers the external-interface screen as admin: mapping a service id to a bean name, renaming and
 * removing the mapping, and refusing a missing bean or a service id already in use. After each
 * save or removal it reads KitAppCacheManager's external-interface cache directly, which must map
 * the service id to the bean name right away. fetch() posts a paged query filtered by serviceId.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.test.Browser;

import org.junit.Test;

public class ExternalInterfaceTest extends ScreenTestSupport {


    private JsonNode fetch(String serviceId) throws Exception {
        return new ObjectMapper().readTree(admin.post("/sys/exinterface/fetchExternalInterfaces", "pageNow", "1", "pageSize", "10", "serviceId", serviceId).body);
    }

    @Test
    public void serviceIdMapsToAnExistingBean() throws Exception {
        // The list URL answers with a redirect; following its Location gives the page that calls
        // fetchExternalInterfaces.
        assertTrue(admin.get(admin.get("/sys/external/externalInterfaceList.shtml").location).body.contains("/sys/exinterface/fetchExternalInterfaces"));
        assertTrue(admin.get("/sys/exinterface/entry").body.contains("name=\"beanId\""));

        Browser.Response r = admin.post("/sys/exinterface/saveExternalInterface", "serviceId", "QUERY_SETTINGS", "beanId", "appSettingServiceImpl", "description", "查询配置项");
        assertTrue(r.body, r.body.contains("__default_succ__"));
        // The cache is keyed by service id and holds the bean name.
        assertEquals("appSettingServiceImpl", KitAppCacheManager.getExternalInterfaceCache().get("QUERY_SETTINGS"));
        JsonNode page = fetch("QUERY_SETTINGS");
        assertEquals(1, page.get("total").asInt());
        // Rows carry the class of the mapped bean; only the prefix is compared, so any suffix on
        // the class name passes.
        assertTrue(page.get("data").get(0).get("className").asText().startsWith("io.maple.framework.system.service.impl.AppSettingServiceImpl"));
        String id = page.get("data").get(0).get("id").asText();
        assertTrue(admin.get("/sys/exinterface/entry?id=" + id).body.contains("QUERY_SETTINGS"));

        // a renamed id answers under its new name only
        admin.post("/sys/exinterface/saveExternalInterface", "id", id, "serviceId", "LIST_SETTINGS", "beanId", "appSettingServiceImpl");
        // After the rename the old service id has no cache entry and the new one maps to the same
        // bean.
        assertNull(KitAppCacheManager.getExternalInterfaceCache().get("QUERY_SETTINGS"));
        assertEquals("appSettingServiceImpl", KitAppCacheManager.getExternalInterfaceCache().get("LIST_SETTINGS"));
        // Renamed back so the removal below can go by QUERY_SETTINGS.
        admin.post("/sys/exinterface/saveExternalInterface", "id", id, "serviceId", "QUERY_SETTINGS", "beanId", "appSettingServiceImpl");

        // Removal goes by service id rather than row id, and clears both the row and the cache
        // entry.
        admin.post("/sys/exinterface/removeExternalInterface", "serviceId", "QUERY_SETTINGS");
        assertNull(KitAppCacheManager.getExternalInterfaceCache().get("QUERY_SETTINGS"));
        assertEquals(0, fetch("QUERY_SETTINGS").get("total").asInt());
    }

    @Test
    public void missingBeanAndDuplicateServiceIdAreRefused() throws Exception {
        // A bean name the application does not have is refused, and no row is written.
        assertTrue(admin.post("/sys/exinterface/saveExternalInterface", "serviceId", "NO_BEAN", "beanId", "noSuchBean").body.contains("不存在"));
        assertEquals(0, fetch("NO_BEAN").get("total").asInt());

        admin.post("/sys/exinterface/saveExternalInterface", "serviceId", "QUERY_MESSAGES", "beanId", "businessMessageServiceImpl");
        // The same service id with another bean is refused, and the cache keeps the first bean.
        assertTrue(admin.post("/sys/exinterface/saveExternalInterface", "serviceId", "QUERY_MESSAGES", "beanId", "appSettingServiceImpl").body.contains("接口号已存在"));
        assertEquals("businessMessageServiceImpl", KitAppCacheManager.getExternalInterfaceCache().get("QUERY_MESSAGES"));
    }
}
