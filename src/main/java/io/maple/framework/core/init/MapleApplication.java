/*
 * Starts an embedded Tomcat serving src/main/webapp, configured from a properties file inside that
 * directory. run calls init, which builds the Tomcat object and stores it in tomcatInstnce, then
 * run0, which starts it. run0 depends on that stored instance, so init must come first. A failure
 * in either step is rethrown as an Error.
 */
package io.maple.framework.core.init;

import io.maple.framework.constants.ApplicationConstants;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * 梦枫启动器
 *
 */
public class MapleApplication {

  private Tomcat tomcatInstnce;

  public static void run(Class<?> clazz, String[] args) {
    MapleApplication instance = new MapleApplication();
    instance.init();
    instance.run0();
  }

  private void run0() {
    try {
      tomcatInstnce.start();
      // await blocks the calling thread until the server is told to shut down, so run does not
      // return while the container is up.
      tomcatInstnce.getServer().await();
    } catch (LifecycleException e) {
      throw new Error("启动应用容器失败", e);
    }
  }

  private void init() {
    Tomcat tomcat = new Tomcat();
    // Resolved against the current working directory, so the process must be launched from the
    // project root.
    String webappFilePath =
        new File("src" + File.separator + "main" + File.separator + "webapp" + File.separator)
            .getAbsolutePath();
    InputStream is = null;
    Properties prop = new Properties();
    Context context;
    try {
      is = new FileInputStream(
          new File(webappFilePath + ApplicationConstants.APP_CONFIG_FILE_RELATIVE_PATH));
      prop.load(is);
      // Missing keys fall back to port 9007 and the root context; a non-numeric port makes
      // parseInt throw, ending in the Error below.
      String port = prop.getProperty("server.port", "9007");
      String contextPath = prop.getProperty("server.context", "");
      tomcat.setPort(Integer.parseInt(port));
      tomcat.setBaseDir(System.getProperty("user.dir") + File.separator + "target");
      tomcat.getConnector().setURIEncoding("UTF-8");
      context = tomcat.addWebapp(contextPath, webappFilePath);
      // Normalizes the cookie path: blank gives "/", "shop" gives "/shop", and "/shop" is kept.
      String sessionCookiePath =
          StringUtil.isBlank(contextPath) ? "/" : contextPath.startsWith("/") ? contextPath : "/" + contextPath;
      context.setSessionCookiePath(sessionCookiePath);
      context.setSessionCookieName("__MapleX_JSESSIONID__");
      ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
      tomcatInstnce = tomcat;
    } catch (Exception e) {
      throw new Error("初始化应用容器失败", e);
    } finally {
      // Runs on success and failure alike, so the properties stream is closed before init returns
      // or throws.
      Utils.close(is);
    }
  }
}
