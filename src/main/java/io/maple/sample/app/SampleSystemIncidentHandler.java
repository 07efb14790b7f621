/*
 * Overrides two hooks of the adapter to log successful logins and the start of intercepted
 * requests; all other incident hooks keep the adapter's behaviour. In LoginController,
 * onAfterLogin receives the SessionData read from the 'user' session attribute, and a
 * SystemIncidentException thrown from it would undo the login.
 */
package io.maple.sample.app;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.handler.SystemIncidentHandler;
import io.maple.framework.core.handler.SystemIncidentHandlerAdapter;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.web.interceptor.params.AppInterceptorParams;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 应用的平台事件处理器：记录登录及请求拦截事件
 *
 */
@Component
public class SampleSystemIncidentHandler extends SystemIncidentHandlerAdapter implements SystemIncidentHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(SampleSystemIncidentHandler.class);

	@Override
	public void onAfterLogin(HttpServletRequest request, AppConfig appConfig, SessionData sessionData) {
		// Reads the user name through sessionData, so this log line needs a session with a user
		// attached.
		LOGGER.info("登录成功 {}", sessionData.getUser().getUserName());
	}

	@Override
	public void onAppInterceptorPreHandle(AppInterceptorParams appInterceptorParams, Object handler) {
		// Logged at debug, so per-request lines appear only when debug logging is enabled for this
		// class.
		LOGGER.debug("请求开始 {}", appInterceptorParams.getRequestURI());
	}
}
