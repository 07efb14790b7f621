/*
 * Tests the Quartz-backed scheduling module through its HTTP endpoints and its run log table. job
 * and trigger fetch the full lists and pick one entry by name. runs counts a job's end logs, and
 * awaitMoreRuns polls for up to 45 s, which covers the scheduler's start delay. Pausing,
 * unscheduling and interrupting are checked through trigger state values and through assertQuiet.
 * JOB_903 is used by two tests, and each first waits for a run, so it does not depend on which
 * test ran first.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.maple.framework.core.scheduling.AbstractJob;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpPost;
import org.junit.Before;
import org.junit.Test;
import org.quartz.DisallowConcurrentExecution;

/**
 * The job rows come from src/test/resources/db/migration (as an application would supply them): JOB_901 and JOB_903
 * run {@link TickJob}, JOB_902 runs {@link SleepJob}, JOB_904 has no trigger. The scheduler starts 25 s after start.
 */
public class SchedulingTest extends AppTestSupport {

    /**
     * Does nothing, so each run only produces log rows.
     */
    public static class TickJob extends AbstractJob {
        @Override
        protected void doExecute() {
        }

        @Override
        protected void onInterrupt() {
        }
    }

    /** Runs 20 s unless interrupted. */
    @DisallowConcurrentExecution
    public static class SleepJob extends AbstractJob {
        /**
         * onInterrupt counts it down, which lets a running doExecute return early.
         */
        private final CountDownLatch interrupted = new CountDownLatch(1);

        @Override
        protected void doExecute() throws Exception {
            // Returns after 20 s, or as soon as the latch is counted down.
            interrupted.await(20, TimeUnit.SECONDS);
        }

        @Override
        protected void onInterrupt() {
            interrupted.countDown();
        }
    }

    private Browser browser;

    @Before
    public void logIn() throws Exception {
        browser = loggedIn("admin", "admin123");
    }

    @Test
    public void jobRunsAfterStartAndItsRunsAreLogged() throws Exception {
        // A before count of 0 waits for the first end log.
        awaitMoreRuns("JOB_901", 0);
        // start, end, fired, completed
        for (int type = 1; type <= 4; type++) {
            assertTrue("log type " + type, count("SELECT COUNT(*) FROM t_xt_scheduled_task_logs WHERE task_name = ?"
                    + " AND trigger_name = 'TG_901_901' AND log_type = " + type, "JOB_901") > 0);
        }
        assertTrue(job("JOB_901").get("scheduled").asBoolean());
        JsonNode trigger = trigger("TG_901_901");
        // 0 is the state of an active trigger; elsewhere a paused trigger shows 1, a blocked one 4
        // and an unscheduled one -1.
        assertEquals(0, trigger.get("state").asInt());
        assertTrue(trigger.get("nextFireTime").isTextual());
        assertTrue(trigger.get("previousFireTime").isTextual());

        // The scheduling pages are linked from the admin menu.
        assertTrue(browser.get("/login/indexFtl").body.contains("/sys/scheduling/jobs"));
        Browser.Response page = browser.get("/sys/scheduling/jobs");
        assertEquals(200, page.status);
        assertTrue(page.body.contains("fetchJobs"));
        page = browser.get("/sys/scheduling/triggers");
        assertEquals(200, page.status);
        assertTrue(page.body.contains("fetchTriggers"));
    }

    @Test
    public void listShowsTheJobExecutingAndInterruptEndsTheRun() throws Exception {
        // The 45 s limit covers the scheduler's 25 s start delay plus time for the first run.
        long deadline = System.currentTimeMillis() + 45000;
        while (!job("JOB_902").get("executing").asBoolean()) {
            assertTrue("JOB_902 never ran", System.currentTimeMillis() < deadline);
            Thread.sleep(300);
        }
        assertTrue(job("JOB_902").get("scheduled").asBoolean());
        // the trigger waits while its non-concurrent job runs
        assertEquals(4, trigger("TG_902_902").get("state").asInt());
        // Remembering the newest log id makes only the end log written after the interrupt count.
        // IFNULL gives 0 when the job has no logs yet.
        long lastLog = count("SELECT IFNULL(MAX(id), 0) FROM t_xt_scheduled_task_logs WHERE task_name = ?", "JOB_902");
        post("/sys/scheduling/interruptJob", "id", "902");
        // The end log must already exist when interruptJob answers. The number after its first 8
        // characters must be below 20000, so the run ended before the 20 s wait.
        assertEquals(1, count("SELECT COUNT(*) FROM t_xt_scheduled_task_logs WHERE task_name = ? AND log_type = 2"
                + " AND id > " + lastLog + " AND CAST(SUBSTRING(log_content, 9) AS UNSIGNED) < 20000", "JOB_902"));
    }

