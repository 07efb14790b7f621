/*
 * Servlet that answers every request method with a short HTML page saying "HTTP Status 404" and
 * naming the requested URI.
 */
package io.maple.framework.core.web.freemarker;

import io.maple.framework.core.utils.Utils;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.util.HtmlUtils;

/**
 * FreemarkerTemplateFileProtection
 *
 */
public class FreemarkerTemplateFileProtectionServlet extends HttpServlet {

    private static final long serialVersionUID = 1783810853726318432L;

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response) {
        ServletOutputStream out = null;
        try {
            response.setContentType("text/html; charset=utf-8");
            out = response.getOutputStream();
            out.print("<div style=\"font-family:Tahoma,Arial,sans-serif;font-weight:bold;font-size:22px;\">");
            out.print("HTTP Status 404 ");
            out.print("</div><hr/>");
            // The URI is HTML-escaped, so markup in the path shows as text. String.valueOf turns a
            // null URI into the text "null".
            out.print("The requested resource (" + HtmlUtils.htmlEscape(String.valueOf(request.getRequestURI())) + ") is not available");
            out.flush();
        } catch (Exception e) {

        } finally {
            // Runs after both success and a swallowed exception, so the stream is handed to
            // Utils.close on every path.
            Utils.close(out);
        }
    }

}
