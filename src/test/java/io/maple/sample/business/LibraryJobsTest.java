/*
 * Runs the application's library helpers end to end against live services, one test per helper:
 * mail over SMTPS to a local GreenMail server, Excel export into a mock response, paged SQL counts
 * on MySQL and ClickHouse, OR criteria on one property, entity-to-map assembly, server-sent event
 * streams, multistage delayed RabbitMQ messages, ClickHouse operate logs and application event
 * handlers. The base class supplies the running application, logged-in browsers and database
 * connections. Several tests change process-wide state (the default SSLContext, the log storage
 * type, logger appenders and levels). Each of them undoes that change in a finally block, so a
 * failed assertion does not carry over into later tests.
 */
package io.maple.sample.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.google.common.collect.Lists;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.dao.hibernate.query.Criteria;
import io.maple.framework.core.dao.hibernate.query.Restrictions;
import io.maple.framework.core.dao.hibernate.support.EntityPersister;
import io.maple.framework.core.dao.jdbc.support.SQLPersister;
import io.maple.framework.core.data.Assembler;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.enums.LogStorageType;
import io.maple.framework.core.excel.ExcelHelper;
import io.maple.framework.core.excel.ExcelParams;
import io.maple.framework.core.kit.sse.KitSseHelper;
import io.maple.framework.core.utils.ThreadPoolUtil;
import io.maple.framework.listener.Application;
import io.maple.framework.plugins.mail.params.MailParams;
import io.maple.framework.plugins.mq.MultistageDelayMessage;
import io.maple.framework.plugins.mq.listener.AbstractMultiDelayedMessageListener;
import io.maple.framework.system.entity.GroupEntity;
import io.maple.framework.system.entity.Job;
import io.maple.framework.system.entity.Trigger;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;
import io.maple.sample.app.SampleSystemEventHandler;
import io.maple.sample.app.SampleSystemIncidentHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitAdmin;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.SimpleMessageListenerContainer;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * The library jobs, called the way an application calls them (this class is in the application's
 * business package, where ExcelHelper looks up its column definition file).
 */
public class LibraryJobsTest extends AppTestSupport {

    @Test
    public void sendMailDeliversHtmlWithCc() throws Exception {
        // MailResolver always connects to port 465 over SSL
        ServerSetup smtps = new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
        // Gives the SMTPS listener up to 20 seconds to come up before start() gives up.
        smtps.setServerStartupTimeout(20000);
        GreenMail greenMail = new GreenMail(smtps);
        // Gives the test server an account for the sender address with password secret.
        greenMail.setUser("sender@localhost", "sender@localhost", "secret");
        greenMail.start();
        // The default context is JVM-wide, so it is saved here and put back in finally; otherwise
        // every later TLS connection in the run would keep accepting any certificate.
        SSLContext previous = SSLContext.getDefault();
        SSLContext trustAll = SSLContext.getInstance("TLS");
        // Both check methods have empty bodies, so any certificate chain passes; the empty issuer
        // array is returned because the interface needs a non-null value.
        trustAll.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // the test server's certificate is self-signed
        SSLContext.setDefault(trustAll);
        // Everything after the context swap sits in try, so a failed assertion still restores the
        // default context and stops the server.
        try {
            MailParams mail = new MailParams();
            mail.setReceiveMailAccount("to@localhost");
            mail.setReceiveName("收件人");
            mail.setSenderName("系统");
            mail.setSubject("通知");
            mail.setContent("<b>你好</b>");
            mail.setCcList(Lists.newArrayList("cc@localhost"));
            ThreadPoolUtil.sendMail(mail);
            // Polls instead of asserting at once; waitForIncomingEmail returns false if no message
            // has arrived within 30 seconds.
            assertTrue(greenMail.waitForIncomingEmail(30000, 1));
            MimeMessage received = greenMail.getReceivedMessagesForDomain("to@localhost")[0];
            assertEquals("通知", received.getSubject());
            // The text/html type is what makes getContent return a single String; the cast on the
            // next line depends on the body being one part.
            assertTrue(received.getContentType().startsWith("text/html"));
            assertTrue(((String) received.getContent()).contains("<b>你好</b>"));
            assertEquals("cc@localhost", received.getRecipients(Message.RecipientType.CC)[0].toString());
        } finally {
            SSLContext.setDefault(previous);
            greenMail.stop();
        }
    }

