/*
 * Runs the program as a Java process of its own, configured for one test, and gives that test HTTP
 * access and login against it. The constructor builds a working folder under target, writes the
 * config and captcha files, launches java with this JVM's arguments and class path, and waits for
 * the readiness probe; close stops the process. Because the captcha answer is fixed, login sends
 * it without looking into any session.
 */
package io.maple.framework.test;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * The program in a JVM of its own ({@code java -cp <test class path> io.maple.sample.app.App}), for switches that must
 * differ from the shared test run (cache type, cluster mode, CAS). It runs from target/child-&lt;name&gt; with the
 * shipped app-config.properties plus server.port, jdbc.url and the given settings, and with a mykaptcha.xml of its
 * own (the program keeps one that exists) whose captcha is always "aaaa".
 */
public class ChildApp implements Closeable {

    /**
     * Spring bean XML for a DefaultKaptcha whose character set is just the letter a with length 4,
     * which leaves only one possible text.
     */
    private static final String KAPTCHA = "<beans xmlns=\"http://www.springframework.org/schema/beans\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
            + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
            + "<bean id=\"captchaProducer\" class=\"com.google.code.kaptcha.impl.DefaultKaptcha\"><property name=\"config\">"
            + "<bean class=\"com.google.code.kaptcha.util.Config\"><constructor-arg><props>"
            + "<prop key=\"kaptcha.textproducer.char.string\">a</prop><prop key=\"kaptcha.textproducer.char.length\">4</prop>"
            + "</props></constructor-arg></bean></property></bean></beans>";

    /**
     * Root URL of the child, built from its port; get puts it in front of relative paths.
     */
    public final String base;

    /**
     * Owned by this object and stopped by close.
     */
    private final Process process;

    public ChildApp(String name, int port, String db, Properties settings, String... jvmArgs) throws Exception {
        String basedir = System.getProperty("project.basedir");
        File dir = new File(basedir, "target/child-" + name);
        // Wiped first so nothing from an earlier child of the same name carries over.
        FileUtils.deleteDirectory(dir);
        File config = new File(dir, "src/main/webapp/WEB-INF/config/app");
        config.mkdirs();
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(basedir + "/src/main/webapp/WEB-INF/config/app/app-config.properties")) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        props.setProperty("server.port", String.valueOf(port));
        props.setProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/" + db + "?useUnicode=true&characterEncoding=utf8");
        // The given settings are applied last, so they would also replace port and jdbc.url if
        // they named those keys.
        props.putAll(settings);
        try (OutputStream out = new FileOutputStream(new File(config, "app-config.properties"))) {
            props.store(out, name);
        }
        FileUtils.writeStringToFile(new File(config, "mykaptcha.xml"), KAPTCHA, StandardCharsets.UTF_8);
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + "/bin/java");
        // The child gets this JVM's own flags, then jvmArgs after them.
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(Arrays.asList(jvmArgs));
        command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "io.maple.sample.app.App"));
        // Started in dir, so the relative src/main/webapp path finds the config written above;
        // stdout and stderr both go to app.log.
        process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "app.log")).start();
        base = "http://127.0.0.1:" + port;
        // Up to 240 polls half a second apart, ending early if the process exits.
        for (int i = 0; i < 240 && process.isAlive(); i++) {
            try {
                if ("true".equals(get(new Browser(), "/sys/probe/readiness").body)) {
                    return;
                }
            } catch (Exception e) {
                // not up yet
            }
            Thread.sleep(500);
        }
        // The process is stopped before throwing, so a failed start does not keep the port busy.
        close();
        throw new IllegalStateException("the program did not start, see " + dir + "/app.log");
    }

    /**
     * An empty database for a child's first start.
     */
    public static void freshDatabase(String db) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "");
             Statement st = c.createStatement()) {
            // The same drop and create as the shared run, so a child starting on it sets up its
            // database from nothing.
            st.execute("DROP DATABASE IF EXISTS " + db);
            st.execute("CREATE DATABASE " + db + " DEFAULT CHARACTER SET utf8mb4");
        }
    }

    public Browser.Response get(Browser browser, String path) throws Exception {
        // Absolute URLs, such as a Location header, are sent unchanged; other paths get base in
        // front.
        return browser.send(new HttpGet(path.startsWith("http") ? path : base + path));
    }

    public Browser.Response login(Browser browser, String userName, String passWord) throws Exception {
        get(browser, "/login/defaultKaptcha");
        HttpPost post = new HttpPost(base + "/login/doLogin");
        post.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("userName", userName),
                new BasicNameValuePair("passWord", passWord), new BasicNameValuePair("kaptcha", "aaaa")), StandardCharsets.UTF_8));
        return browser.send(post);
    }

    @Override
    public void close() {
        // destroy asks the process to stop; if it is still running after 30 seconds it is killed
        // and waited for, and on interrupt it is killed without waiting.
        process.destroy();
        try {
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
    }
}
