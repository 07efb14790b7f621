/*
 * Base handler whose five hook methods all do nothing, so a subclass overrides only the events it
 * needs and inherits no-ops for the rest. It is declared abstract, so it cannot be instantiated
 * directly, yet it declares no abstract methods.
 */
package io.maple.framework.core.handler;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.handler.ex.SystemIncidentException;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.web.interceptor.params.AppInterceptorParams;

import javax.servlet.http.HttpServletRequest;

/****
 * 平台全局事件处理器适配器
 * 
 */
public abstract class SystemIncidentHandlerAdapter implements SystemIncidentHandler {

	/**
	 * By default neither login hook throws SystemIncidentException.
	 */
	public void onBeforeLogin(HttpServletRequest request, AppConfig appConfig) throws SystemIncidentException {
	}

	public void onAfterLogin(HttpServletRequest request, AppConfig appConfig, SessionData sessionData)
			throws SystemIncidentException {
	}

	/**
	 * The interceptor hooks receive the params and handler untouched; subclasses must override to
	 * react.
	 */
	public void onAppInterceptorPreHandle(AppInterceptorParams appInterceptorParams, Object handler) {
	}

	public void onAppInterceptorPostHandle(AppInterceptorParams appInterceptorParams, Object handler) {
	}

	public void onAppInterceptorAfterCompletion(AppInterceptorParams appInterceptorParams, Object handler,
			Exception ex) {
	}
}
