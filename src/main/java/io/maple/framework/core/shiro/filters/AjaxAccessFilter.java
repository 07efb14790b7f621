/*
 * Shiro user filter that changes how denied access is handled for AJAX requests, marked by the
 * header X-Requested-With: XMLHttpRequest. Such requests get a 401 status, a JSON UTF-8 content
 * type and an SPT_INTAPP_EXCEPTION_TYPE header. All other requests get UserFilter's default
 * handling.
 */
package io.maple.framework.core.shiro.filters;

import cn.hutool.http.ContentType;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.filter.authc.UserFilter;
import org.springframework.http.HttpStatus;

/**
 * AJAX权限校验过滤器
 *
 */
public class AjaxAccessFilter extends UserFilter {
	/**
	 * 是否AJAX请求
	 * 
	 * @param request ServletRequest
	 * @return 是/否
	 */
	private boolean isAjaxRequest(ServletRequest request) {
		String header = ((HttpServletRequest) request).getHeader("X-Requested-With");
		return ("XMLHttpRequest".equals(header));
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
		if (isAjaxRequest(request)) {
			HttpServletResponse httpServletResponse = (HttpServletResponse) response;
			httpServletResponse.setStatus(HttpStatus.UNAUTHORIZED.value());
			httpServletResponse.setContentType(ContentType.JSON.getValue());
			httpServletResponse.setCharacterEncoding("UTF-8");
			httpServletResponse.addHeader("SPT_INTAPP_EXCEPTION_TYPE", "et_access_denied");
			// Returning false stops the filter chain with an empty body, so the client must rely
			// on the status and the header.
			return false;
		}
		// UserFilter's default saves the request and redirects to the login URL.
		return super.onAccessDenied(request, response);
	}
}