    @Test
    public void pauseResumeUnscheduleAndScheduleAJob() throws Exception {
        awaitMoreRuns("JOB_903", 0);
        post("/sys/scheduling/pauseJob", "id", "903");
        // Pausing the job pauses its trigger, shown as state 1.
        assertEquals(1, trigger("TG_903_903").get("state").asInt());
        assertQuiet("JOB_903");

        post("/sys/scheduling/resumeJob", "id", "903");
        assertEquals(0, trigger("TG_903_903").get("state").asInt());
        // Passing the current count waits for a run that ends after the resume.
        awaitMoreRuns("JOB_903", runs("JOB_903"));

        post("/sys/scheduling/unscheduleJob", "id", "903");
        assertFalse(job("JOB_903").get("scheduled").asBoolean());
        // After unscheduling, the job is no longer scheduled and its trigger shows -1.
        assertEquals(-1, trigger("TG_903_903").get("state").asInt());
        assertQuiet("JOB_903");

        post("/sys/scheduling/scheduleJob", "id", "903");
        assertTrue(job("JOB_903").get("scheduled").asBoolean());
        awaitMoreRuns("JOB_903", runs("JOB_903"));
    }

    @Test
    public void pauseResumeUnscheduleAndScheduleATrigger() throws Exception {
        awaitMoreRuns("JOB_903", 0);
        // This acts on the trigger rather than the job, but the state seen is the same.
        post("/sys/scheduling/pauseTrigger", "id", "903");
        assertEquals(1, trigger("TG_903_903").get("state").asInt());
        assertQuiet("JOB_903");

        post("/sys/scheduling/resumeTrigger", "id", "903");
        awaitMoreRuns("JOB_903", runs("JOB_903"));

        post("/sys/scheduling/unscheduleTrigger", "id", "903");
        assertEquals(-1, trigger("TG_903_903").get("state").asInt());
        // the job stays in the scheduler without its trigger
        assertTrue(job("JOB_903").get("scheduled").asBoolean());
        assertQuiet("JOB_903");

        post("/sys/scheduling/scheduleTrigger", "id", "903");
        assertEquals(0, trigger("TG_903_903").get("state").asInt());
        awaitMoreRuns("JOB_903", runs("JOB_903"));
    }

    @Test
    public void triggerIsAddedAndEditedThroughItsDialog() throws Exception {
        // Without an id the dialog is for a new trigger, with a preset end time.
        Browser.Response dialog = browser.get("/sys/scheduling/trigger/onLoad");
        assertEquals(200, dialog.status);
        assertTrue(dialog.body.contains("2050-01-01 00:00:00"));
        post("/sys/scheduling/trigger/save", "jobId", "904", "description", "nightly", "cronExpression", "0 0 3 * * ?",
                "endTime", "2050-01-01 00:00:00");
        // count reads the first column as a long, so it also fetches the new trigger's id.
        long id = count("SELECT id FROM t_xt_scheduled_task_triggers WHERE job_id = ?", "904");
        // Saving names the trigger TG_ followed by the job id and the trigger id.
        assertEquals(1, count("SELECT COUNT(*) FROM t_xt_scheduled_task_triggers WHERE name = ?", "TG_904_" + id));
        // The job's trigger count rises to 1 with its first trigger.
        assertEquals(1, count("SELECT trigger_count FROM t_xt_scheduled_task_jobs WHERE name = ?", "JOB_904"));

        dialog = browser.get("/sys/scheduling/trigger/onLoad?id=" + id);
        assertTrue(dialog.body.contains("nightly"));
        assertTrue(dialog.body.contains("0 0 3 * * ?"));
        // Saving with an id edits the trigger; the change only runs once scheduleTrigger is
        // called.
        post("/sys/scheduling/trigger/save", "id", String.valueOf(id), "jobId", "904", "description", "every second",
                "cronExpression", "* * * * * ?", "endTime", "2050-01-01 00:00:00");
        post("/sys/scheduling/scheduleTrigger", "id", String.valueOf(id));
        assertEquals(0, trigger("TG_904_" + id).get("state").asInt());
        assertEquals("every second", trigger("TG_904_" + id).get("description").asText());
        // Every-second firing makes the job's first run come quickly.
        awaitMoreRuns("JOB_904", 0);

        HttpPost ajax = new HttpPost(BASE + "/sys/scheduling/trigger/save?jobId=999999");
        // the headers kitPost sends
        ajax.setHeader("X-Requested-With", "XMLHttpRequest");
        ajax.setHeader("ajax-request-with", "1");
        Browser.Response r = browser.send(ajax);
        // A job id with no row is refused with status 501 and a JSON code.
        assertEquals(501, r.status);
        assertEquals("SCHEDULED_TASK_NOT_EXISTS", new ObjectMapper().readTree(r.body).get("code").asText());
    }

