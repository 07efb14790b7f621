/*
 * Starts one shared instance of the program for the whole test JVM and gives tests ways to reach
 * it. The first start call drops and recreates the test database, writes app-config.properties
 * under src/main/webapp from the shipped copy with port, JDBC URL and test switches overridden,
 * runs App.main on a daemon thread and polls the readiness probe; the started flag makes later
 * calls return at once. Login reads the captcha answer from the server-side session found through
 * the embedded Tomcat, and db and insertUser work on the same database the program uses.
 */
package io.maple.framework.test;

import com.google.code.kaptcha.Constants;

import io.maple.framework.core.utils.StringUtils;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.sample.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Properties;

import javax.servlet.http.HttpSession;

import org.apache.catalina.Context;
import org.apache.commons.io.FileUtils;
import org.apache.http.cookie.Cookie;

/**
 * Starts the program once per test run, the way the README starts it, with the shipped
 * app-config.properties pointed at the maple_test database and a test port (-Dtest.db, -Dtest.port). Tests drive it over
 * HTTP with {@link Browser}.
 */
public abstract class AppTestSupport {

    /**
     * Defaults to 19007 unless -Dtest.port is given; BASE and the program's server.port both
     * follow it.
     */
    public static final int PORT = Integer.getInteger("test.port", 19007);

    public static final String BASE = "http://127.0.0.1:" + PORT;

    public static final String DB = System.getProperty("test.db", "maple_test");

    /**
     * The same URL is written as jdbc.url, so db() connects to the database the program uses.
     */
    public static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/" + DB + "?useUnicode=true&characterEncoding=utf8";

    public static final String CLICKHOUSE_URL = "jdbc:clickhouse://127.0.0.1:8123/default?use_server_time_zone=false&use_time_zone=UTC&compress=false";

    /**
     * Read and written only inside the synchronized start, so concurrent constructors wait for one
     * startup; set only once the probe answers.
     */
    private static boolean started;

    protected AppTestSupport() {
        // JUnit creates one instance per test method, so start runs for each, but only the first
        // call does the work.
        start();
    }

