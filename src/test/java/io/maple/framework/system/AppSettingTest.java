/*
 * Drives the app-setting screens as the logged-in admin and checks each change directly through
 * AppSettingUtils, which must see saves, code renames and removals right away. fetch() posts a
 * paged query filtered by code and parses the JSON reply.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.core.cache.appsetting.AppSettingUtils;
import io.maple.framework.test.Browser;

import org.junit.Test;

public class AppSettingTest extends ScreenTestSupport {


    private JsonNode fetch(String code) throws Exception {
        // The reply is a JSON page with a total and a data array whose rows carry the row id used
        // for edits and removal.
        return new ObjectMapper().readTree(admin.post("/sys/setting/fetchItems", "pageNow", "1", "pageSize", "10", "code", code).body);
    }

    @Test
    public void addEditAndRemoveReachAppSettingUtils() throws Exception {
        // The list URL answers with a redirect; following its Location gives the page that calls
        // fetchItems.
        assertTrue(admin.get(admin.get("/sys/app/settings/appSettingsList.shtml").location).body.contains("/sys/setting/fetchItems"));
        assertTrue(admin.get("/sys/setting/entry").body.contains("name=\"code\""));

        // An empty id makes this a new row; the reply body must carry the __default_succ__ marker.
        Browser.Response r = admin.post("/sys/setting/save", "id", "", "code", "ORDER_TIMEOUT", "title", "订单超时", "value", "30", "description", "分钟");
        assertTrue(r.body, r.body.contains("__default_succ__"));
        assertEquals("30", AppSettingUtils.getItemValue("ORDER_TIMEOUT"));
        JsonNode page = fetch("ORDER_TIMEOUT");
        assertEquals(1, page.get("total").asInt());
        String id = page.get("data").get(0).get("id").asText();
        assertTrue(admin.get("/sys/setting/entry?id=" + id).body.contains("订单超时"));

        // 改代码和值：新代码取到新值，旧代码不再有值
        admin.post("/sys/setting/save", "id", id, "code", "ORDER_TIMEOUT_MINUTES", "title", "订单超时", "value", "45", "description", "分钟");
        // Renaming the code moves the value with it: the new code yields 45 as an int and the old
        // code yields null.
        assertEquals(45, AppSettingUtils.getItemValueInt("ORDER_TIMEOUT_MINUTES"));
        assertNull(AppSettingUtils.getItemValue("ORDER_TIMEOUT"));

        // Removal goes by the row id read from the page, and the cache entry must go with it.
        admin.post("/sys/setting/removeItems", "ids", id);
        assertNull(AppSettingUtils.getItemValue("ORDER_TIMEOUT_MINUTES"));
        assertEquals(0, fetch("ORDER_TIMEOUT").get("total").asInt());
    }

    @Test
    public void duplicateCodeIsRefused() throws Exception {
        admin.post("/sys/setting/save", "code", "SHOP_NAME", "title", "店名", "value", "一号店");
        // No id is given, so this is a second insert with the same code; it is refused and the
        // first value stays in the cache.
        Browser.Response r = admin.post("/sys/setting/save", "code", "SHOP_NAME", "title", "店名", "value", "二号店");
        assertTrue(r.body, r.body.contains("配置项代码已经存在"));
        assertEquals("一号店", AppSettingUtils.getItemValue("SHOP_NAME"));
    }
}
