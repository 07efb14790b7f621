/*
 * Gathers what interceptors need from one servlet request into a Lombok data object: create copies
 * the client address, the "user" session attribute, the first value of each request parameter and
 * the request URI.
 */
package io.maple.framework.core.web.interceptor.params;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.Utils;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import lombok.Data;

@Data
public class AppInterceptorParams {

	private String requestURI;
	private MapEx requestParams;
	private SessionData sessionData;
	private String clientIp;
	
	public static AppInterceptorParams create(HttpServletRequest request) {
		AppInterceptorParams appInterceptorParams = new AppInterceptorParams();
		appInterceptorParams.setClientIp(Utils.getRemoteAddr(request));
		// getSession() with no argument opens a new session when none exists; sessionData stays
		// null when no "user" attribute is stored.
		appInterceptorParams.setSessionData((SessionData) request.getSession().getAttribute("user"));
		appInterceptorParams.setRequestParams(getRequestParams(request));
		appInterceptorParams.setRequestURI(request.getRequestURI());
		return appInterceptorParams;
	}
	
	private static MapEx getRequestParams(HttpServletRequest request) {
		MapEx map = new MapEx<>();
		Enumeration<String> enums = request.getParameterNames();
		while (enums.hasMoreElements()) {
			String paramName = enums.nextElement();
			// getParameter returns only the first value of a parameter sent several times, so the
			// other values are dropped from the map.
			String paramValue = request.getParameter(paramName);
			map.put(paramName, paramValue);
		}
		return map;
	}
}