    private static synchronized void start() {
        if (started) {
            return;
        }
        try {
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
                 Statement st = c.createStatement()) {
                // Dropped and recreated on every run, so each run starts from an empty database.
                st.execute("DROP DATABASE IF EXISTS " + DB);
                st.execute("CREATE DATABASE " + DB + " DEFAULT CHARACTER SET utf8mb4");
            }
            String shipped = System.getProperty("project.basedir") + "/src/main/webapp/WEB-INF/config/app/app-config.properties";
            Properties props = new Properties();
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(shipped), StandardCharsets.UTF_8)) {
                props.load(in);
            }
            // Set after load, so these values win over the shipped ones; testSettings is applied
            // last of all.
            props.setProperty("server.port", String.valueOf(PORT));
            props.setProperty("jdbc.url", DB_URL);
            props.putAll(testSettings());
            // a fresh webapp folder each run, as on a clean clone
            FileUtils.deleteDirectory(new File("src/main/webapp").getAbsoluteFile());
            File target = new File("src/main/webapp/WEB-INF/config/app/app-config.properties").getAbsoluteFile();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                props.store(out, "test run");
            }
            // A daemon thread does not keep the JVM alive once the tests finish.
            Thread thread = new Thread(() -> App.main(new String[0]), "app");
            thread.setDaemon(true);
            thread.start();
            Browser browser = new Browser();
            // Up to 240 polls half a second apart, about two minutes; errors while the server is
            // still starting are swallowed.
            for (int i = 0; i < 240; i++) {
                try {
                    if ("true".equals(browser.get("/sys/probe/readiness").body)) {
                        started = true;
                        return;
                    }
                } catch (Exception e) {
                    // not up yet
                }
                Thread.sleep(500);
            }
            throw new IllegalStateException("the program did not start");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Switches the jobs under test rely on.
     */
    private static Properties testSettings() {
        Properties p = new Properties();
        // Each value is laid over the shipped settings; mail, AMQP and ClickHouse are pointed at
        // services on 127.0.0.1.
        p.setProperty("app.login.restriction.enable", "true");
        p.setProperty("app.max.retry.limit", "3");
        p.setProperty("app.session.kicked.enable", "true");
        p.setProperty("app.log.storage.enable", "true");
        p.setProperty("app.eai.enable", "true");
        p.setProperty("mail.smtp.host", "127.0.0.1");
        p.setProperty("mail.smtp.account", "sender@localhost");
        p.setProperty("mail.smtp.password", "secret");
        p.setProperty("mail.smtp.starttls.enable", "false");
        p.setProperty("amqp.enable", "true");
        p.setProperty("clickhouse.enable", "true");
        p.setProperty("clickhouse.url", CLICKHOUSE_URL);
        return p;
    }

    /**
     * Logs the browser in through the login form; the captcha text is read from its session.
     */
    protected static Browser.Response login(Browser browser, String userName, String passWord) throws Exception {
        // Requesting the captcha image first makes Kaptcha store a fresh text in this browser's
        // session, which captcha then reads.
        browser.get("/login/defaultKaptcha");
        return browser.post("/login/doLogin", "userName", userName, "passWord", passWord, "kaptcha", captcha(browser));
    }

    protected static Browser loggedIn(String userName, String passWord) throws Exception {
        Browser browser = new Browser();
        Browser.Response r = login(browser, userName, passWord);
        // A successful login answers with a redirect; anything else, such as the login page with
        // an error, throws with the body.
        if (r.status != 302) {
            throw new IllegalStateException("login failed: " + r.body);
        }
        return browser;
    }

    protected static String captcha(Browser browser) throws Exception {
        return (String) session(browser).getAttribute(Constants.KAPTCHA_SESSION_KEY);
    }

    /**
     * The browser's HTTP session, looked up in the embedded Tomcat.
     */
    protected static HttpSession session(Browser browser) throws Exception {
        // listeners added by an initializer see the context wrapped once more (field "sc")
        Object context = Application.getInstance().getServletContext();
        // Unwraps servlet context wrappers by reflection until the Tomcat Context is reached;
        // classes whose simple name starts with NoPluggability keep it in "sc", others in
        // "context".
        while (!(context instanceof Context)) {
            context = field(context, context.getClass().getSimpleName().startsWith("NoPluggability") ? "sc" : "context");
        }
        String id = null;
        // The session id is the value of the __MapleX_JSESSIONID__ cookie; with several matches
        // the last wins, and with none id stays null.
        for (Cookie cookie : browser.cookies.getCookies()) {
            if ("__MapleX_JSESSIONID__".equals(cookie.getName())) {
                id = cookie.getValue();
            }
        }
        // findSession gives Tomcat's Session, and getSession its HttpSession view.
        return ((Context) context).getManager().findSession(id).getSession();
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Adds an ordinary user straight to the database (the user screen has its own tests).
     */
    protected static String insertUser(String userName, String passWord, String totpSecret) throws Exception {
        String id = Utils.newGuid();
        try (Connection c = db(); PreparedStatement st = c.prepareStatement("INSERT INTO t_system_user (id, userName, passWord, name,"
                + " groupId, isStop, deleteState, createDate, updateDate, enable_totp, bind_totp, totp_secret)"
                + " VALUES (?, ?, ?, ?, '999999', '0', '0', ?, ?, ?, ?, ?)")) {
            st.setString(1, id);
            st.setString(2, userName);
            // Stored through the program's encryptString, so a login with the plain password
            // matches.
            st.setString(3, StringUtils.encryptString(passWord));
            st.setString(4, userName);
            st.setString(5, Utils.getNow());
            st.setString(6, Utils.getNow());
            // Both TOTP flags are on exactly when a secret is given.
            st.setBoolean(7, totpSecret != null);
            st.setBoolean(8, totpSecret != null);
            st.setString(9, totpSecret);
            st.executeUpdate();
        }
        return id;
    }

    protected static Connection db() throws Exception {
        return DriverManager.getConnection(DB_URL, "root", "");
    }
}
