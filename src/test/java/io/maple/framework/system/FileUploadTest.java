/*
 * Runs the application's upload paths end to end. Files can land on local disk under the webapp
 * folder, on an S3-compatible server started as a Node process, or on an in-process OSS file
 * server; the tests also cover the rich-text editor's upload and list actions and the signed image
 * URL. A logged-in admin Browser sends multipart posts built by multipart, and json checks the
 * status before parsing the reply. pathOf and idOf then find the stored row in t_system_file by
 * original file name, which tells where the file went. Storage switches live in the shared
 * AppConfig, so each test that turns MinIO or OSS on turns it off again in a finally block.
 */
package io.maple.framework.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.oss.OSSHelper;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.listener.Application;
import io.maple.framework.test.AppTestSupport;
import io.maple.framework.test.Browser;

import io.minio.MakeBucketArgs;
import io.minio.MinioClient;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import oss.server.OssFileServer;

/**
 * Uploads to local disk, to MinIO (the npm package s3rver as the S3 server) and to the OSS file service
 * (stand-in in stubs/), the rich-text editor backend and signed image URLs.
 */
public class FileUploadTest extends AppTestSupport {

    /**
     * Made absolute so that a stored path such as /upload/docs/x resolves as a child of it through
     * new File(WEBAPP, path).
     */
    private static final File WEBAPP = new File("src/main/webapp").getAbsoluteFile();

    /**
     * Created once on the S3 server at class start; the OSS tests and the signed image path reuse
     * the same name.
     */
    private static final String BUCKET = "maple-files";

    /**
     * Kept so stopServers can end the Node process.
     */
    private static Process s3rver;

    /**
     * Known only after a free port is picked. It serves as both upload endpoint and access
     * endpoint, so stored objects can be read back at s3Url/bucket/key.
     */
    private static String s3Url;

    /**
     * Stores its files below target/oss-files; getUrl gives the base that stored paths are
     * appended to.
     */
    private static OssFileServer oss;

    /**
     * Replaced before each test by a fresh admin login.
     */
    private Browser browser;

    @BeforeClass
    public static void startServers() throws Exception {
        // npm runs only when the package folder is absent, so later runs reuse the installed copy.
        File home = new File(System.getProperty("project.basedir"), "target/s3rver");
        if (!new File(home, "node_modules/s3rver").isDirectory()) {
            Process npm = new ProcessBuilder("npm", "install", "--prefix", home.getPath(), "--no-audit", "--no-fund", "s3rver@3.7.1")
                    .redirectErrorStream(true).redirectOutput(new File(home.getParentFile(), "npm-s3rver.log")).start();
            // The install must finish within 5 minutes and exit with 0, or the whole class fails
            // before any server starts.
            assertTrue(npm.waitFor(5, TimeUnit.MINUTES) && npm.exitValue() == 0);
        }
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed at once so the Node
        // server can take that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File data = new File(home, "data");
        // Deleting the data folder gives each run an empty store, so the bucket creation below
        // does not meet an old bucket.
        FileUtils.deleteDirectory(data);
        // timeout: the server ends by itself even if this JVM dies before stopping it
        s3rver = new ProcessBuilder("timeout", "900", "node", home + "/node_modules/s3rver/bin/s3rver.js", "-d", data.getPath(),
                "-a", "127.0.0.1", "-p", String.valueOf(port), "-s").redirectErrorStream(true).redirectOutput(new File(home, "s3rver.log")).start();
        s3Url = "http://127.0.0.1:" + port;
        // Polls for the server to accept connections every 200 ms. The attempt with i = 101
        // rethrows, so it gives up after 101 sleeps, about 20 s.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        // The bucket must exist before any MinIO upload; the credentials match the ones the MinIO
        // test sets in AppConfig.
        MinioClient.builder().endpoint(s3Url).credentials("S3RVER", "S3RVER").build()
                .makeBucket(MakeBucketArgs.builder().bucket(BUCKET).build());
        oss = new OssFileServer(new File(System.getProperty("project.basedir"), "target/oss-files"));
    }