    @Test
    public void excelHelperWritesTheRows() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        ExcelParams params = new ExcelParams();
        params.setTitle("订单");
        params.setXmlFilePath("orders.xml");
        params.setDataRows(Lists.newArrayList(MapEx.create("name", "苹果").set("qty", "3"), MapEx.create("name", "梨").set("qty", "5")));
        params.setResponse(response);
        ExcelHelper.export(params);

        // The .xls extension matches the binary format that HSSFWorkbook parses next; a workbook
        // in the newer XML format would fail to load there.
        assertTrue(response.getHeader("Content-Disposition").endsWith(".xls"));
        HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
        List<String> cells = Lists.newArrayList();
        // getStringCellValue throws on numeric cells, so this also checks that the quantities 3
        // and 5 are written as text cells.
        sheet.forEach(row -> row.forEach(cell -> cells.add(cell.getStringCellValue())));
        // The cells come from the title row, the header row defined by orders.xml and both data
        // rows. containsAll ignores position and order, so only the presence of each text is
        // checked. The list itself is the failure message.
        assertTrue(cells.toString(), cells.containsAll(Arrays.asList("订单", "名称", "数量", "苹果", "3", "梨", "5")));
    }

    @Test
    public void pagedQueriesOrderedByAnAliasOrAFunctionAreCounted() throws Exception {
        SQLPersister mysql = Application.fetchBean("sqlPersister");
        // Page 1 with size 1, but the total covers the whole query, so it is above zero whenever
        // any user exists; the ORDER BY names the select alias login, not the column.
        assertTrue(mysql.findPagination(1, 1, "SELECT userName login FROM t_system_user ORDER BY login").getTotal() > 0);
        SQLPersister clickhouse = Application.fetchBean("clickhouseSqlPersister");
        // Here the ORDER BY is a function call, length(name), rather than a plain column.
        assertTrue(clickhouse.findPagination(1, 1, "SELECT name FROM system.tables ORDER BY length(name)").getTotal() > 0);
    }

    @Test
    public void twoRangeOrBitConditionsOnOnePropertyKeepTheirOwnValues() {
        EntityPersister persister = Application.fetchBean(EntityPersister.class);
        // the root group has lft 1; the second condition of each pair matches nothing
        assertTrue(persister.fetch(GroupEntity.class).orCriteria(new Criteria().add(Restrictions.between("lft", 1L, 1000000L))
                .or(Restrictions.between("lft", -5L, -1L))).getCount() > 0);
        // lft & 1 = 1 matches odd lft, so the root's lft of 1 gives 1 & 1 = 1. lft & 0 is always 0
        // and never equals 1. If the second condition's values replaced the first's, the count
        // would fall to zero.
        assertTrue(persister.fetch(GroupEntity.class).orCriteria(new Criteria().add(Restrictions.bitand("lft", 1, "=", 1))
                .or(Restrictions.bitand("lft", 0, "=", 1))).getCount() > 0);
    }

    @Test
    public void assemblerConvertsDatesAndNestedProperties() throws Exception {
        // The value is a String, not a Date, and the test expects null rather than a parsed and
        // reformatted date.
        assertEquals(null, MapEx.create("day", "2024-01-02").getDateString("day", "yyyy-MM-dd"));
        Job job = new Job();
        job.setName("job");
        Trigger withJob = new Trigger();
        withJob.setName("a");
        withJob.setJob(job);
        Trigger withoutJob = new Trigger();
        withoutJob.setName("b");
        // withJob and job now refer to each other; entityToMap on the job below reaches the
        // trigger through this set.
        job.setTriggers(Collections.singleton(withJob));
        // The spec name,job[name] takes job's name as a nested property, read back under the
        // flattened key job.name. withoutJob has no job, yet it must still give a row named b.
        List<MapEx> rows = Assembler.entityListToMapList(Lists.newArrayList(withJob, withoutJob), "name,job[name]");
        assertEquals("job", rows.get(0).getString("job.name"));
        assertEquals("b", rows.get(1).getString("name"));
        assertEquals("a", ((List<MapEx>) Assembler.entityToMap(job, "name,triggers").get("triggers")).get(0).getString("name"));

        // request threads converting at the same time
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<Boolean>> results = Lists.newArrayList();
        for (int t = 0; t < 4; t++) {
            Trigger trigger = new Trigger();
            // Each thread's instant lies 90,000,000,000 ms (about 1042 days) from the next, so a
            // formatter shared between threads would show up as another thread's text.
            trigger.setCreatedOn(new Date(1000000000000L + t * 90000000000L));
            // The expected text comes from a fresh formatter in the default time zone with this
            // pattern, so Assembler must produce the same pattern and zone.
            String expected = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(trigger.getCreatedOn());
            results.add(pool.submit(() -> {
                // Each thread makes 3000 conversions to give overlapping calls a chance to happen,
                // and stops at the first mismatch.
                for (int i = 0; i < 3000; i++) {
                    if (!expected.equals(Assembler.entityToMap(trigger).get("createdOn"))) {
                        return false;
                    }
                }
                return true;
            }));
        }
        for (Future<Boolean> result : results) {
            // get() blocks until the task ends and rethrows any exception from the task wrapped in
            // ExecutionException.
            assertTrue(result.get());
        }
        pool.shutdown();
    }

    @Test
    public void sseStreamsReceivePushesUntilTheirPageClosesThem() throws Exception {
        Browser admin = loggedIn("admin", "admin123");
        // Both streams belong to one logged-in session and are told apart only by their sseId.
        HttpURLConnection first = openSse(admin, "sse-1");
        HttpURLConnection second = openSse(admin, "sse-2");
        try {
            BufferedReader firstEvents = new BufferedReader(new InputStreamReader(first.getInputStream(), StandardCharsets.UTF_8));
            BufferedReader secondEvents = new BufferedReader(new InputStreamReader(second.getInputStream(), StandardCharsets.UTF_8));
            // Only sse-1 gets this push, so the next event that secondEvents reads must be the
            // broadcast.
            assertTrue(KitSseHelper.send("sse-1", MapEx.create("n", 1)).isSuccess());
            assertEquals("{\"n\":1}", nextData(firstEvents));
            KitSseHelper.sendToAll("hello");
            assertEquals("hello", nextData(firstEvents));
            assertEquals("hello", nextData(secondEvents));

            first.disconnect();
            // the server learns that a stream is gone when a write to it fails
            boolean sent = true;
            // Up to 10 tries 200 ms apart, about 2 seconds. The first sends after the disconnect
            // may still succeed until the closed socket surfaces. The loop stops at the first
            // failure.
            for (int i = 0; i < 10 && sent; i++) {
                Thread.sleep(200);
                sent = KitSseHelper.send("sse-1", "gone?").isSuccess();
            }
            assertFalse(sent);
            // The stream may leave the cache slightly after the failed send, so this polls for up
            // to 50 × 100 ms = 5 seconds.
            for (int i = 0; i < 50 && KitAppCacheManager.getSseCache().exists("sse-1"); i++) {
                Thread.sleep(100);
            }
            assertFalse("a failed stream leaves the cache", KitAppCacheManager.getSseCache().exists("sse-1"));
            // After sse-1 is removed, the broadcast must still reach sse-2, so one dead stream
            // does not block the others.
            KitSseHelper.sendToAll("still here");
            assertEquals("still here", nextData(secondEvents));
        } finally {
            first.disconnect();
            second.disconnect();
        }
    }

    /**
     * What a page's EventSource does: a GET of the stream with the session cookie.
     */
    private static HttpURLConnection openSse(Browser browser, String sseId) throws Exception {
        // Copies every cookie of the browser as its own Cookie header, so the request runs in the
        // logged-in session. The 10-second read timeout makes nextData fail with a timeout instead
        // of blocking forever. getResponseCode sends the request and waits for the status line.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/sys/internal/sse?sseId=" + sseId).openConnection();
        c.setRequestProperty("Accept", "text/event-stream");
        browser.cookies.getCookies().forEach(cookie -> c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue()));
        c.setReadTimeout(10000);
        assertEquals(200, c.getResponseCode());
        return c;
    }

    private static String nextData(BufferedReader events) throws Exception {
        // Skips the event: and blank lines of the stream and returns the text after the five
        // characters of data:, untrimmed. A space after the colon would stay in the result. Only
        // the first data line of an event is read. At end of stream the method returns null.
        for (String line = events.readLine(); line != null; line = events.readLine()) {
            if (line.startsWith("data:")) {
                return line.substring(5);
            }
        }
        return null;
    }

    /**
     * An application's listener: records each message and its delay header.
     */
    public static class RetryListener extends AbstractMultiDelayedMessageListener<String> {
        /**
         * The listener container's thread adds to this queue and the test thread polls it, so it
         * must be a thread-safe queue that can block.
         */
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();

        @Override
        public void onMessage(String data, org.springframework.amqp.core.Message message) {
            // getReceivedDelay is null for a delivery that carried no delay header, which is how
            // the first, immediate delivery shows up as job@null.
            seen.add(data + "@" + message.getMessageProperties().getReceivedDelay());
        }
    }

    @Test
    public void delayedMessageIsRepublishedWithEachDelayUntilTheyRunOut() throws Exception {
        RabbitTemplate rabbitTemplate = Application.fetchBean(RabbitTemplate.class);
        ConnectionFactory connectionFactory = rabbitTemplate.getConnectionFactory();
        String queue = "maple.test.delay." + DB;
        RabbitAdmin admin = new RabbitAdmin(connectionFactory);
        // The queue is not durable, not exclusive and auto-deleted; the purge then drops leftovers
        // from an earlier run.
        admin.declareQueue(new Queue(queue, false, false, true));
        admin.purgeQueue(queue, false);
        RetryListener listener = new RetryListener();
        // The listener is built with new, so its injected fields are filled here as the context
        // would fill them for a bean.
        Application.getInstance().getContext().getAutowireCapableBeanFactory().autowireBean(listener);
        MessageConverter converter = rabbitTemplate.getMessageConverter();
        SimpleMessageListenerContainer container = new SimpleMessageListenerContainer(connectionFactory);
        container.setQueueNames(queue);
        // Converts the raw message to a MultistageDelayMessage and passes both to the base class's
        // handler, which in turn calls onMessage.
        container.setMessageListener(message -> listener.multiDelayedMessageListener(
                (MultistageDelayMessage<String>) converter.fromMessage(message), message));
        container.start();
        try {
            // Trace for of("job", 100, 200): the message is first delivered with no delay, giving
            // job@null. It is then republished with 100 and with 200. After that no delays are
            // left, so the last poll times out and returns null after 2 seconds.
            rabbitTemplate.convertAndSend("", queue, MultistageDelayMessage.of("job", 100, 200));
            assertEquals("job@null", listener.seen.poll(10, TimeUnit.SECONDS));
            assertEquals("job@100", listener.seen.poll(10, TimeUnit.SECONDS));
            assertEquals("job@200", listener.seen.poll(10, TimeUnit.SECONDS));
            assertEquals(null, listener.seen.poll(2, TimeUnit.SECONDS));
        } finally {
            container.stop();
            admin.deleteQueue(queue);
        }
    }

    @Test
    public void operateLogsGoToClickhouseWhenTheStorageTypeSaysSo() throws Exception {
        // Drops and recreates the table on each run, so the count below only sees rows written by
        // this test.
        try (Connection c = DriverManager.getConnection(CLICKHOUSE_URL)) {
            // the table as the README applies it
            c.createStatement().execute("DROP TABLE IF EXISTS t_system_operate_log");
            c.createStatement().execute(IOUtils.toString(getClass().getResource("/db/clickhouse/t_system_operate_log.sql"), StandardCharsets.UTF_8));
        }
        Browser admin = loggedIn("admin", "admin123");
        // The storage type is changed for the whole application and set back to MYSQL in finally,
        // so later tests log to MySQL.
        Application.getInstance().getAppConfig().setSysLogStorageType(LogStorageType.CLICKHOUSE);
        try {
            admin.get("/login/indexFtl?clickhouse=1");
            // the log saver writes its batch every few seconds
            int count = 0;
            // Up to 30 polls one second apart; each opens a new connection and stops as soon as a
            // row shows up.
            for (int i = 0; i < 30 && count == 0; i++) {
                Thread.sleep(1000);
                try (Connection c = DriverManager.getConnection(CLICKHOUSE_URL);
                     ResultSet rs = c.createStatement().executeQuery("SELECT count() FROM t_system_operate_log WHERE operate_uri = '/login/indexFtl'")) {
                    rs.next();
                    count = rs.getInt(1);
                }
            }
            assertTrue(count > 0);
            // The filter value indexFtl is only part of the stored URI, and the pager reads back
            // through the same storage type.
            assertTrue(admin.post("/sys/log/fetchSysLogPager", "pageNow", "1", "pageSize", "10", "operateUri", "indexFtl").body
                    .contains("/login/indexFtl"));
        } finally {
            Application.getInstance().getAppConfig().setSysLogStorageType(LogStorageType.MYSQL);
        }
    }

    @Test
    public void applicationHandlersReceiveSystemAndInterceptorEvents() throws Exception {
        ListAppender<ILoggingEvent> events = new ListAppender<>();
        // A logback appender that has not been started drops every event, so start() must come
        // before the loggers use it.
        events.start();
        Logger eventLogger = (Logger) LoggerFactory.getLogger(SampleSystemEventHandler.class);
        Logger incidentLogger = (Logger) LoggerFactory.getLogger(SampleSystemIncidentHandler.class);
        eventLogger.addAppender(events);
        incidentLogger.addAppender(events);
        // Lets the incident handler's debug lines through; setting the level to null in finally
        // makes the logger inherit its parent's level again.
        incidentLogger.setLevel(Level.DEBUG);
        try {
            Browser admin = loggedIn("admin", "admin123");
            // nanoTime makes the user name unique, so a rerun never collides with a user left from
            // an earlier run.
            String userName = "evt" + System.nanoTime();
            admin.post("/sys/user/saveUser", "userName", userName, "name", userName, "passWord", "Secret#123", "groupId", "999999");
            String id = queryString("SELECT id FROM t_system_user WHERE userName = ?", userName);
            admin.post("/sys/user/removeUser", "ids", id);
            String group = admin.post("/sys/group/saveGruop", "title", "事件组织", "parentId", "999999").body;
            // replaceAll with .* on both sides keeps only the captured hex id; the greedy prefix
            // takes the last "id" in the body, and a body with no match passes through unchanged.
            admin.post("/sys/group/clientInterface", "m", "2", "id", group.replaceAll(".*\"id\":\"([0-9a-f]+)\".*", "$1"));
            // Gives the handlers time to log before the list is read.
            Thread.sleep(2000);
            String log = events.list.toString();
            assertTrue(log, log.contains("登录成功 admin"));
            assertTrue(log, log.contains("请求开始 /sys/user/saveUser"));
            assertTrue(log, log.contains("AFTER_USER_REMOVED"));
            assertTrue(log, log.contains("AFTER_GROUP_ADDED"));
            assertTrue(log, log.contains("AFTER_GROUP_REMOVE"));
        } finally {
            eventLogger.detachAppender(events);
            incidentLogger.detachAppender(events);
            incidentLogger.setLevel(null);
        }
    }

    /**
     * Binds the single string argument and returns the first column of the first row, or null when
     * there are no rows.
     */
    private static String queryString(String sql, String arg) throws Exception {
        try (Connection c = db(); java.sql.PreparedStatement st = c.prepareStatement(sql)) {
            st.setString(1, arg);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
