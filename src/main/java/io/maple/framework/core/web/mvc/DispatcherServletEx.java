/*
 * Extends Spring's dispatcher in two ways. A request with no matching handler redirects to the
 * configured login-success URI instead of answering 404. A request ending in "shtml" redirects to
 * the template executor, passing the matching "ftl" path. Every other request goes through normal
 * dispatch.
 */
package io.maple.framework.core.web.mvc;

import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.listener.Application;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.DispatcherServlet;

public class DispatcherServletEx extends DispatcherServlet {

	private static final long serialVersionUID = -4376748168781940507L;
	private static Logger logger = LoggerFactory.getLogger(DispatcherServletEx.class);

	@Override
	protected void noHandlerFound(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String requestURI = request.getRequestURI();
		String contextPath = request.getServletContext().getContextPath();
		if (logger.isDebugEnabled()) {
			logger.debug("The requested resource (" + requestURI + ") is not available (404 not found)");
		}
		// The target comes from the Application singleton, so this needs doInitialize to have run;
		// before that, getInstance returns null.
		response.sendRedirect(contextPath + Application.getInstance().getAppConfig().getLoginSuccessRedirectUri());
	}

	@Override
	protected void doDispatch(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String requestURI = request.getRequestURI();
		String contextPath = request.getServletContext().getContextPath();
		// Example with context path "/shop" and URI "/shop/a/b.shtml": dropping the leading slash
		// gives "shop/a/b.shtml", swapping the suffix gives "shop/a/b.ftl", removing "shop/" gives
		// "a/b.ftl", and the redirect goes to "/shop/app/template/exec?__t__=a/b.ftl".
		if (requestURI.endsWith("shtml")) {
			requestURI = requestURI.startsWith("/") ? requestURI.replaceFirst("/", "") : requestURI;
			requestURI = requestURI.substring(0, requestURI.length() - "shtml".length()) + "ftl";
			if (StringUtil.isNotBlank(contextPath)) {
				// The leading slash is removed from the context path, and the result is used as a
				// regular expression.
				String regex = contextPath.substring(1) + "/";
				requestURI = requestURI.replaceFirst(regex, "");
			}
			String redirectUrl = "/app/template/exec?__t__=" + requestURI;
			String queryString = request.getQueryString();
			if (StringUtil.isNotBlank(queryString)) {
				// The original query string goes after the __t__ argument, so the caller's
				// parameters reach the template request.
				redirectUrl = redirectUrl + "&" + queryString;
			}
			response.sendRedirect(contextPath + redirectUrl);
		} else {
			super.doDispatch(request, response);
		}
	}
}
