package io.maple.framework.test;

import io.maple.sample.app.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Starts the program once per test run, the way the README starts it, with the shipped
 * app-config.properties pointed at the maple_test database and a test port. Tests drive it over
 * HTTP with {@link Browser}.
 */
public abstract class AppTestSupport {

    public static final int PORT = 19007;

    public static final String BASE = "http://127.0.0.1:" + PORT;

    public static final String DB_URL = "jdbc:mariadb://127.0.0.1:3306/maple_test?useUnicode=true&characterEncoding=utf8";

    private static boolean started;

    protected AppTestSupport() {
        start();
    }

    private static synchronized void start() {
        if (started) {
            return;
        }
        try {
            try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
                 Statement st = c.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS maple_test");
                st.execute("CREATE DATABASE maple_test DEFAULT CHARACTER SET utf8mb4");
            }
            String shipped = System.getProperty("project.basedir") + "/src/main/webapp/WEB-INF/config/app/app-config.properties";
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(shipped)) {
                props.load(in);
            }
            props.setProperty("server.port", String.valueOf(PORT));
            props.setProperty("jdbc.url", DB_URL);
            props.putAll(testSettings());
            File target = new File("src/main/webapp/WEB-INF/config/app/app-config.properties").getAbsoluteFile();
            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                props.store(out, "test run");
            }
            Thread thread = new Thread(() -> App.main(new String[0]), "app");
            thread.setDaemon(true);
            thread.start();
            Browser browser = new Browser();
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
        p.setProperty("app.login.restriction.enable", "true");
        p.setProperty("app.max.retry.limit", "3");
        p.setProperty("app.session.kicked.enable", "true");
        p.setProperty("app.log.storage.enable", "true");
        return p;
    }

    protected static Connection db() throws Exception {
        return DriverManager.getConnection(DB_URL, "root", "");
    }
}