    @AfterClass
    public static void stopServers() {
        // Null checks let teardown run even when startServers failed part way.
        if (s3rver != null) {
            s3rver.destroy();
        }
        if (oss != null) {
            oss.stop();
        }
    }

    @Before
    public void logIn() throws Exception {
        // A new Browser per test keeps sessions from leaking between tests.
        browser = loggedIn("admin", "admin123");
    }

    @Test
    public void uploadTwoFilesToLocalDiskAndDeleteOne() throws Exception {
        // Both files go in one request, as parts file and file1, into the docs folder.
        Map<String, Object> r = json(upload("/sys/file/uploadFile?folderName=docs", "a.txt", "b.txt"));
        assertEquals("200", r.get("statusCode"));
        String pathA = pathOf("a.txt");
        String pathB = pathOf("b.txt");
        assertTrue(pathA, pathA.startsWith("/upload/docs/"));
        // Each file's content is its own name, so reading it back proves which upload ended up at
        // which path.
        assertEquals("a.txt", new String(Files.readAllBytes(new File(WEBAPP, pathA).toPath()), StandardCharsets.UTF_8));
        assertEquals("b.txt", new String(Files.readAllBytes(new File(WEBAPP, pathB).toPath()), StandardCharsets.UTF_8));

        // Deleting by objId must remove the row and a's file on disk, while b's row and file stay.
        assertTrue(browser.post("/sys/file/deleteFile", "objId", idOf("a.txt")).body.contains("删除成功"));
        assertEquals(null, pathOf("a.txt"));
        assertFalse(new File(WEBAPP, pathA).exists());
        assertTrue(new File(WEBAPP, pathB).exists());
    }

    @Test
    public void disallowedFileTypeIsRefused() throws Exception {
        HttpPost post = multipart("/sys/file/uploadFile", "run.exe");
        // With this header the refusal comes back as status 501 with the message in the body; no
        // t_system_file row is written.
        post.setHeader("ajax-request-with", "1");
        Browser.Response r = browser.send(post);
        assertEquals(501, r.status);
        assertTrue(r.body, r.body.contains("不支持上传该类型的文件！"));
        assertEquals(null, pathOf("run.exe"));
    }

    @Test
    public void uploadToMinioAndDeleteOne() throws Exception {
        AppConfig config = Application.getInstance().getAppConfig();
        config.setMinioEndpoint(s3Url);
        config.setMinioAccessEndpoint(s3Url);
        config.setMinioAccessKey("S3RVER");
        config.setMinioSecretKey("S3RVER");
        config.setMinioBucketName(BUCKET);
        config.setMinioEnable(true);
        try {
            // folderName has leading and trailing slashes, yet the stored key asserted below
            // starts with docs/ without a leading slash.
            json(upload("/sys/file/uploadFile?folderName=/docs/", "c.txt"));
            json(upload("/sys/file/uploadFile?folderName=/docs/", "d.txt"));
            String pathC = pathOf("c.txt");
            assertTrue(pathC, pathC.startsWith("docs/"));
            assertEquals("c.txt", read(s3Url + "/" + BUCKET + "/" + pathC));

            browser.post("/sys/file/deleteFile", "objId", idOf("c.txt"));
            assertEquals(null, pathOf("c.txt"));
            // A plain GET on the S3 server shows the object itself was removed, not only the row.
            assertEquals(404, browser.send(new HttpGet(s3Url + "/" + BUCKET + "/" + pathC)).status);
            assertEquals("d.txt", read(s3Url + "/" + BUCKET + "/" + pathOf("d.txt")));

            // the editor's image goes to MinIO too and is answered with its link
            Map<String, Object> state = json(upload("/texteditor/ctrl?action=uploadimage", "m.png"));
            assertEquals("SUCCESS", state.get("state"));
            // The image link is absolute and points into the bucket under upload/ueditor/image/.
            assertTrue((String) state.get("url"), ((String) state.get("url")).startsWith(s3Url + "/" + BUCKET + "/upload/ueditor/image/"));
            assertEquals(png().length, IOUtils.toByteArray(new URL((String) state.get("url"))).length);

            // an attachment is answered with a link that reads it back from MinIO
            state = json(upload("/texteditor/ctrl?action=uploadfile", "f.pdf"));
            String link = (String) state.get("url");
            // The link is relative and carries the encoded S3 server URL. Fetching it through the
            // logged-in browser must return the exact bytes that were uploaded.
            assertTrue(link, link.startsWith("/sys/external/downloadFile?url=" + URLEncoder.encode(s3Url, "UTF-8")));
            assertArrayEquals("f.pdf".getBytes(StandardCharsets.UTF_8), browser.get(link).bytes);
        } finally {
            // Runs even when an assertion fails, so later tests store on local disk again.
            config.setMinioEnable(false);
        }
    }

