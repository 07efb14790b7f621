/* Stand-in for a CAS server (not project code), used by CasTest; see the class comment. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for a CAS server, not part of the program. {@code <url>/login?service=S} signs the
 * user {@link #user} in at once and redirects to S with a new ticket; {@code <url>/serviceValidate}
 * answers the CAS 2.0 protocol: success for a ticket it issued for that service (once), failure
 * otherwise. Validated tickets are listed in {@link #validated}. {@code <url>} is
 * http://127.0.0.1:&lt;port&gt;/cas.
 */
public class CasServerStandIn implements Closeable {

    public final List<String> validated = new CopyOnWriteArrayList<>();

    /** The account the next validated ticket vouches for. */
    public volatile String user;

    private final Map<String, String> tickets = new ConcurrentHashMap<>();

    private final HttpServer server;

    public CasServerStandIn(int port, String user) throws IOException {
        this.user = user;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cas/login", exchange -> {
            String service = param(exchange, "service");
            String ticket = "ST-" + (tickets.size() + validated.size() + 1) + "-stand-in";
            tickets.put(ticket, service);
            exchange.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/cas/serviceValidate", exchange -> {
            String ticket = param(exchange, "ticket");
            String service = tickets.remove(ticket);
            String xml;
            if (service != null && service.equals(param(exchange, "service"))) {
                validated.add(ticket);
                xml = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess><cas:user>" + this.user
                        + "</cas:user></cas:authenticationSuccess></cas:serviceResponse>";
            } else {
                xml = "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationFailure code='INVALID_TICKET'>"
                        + "ticket " + ticket + " not recognized</cas:authenticationFailure></cas:serviceResponse>";
            }
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /**
     * Arguments: port, account.
     */
    public static void main(String[] args) throws IOException {
        new CasServerStandIn(Integer.parseInt(args[0]), args[1]);
        System.out.println("CAS stand-in at http://127.0.0.1:" + args[0] + "/cas, signing in " + args[1]);
    }

    private static String param(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
