/*
 * Checks the operation log: requests of a logged-in user show up in the pager with filters on user
 * name and URI, logs added in a burst longer than one flush period are all saved, and a flush that
 * fails while the table is renamed away does not stop later flushes. Saving is asynchronous, so
 * each test polls, either the pager or a count on t_system_operate_log, until the expected rows
 * appear or about 30 seconds pass.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.core.log.ApplicationLogContext;
import io.maple.framework.core.log.ApplicationSystemLog;
import io.maple.framework.listener.Application;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.Test;

public class SystemLogTest extends AppTestSupport {

    @Test
    public void requestsAppearInTheFilteredLog() throws Exception {
        // A null secret leaves both TOTP flags off, so loggedIn reaches the index without a code
        // page.
        insertUser("logger", "secret-1", null);
        Browser user = loggedIn("logger", "secret-1");
        user.post("/sys/setting/fetchItems", "pageNow", "1", "pageSize", "1");
        // The menu URL answers with a redirect and following its Location makes a second request;
        // these two requests, fetchItems and the list page, are the rows the pager must hold for
        // this user.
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

        // The operateUri filter "setting" matches only the fetchItems row, so the total drops to
        // 1.
        page = new ObjectMapper().readTree(admin.post("/sys/log/fetchSysLogPager", "pageNow", "1", "pageSize", "10", "operateUserName", "logger", "operateUri", "setting").body);
        assertEquals(1, page.get("total").asInt());
        JsonNode row = page.get("data").get(0);
        assertEquals("/sys/setting/fetchItems", row.get("operateUri").asText());
        // The Browser reaches the program through BASE on the loopback address, so that is the
        // recorded IP.
        assertEquals("127.0.0.1", row.get("operateIp").asText());
    }

    @Test
    public void logsAddedWhileABatchIsSavedAreKept() throws Exception {
        ApplicationLogContext context = Application.fetchBean(ApplicationLogContext.class);
        // nanoTime makes the URI unique to this run, so the count ignores rows from other tests.
        String uri = "/load/" + System.nanoTime();
        // adds for longer than one flush period, so that logs arrive while a batch is being saved
        int added = 0;
        // Runs for 11 seconds; added is raised after each add, so it ends as the exact number of
        // logs handed over.
        for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; added++) {
            context.addTemporaryLog(ApplicationSystemLog.builder().operateUri(uri).gmtCreate(new Date()).build());
            // Sleeps 1 ms on every third add (added 0, 3, 6 and so on) to slow the burst without
            // pausing it.
            if (added % 3 == 0) {
                Thread.sleep(1);
            }
        }
        // Every added log must reach the table; logs lost while a batch was being saved would
        // leave the count below added.
        assertEquals(added, savedLogs(uri, added));
    }

    @Test
    public void aFailedSaveDoesNotStopLaterSaves() throws Exception {
        ApplicationLogContext context = Application.fetchBean(ApplicationLogContext.class);
        String uri = "/after-failure/" + System.nanoTime();
        try (Connection c = db()) {
            // With the table renamed, the flush's insert has no table to write to; the "/lost" log
            // is never checked afterwards.
            c.createStatement().execute("RENAME TABLE t_system_operate_log TO t_system_operate_log_off");
            try {
                context.addTemporaryLog(ApplicationSystemLog.builder().operateUri("/lost").gmtCreate(new Date()).build());
                // one flush runs while the table is away
                Thread.sleep(11000);
            } finally {
                // Restored in finally, so the table is back even if the sleep is interrupted.
                c.createStatement().execute("RENAME TABLE t_system_operate_log_off TO t_system_operate_log");
            }
        }
        context.addTemporaryLog(ApplicationSystemLog.builder().operateUri(uri).gmtCreate(new Date()).build());
        // One log added after the failed flush must still be saved, showing that flushing
        // continued.
        assertEquals(1, savedLogs(uri, 1));
    }

    /**
     * Waits up to 30 seconds for the flush loop to save the expected number of logs of the URI; returns how many it saved.
     */
    private static int savedLogs(String uri, int expected) throws Exception {
        int saved = 0;
        // Sleeps before each count so the first check already gives the flush time, and stops as
        // soon as saved reaches expected; after 30 tries the last count is returned even if it is
        // short.
        for (int i = 0; i < 30 && saved < expected; i++) {
            Thread.sleep(1000);
            try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT count(*) FROM t_system_operate_log WHERE operate_uri = ?")) {
                st.setString(1, uri);
                try (ResultSet rs = st.executeQuery()) {
                    rs.next();
                    saved = rs.getInt(1);
                }
            }
        }
        return saved;
    }
}
