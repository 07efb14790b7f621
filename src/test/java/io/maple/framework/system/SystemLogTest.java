package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import org.junit.Test;

public class SystemLogTest extends AppTestSupport {

    @Test
    public void requestsAppearInTheFilteredLog() throws Exception {
        insertUser("logger", "secret-1", null);
        Browser user = loggedIn("logger", "secret-1");
        user.post("/sys/setting/fetchItems", "pageNow", "1", "pageSize", "1");
        assertTrue(user.get(user.get("/sys/log/systemLogList.shtml").location).body.contains("/sys/log/fetchSysLogPager"));

        Browser admin = loggedIn("admin", "admin123");
        JsonNode page = null;
        // 日志每10秒批量入库一次
        for (int i = 0; i < 30; i++) {
            page = new ObjectMapper().readTree(admin.post("/sys/log/fetchSysLogPager", "pageNow", "1", "pageSize", "10", "operateUserName", "logger").body);
            if (page.get("total").asInt() >= 2) {
                break;
            }
            Thread.sleep(1000);
        }
        assertEquals(page.toString(), 2, page.get("total").asInt());
        assertTrue(page.toString(), page.toString().contains("sys/log/systemLogList.shtml"));
        assertTrue(page.toString(), page.toString().contains("/sys/setting/fetchItems"));

        page = new ObjectMapper().readTree(admin.post("/sys/log/fetchSysLogPager", "pageNow", "1", "pageSize", "10", "operateUserName", "logger", "operateUri", "setting").body);
        assertEquals(1, page.get("total").asInt());
        JsonNode row = page.get("data").get(0);
        assertEquals("/sys/setting/fetchItems", row.get("operateUri").asText());
        assertEquals("127.0.0.1", row.get("operateIp").asText());
    }
}
