/* Stand-in for an OAuth provider (not project code), used by OauthTest; see the class comment. */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * STAND-IN for an OAuth provider (GitHub), not part of the program. It listens as an HTTPS proxy:
 * a JVM started with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=&lt;port&gt; and
 * -Djavax.net.ssl.trustStore=&lt;trustStore&gt; (password "changeit") sends its calls to
 * github.com / api.github.com here. Every token request gets a token, every user request the user
 * {@code login}. The certificate is made with the JDK's keytool.
 */
public class OAuthProviderStandIn implements Closeable {

    public final File trustStore;

    private final String login;

    private final SSLContext ssl;

    private final ServerSocket server;

    public OAuthProviderStandIn(int port, File dir, String login) throws Exception {
        this.login = login;
        trustStore = new File(dir, "oauth-provider.p12");
        trustStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "provider",
                "-keyalg", "RSA", "-dname", "CN=github.com", "-ext", "SAN=dns:github.com,dns:api.github.com", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", trustStore.getPath(), "-storepass", "changeit").inheritIO().start();
        keytool.waitFor();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trustStore)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    serve(socket);
                } catch (Exception e) {
                    // next connection
                }
            }
        }, "oauth-provider-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Arguments: port, folder for the trust store, login.
     */
    public static void main(String[] args) throws Exception {
        OAuthProviderStandIn provider = new OAuthProviderStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("OAuth provider stand-in: proxy 127.0.0.1:" + args[0] + ", trust store " + provider.trustStore);
        Thread.currentThread().join();
    }

    private void serve(Socket socket) throws IOException {
        // CONNECT host:443, then TLS as that host
        String host = readHead(socket.getInputStream())[0].split(" ")[1].split(":")[0];
        socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(socket, host, 443, false);
        tls.setUseClientMode(false);
        String[] head = readHead(tls.getInputStream());
        for (String header : head) {
            if (header.toLowerCase().startsWith("content-length:")) {
                // The request body, which holds the code and client credentials of a token
                // request, is skipped unread, so this stub never checks them; GitHub answers an
                // invalid or already used code with an error.
                tls.getInputStream().skip(Long.parseLong(header.substring(15).trim()));
            }
        }
        String path = head[0].split(" ")[1];
        // Any path that does not start with the token path gets the fixed user, and the
        // Authorization header is never read; GitHub rejects a user request that lacks a valid
        // token, while here every request gets 200 whatever its token or path.
        String body = path.startsWith("/login/oauth/access_token") ? "access_token=stand-in-token&scope=user&token_type=bearer"
                : "{\"id\":1,\"login\":\"" + login + "\",\"name\":\"" + login + "\",\"email\":\"" + login + "@example.com\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = tls.getOutputStream();
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded")
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
        tls.close();
    }

    /**
     * The request line and headers.
     */
    private static String[] readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            head.append((char) c);
            if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                break;
            }
        }
        return head.toString().split("\r\n");
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