    @Test
    public void uploadThroughOssFileService() throws Exception {
        AppConfig config = Application.getInstance().getAppConfig();
        // ossUploadFile stores through the OSS server even though the OSS switch is still off
        // here.
        config.setOssServerUrl(oss.getUrl());
        config.setOssBucketName(BUCKET);
        Map<String, Object> r = json(upload("/sys/file/ossUploadFile?folderName=contracts", "e.pdf"));
        assertEquals(true, r.get("success"));
        String path = pathOf("e.pdf");
        assertEquals(r.get("path"), path);
        // The stored path starts with /bucket/folder/, and appending it to the server URL reads
        // the file back.
        assertTrue(path, path.startsWith("/" + BUCKET + "/contracts/"));
        assertEquals("e.pdf", read(oss.getUrl() + path));

        // the editor's upload when OSS is switched on
        config.setOss(true);
        try {
            Map<String, Object> state = json(upload("/texteditor/ctrl?action=uploadimage", "o.png"));
            assertEquals(png().length, IOUtils.toByteArray(new URL((String) state.get("url"))).length);
            state = json(upload("/texteditor/ctrl?action=uploadfile", "g.pdf"));
            assertArrayEquals("g.pdf".getBytes(StandardCharsets.UTF_8), browser.get((String) state.get("url")).bytes);
        } finally {
            config.setOss(false);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorConfigUploadAndList() throws Exception {
        // The editor asks for this action first; imageActionName names the action used for image
        // uploads below.
        Map<String, Object> config = json(browser.get("/texteditor/ctrl?action=config"));
        assertEquals("uploadimage", config.get("imageActionName"));

        Map<String, Object> state = json(upload("/texteditor/ctrl?action=uploadimage", "pic.png"));
        assertEquals("SUCCESS", state.get("state"));
        String url = (String) state.get("url");
        assertTrue(url, url.startsWith("/upload/ueditor/image/"));
        // With neither MinIO nor OSS on, the image is stored locally; its size on disk equals the
        // generated PNG's size.
        assertEquals(png().length, new File(WEBAPP, url).length());

        state = json(upload("/texteditor/ctrl?action=uploadimage", "bad.txt"));
        // A .txt file under the image action is refused in the state field while the HTTP status
        // stays 200, since json asserts that.
        assertEquals("不允许的文件格式", state.get("state"));

        Map<String, Object> list = json(browser.get("/texteditor/ctrl?action=listimage&start=0"));
        assertEquals("SUCCESS", list.get("state"));
        // The list from offset 0 must include the image just uploaded.
        assertTrue(list.toString(), ((List<Map<String, Object>>) list.get("list")).stream().anyMatch(m -> url.equals(m.get("url"))));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorUploadImageStoresIt() throws Exception {
        Map<String, Object> r = json(upload("/texteditor/uploadimage", "photo.png"));
        // This endpoint replies in a different shape from the ctrl actions: code 0 for success and
        // the link in data.src.
        assertEquals(0, r.get("code"));
        String src = (String) ((Map<String, Object>) r.get("data")).get("src");
        assertTrue(src, src.startsWith("/view/resource/upload/picture/editor/"));
        assertEquals(png().length, new File(WEBAPP, src).length());
        Browser.Response got = browser.get(src);
        // The location is the assertion message, so a redirect shows where it pointed.
        assertEquals(got.location, 200, got.status);
    }

    @Test
    public void editorUploadsReportAFailedOssUpload() throws Exception {
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/oss/upload", ex -> {
            // The request body is read fully before the answer is sent, so the client finishes
            // writing its upload.
            IOUtils.toByteArray(ex.getRequestBody());
            byte[] body = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        AppConfig config = Application.getInstance().getAppConfig();
        // The configured OSS URL stays on the working server; only the helper's internal URL below
        // points at the failing one.
        config.setOssServerUrl(oss.getUrl());
        config.setOssBucketName(BUCKET);
        config.setOss(true);
        OSSHelper helper = OSSHelper.getInstance();
        String internal = helper.getInternalServerUrl();
        // The old value is saved first and put back in finally, since OSSHelper is a shared
        // instance.
        helper.setInternalServerUrl("http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            // Both editor upload paths must report the failed reply: the plain endpoint with code
            // -2, and the ctrl action with a state other than SUCCESS.
            assertEquals(-2, json(upload("/texteditor/uploadimage", "q.png")).get("code"));
            assertFalse("SUCCESS".equals(json(upload("/texteditor/ctrl?action=uploadimage", "h.png")).get("state")));
        } finally {
            helper.setInternalServerUrl(internal);
            config.setOss(false);
            failing.stop(0);
        }
    }

    @Test
    public void smartImageSignsTheUrl() throws Exception {
        AppConfig config = Application.getInstance().getAppConfig();
        // Nothing listens at this address; the test only compares the URL string the endpoint
        // builds.
        config.setMinioImageServerUrl("http://127.0.0.1:8888");
        config.setMinioImageServerKey("thumbor-key");
        config.setMinioBucketName(BUCKET);
        Map<String, Object> r = json(browser.get("/sys/internal/smartImage?imagePath=docs/a.png&width=120&height=80"));
        // The path signed is size, then bucket, then image path. Here that is
        // 120x80/maple-files/docs/a.png.
        String path = "120x80/" + BUCKET + "/docs/a.png";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("thumbor-key".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // HMAC-SHA1 gives 20 bytes, and URL-safe Base64 keeps padding, so the signature is 28
        // characters ending in one '='.
        String signature = Base64.getUrlEncoder().encodeToString(mac.doFinal(path.getBytes(StandardCharsets.UTF_8)));
        assertEquals("http://127.0.0.1:8888/" + signature + "/" + path, r.get("imageUrl"));
    }

    private Browser.Response upload(String path, String... fileNames) throws Exception {
        return browser.send(multipart(path, fileNames));
    }

    /**
     * One part a file; a .png holds a small image, any other file its own name.
     */
    private static HttpPost multipart(String path, String... fileNames) throws Exception {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (int i = 0; i < fileNames.length; i++) {
            byte[] content = fileNames[i].endsWith(".png") ? png() : fileNames[i].getBytes(StandardCharsets.UTF_8);
            // The first part is named file and later parts file1, file2 and so on. For ("a.txt",
            // "b.txt") the parts are file and file1.
            builder.addBinaryBody(i == 0 ? "file" : "file" + i, content, ContentType.APPLICATION_OCTET_STREAM, fileNames[i]);
        }
        // BASE is the running application's base URL.
        HttpPost post = new HttpPost(BASE + path);
        post.setEntity(builder.build());
        return post;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4x3 RGB image encodes to the same bytes each call, so tests can compare stored
        // file sizes with png().length.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static Map<String, Object> json(Browser.Response r) {
        // Asserting status 200 with the body as message makes a failed call show the server's
        // reply instead of a parse error.
        assertEquals(r.body, 200, r.status);
        return JSONUtils.toJavaMap(r.body);
    }

    private static String read(String url) throws Exception {
        return new String(IOUtils.toByteArray(new URL(url)), StandardCharsets.UTF_8);
    }

    /**
     * Null when no row has that original name; the tests use this to check that a delete or a
     * refusal left no row.
     */
    private static String pathOf(String oldName) throws Exception {
        return column("path", oldName);
    }

    private static String idOf(String oldName) throws Exception {
        return column("objId", oldName);
    }

    private static String column(String column, String oldName) throws Exception {
        // The column name is joined into the SQL text and only the original name is bound. When
        // several rows match, the first one read is returned.
        try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT " + column + " FROM t_system_file WHERE oldName = ?")) {
            st.setString(1, oldName);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