    @Test
    public void removingTwoTriggersOfOneJobCountsBothOff() throws Exception {
        // Adding two triggers and removing both must bring the count back to this value.
        long before = count("SELECT trigger_count FROM t_xt_scheduled_task_jobs WHERE name = ?", "JOB_901");
        for (String d : new String[] {"rm-a", "rm-b"}) {
            post("/sys/scheduling/trigger/save", "jobId", "901", "description", d, "cronExpression", "0 0 3 * * ?",
                    "endTime", "2050-01-01 00:00:00");
        }
        String sql = "SELECT id FROM t_xt_scheduled_task_triggers WHERE description = ?";
        // Both ids go in one comma-separated parameter.
        post("/sys/scheduling/removeTriggers", "ids", count(sql, "rm-a") + "," + count(sql, "rm-b"));
        assertEquals(before, count("SELECT trigger_count FROM t_xt_scheduled_task_jobs WHERE name = ?", "JOB_901"));
    }

    @Test
    public void validateCronExpressionTellsGoodFromBad() throws Exception {
        assertEquals("1", browser.post("/sys/scheduling/validateCronExpression", "s", "0/5 * * * * ?").body);
        // 61 is outside the seconds range 0 to 59, so the answer is 0.
        assertEquals("0", browser.post("/sys/scheduling/validateCronExpression", "s", "61 * * * * ?").body);
    }

    private JsonNode post(String path, String... form) throws Exception {
        Browser.Response r = browser.post(path, form);
        // Any status other than 200 fails with the body as message before parsing.
        assertEquals(r.body, 200, r.status);
        return new ObjectMapper().readTree(r.body);
    }

    private JsonNode job(String name) throws Exception {
        return find(post("/sys/scheduling/fetchJobs").get("data"), name);
    }

    private JsonNode trigger(String name) throws Exception {
        return find(post("/sys/scheduling/fetchTriggers").get("data"), name);
    }

    /**
     * Fails with the whole list when no entry has that name, so a missing job or trigger shows
     * what was listed.
     */
    private static JsonNode find(JsonNode list, String name) {
        for (JsonNode item : list) {
            if (name.equals(item.get("name").asText())) {
                return item;
            }
        }
        throw new AssertionError(name + " not listed: " + list);
    }

    private static long runs(String jobName) throws Exception {
        // Type 2 is a run's end log, so this counts finished runs.
        return count("SELECT COUNT(*) FROM t_xt_scheduled_task_logs WHERE task_name = ? AND log_type = 2", jobName);
    }

    /** Waits (the scheduler starts 25 s after start) until the job has run more than {@code before} times. */
    private static void awaitMoreRuns(String jobName, long before) throws Exception {
        long deadline = System.currentTimeMillis() + 45000;
        while (runs(jobName) <= before) {
            assertTrue(jobName + " did not run", System.currentTimeMillis() < deadline);
            Thread.sleep(200);
        }
    }

    /** No run ends within 2.5 s (after a run already under way has had time to end). */
    private static void assertQuiet(String jobName) throws Exception {
        // The first pause lets a run already under way log its end before counting starts.
        Thread.sleep(300);
        long before = runs(jobName);
        Thread.sleep(2500);
        assertEquals(before, runs(jobName));
    }

    private static long count(String sql, String param) throws Exception {
        try (Connection c = db(); PreparedStatement st = c.prepareStatement(sql)) {
            st.setString(1, param);
            try (ResultSet rs = st.executeQuery()) {
                // Returns 0 when the query yields no row.
                return rs.next() ? rs.getLong(1) : 0;
            }
        }
    }
}
