/* Stand-in for the OSS file service (not project code), used by the tests; see the class comment. */
package oss.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.MultipartStream;

/**
 * 替身（stand-in）：外部OSS文件服务的测试替身，不是项目代码。
 * OSSHelper 以 multipart 把文件（表单域 file）POST 到 &lt;url&gt;/oss/upload，请求头 fileKey、bucketName；
 * 这里把文件存到 &lt;dir&gt;/&lt;bucketName&gt;/&lt;fileKey&gt;，回答 {"success":true,"filePath":"/&lt;bucketName&gt;/&lt;fileKey&gt;"}，
 * GET &lt;url&gt;&lt;filePath&gt; 取回存下的文件。只监听 127.0.0.1。
 */
public class OssFileServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=([^;\\s]+)");

	private final File dir;
	private final HttpServer server;

	public OssFileServer(File dir) throws IOException {
		this(0, dir);
	}

	public OssFileServer(int port, File dir) throws IOException {
		this.dir = dir;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.server.createContext("/", this::handle);
		this.server.start();
	}

	/**
	 * 参数：端口、存放文件的目录
	 */
	public static void main(String[] args) throws IOException {
		System.out.println("OSS stand-in at " + new OssFileServer(Integer.parseInt(args[0]), new File(args[1])).getUrl());
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		if ("POST".equals(exchange.getRequestMethod()) && "/oss/upload".equals(exchange.getRequestURI().getPath())) {
			String filePath = ("/" + exchange.getRequestHeaders().getFirst("bucketName") + "/"
					+ exchange.getRequestHeaders().getFirst("fileKey")).replaceAll("/+", "/");
			Matcher m = BOUNDARY.matcher(exchange.getRequestHeaders().getFirst("Content-Type"));
			m.find();
			MultipartStream parts = new MultipartStream(exchange.getRequestBody(), m.group(1).getBytes(StandardCharsets.ISO_8859_1), 4096, null);
			parts.skipPreamble();
			parts.readHeaders();
			File file = new File(dir, filePath);
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				parts.readBodyData(out);
			}
			body = ("{\"success\":true,\"filePath\":\"" + filePath + "\"}").getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(dir, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(file.toPath());
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
