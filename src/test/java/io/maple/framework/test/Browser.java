/*
 * Wraps an Apache HttpClient with its own cookie store, so each Browser is one user's session
 * against BASE; redirects are turned off so tests see 302 statuses and Location headers. get and
 * post build the request, and send reads the status, the body as bytes and UTF-8 text, and the
 * Location into a Response.
 */
package io.maple.framework.test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * A user's browser: keeps its cookies, follows no redirect by itself.
 */
public class Browser {

    /**
     * Public so the session lookup can read the session cookie.
     */
    public final BasicCookieStore cookies = new BasicCookieStore();

    private final CloseableHttpClient client = HttpClients.custom().setDefaultCookieStore(cookies)
            .disableRedirectHandling().build();

    /**
     * Filled by send: location is null without a Location header, bytes is empty when there is no
     * entity.
     */
    public static class Response {
        public int status;
        public String body;
        public byte[] bytes;
        public String location;
    }

    public Response get(String path) throws Exception {
        return send(new HttpGet(AppTestSupport.BASE + path));
    }

    /**
     * Form post: pairs of name, value.
     */
    public Response post(String path, String... form) throws Exception {
        HttpPost post = new HttpPost(AppTestSupport.BASE + path);
        List<NameValuePair> pairs = new ArrayList<>();
        // Values are read two at a time; a trailing name without a value is dropped, e.g. ("a",
        // "1", "b") posts only a=1.
        for (int i = 0; i + 1 < form.length; i += 2) {
            pairs.add(new BasicNameValuePair(form[i], form[i + 1]));
        }
        // UTF-8 so Chinese values reach the server intact.
        post.setEntity(new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8));
        return send(post);
    }

    public Response send(HttpUriRequest request) throws Exception {
        // The response is closed when the block ends, after its entity has been read in full.
        try (CloseableHttpResponse r = client.execute(request)) {
            Response response = new Response();
            response.status = r.getStatusLine().getStatusCode();
            response.bytes = r.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(r.getEntity());
            response.body = new String(response.bytes, StandardCharsets.UTF_8);
            Header location = r.getFirstHeader("Location");
            response.location = location == null ? null : location.getValue();
            return response;
        }
    }
}
