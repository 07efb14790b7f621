package io.maple.framework.core.handler;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.handler.ex.SystemIncidentException;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.web.interceptor.params.AppInterceptorParams;

import javax.servlet.http.HttpServletRequest;

/**
 * 平台全局见分发事件处理的约定
 * 
 */
public interface SystemIncidentHandler {

	/**
	 * 获取登录数据前
	 * 
	 * @param request 请求
	 * @param appConfig 配置
	 * @throws SystemIncidentException
	 * 
	 */
	void onBeforeLogin(HttpServletRequest request, AppConfig appConfig) throws SystemIncidentException;

	/**
	 * 获取登录数据后
	 * 
	 * @param request 请求
	 * @param appConfig 配置
	 * @param sessionData 会话数据
	 * @throws SystemIncidentException
	 * 
	 */
	void onAfterLogin(HttpServletRequest request, AppConfig appConfig, SessionData sessionData)
			throws SystemIncidentException;

	/**
	 * 应用拦截器前置事件
	 * 
	 * @param appInterceptorParams 参数
	 * @param handler 处理器
	 * 
	 */
	void onAppInterceptorPreHandle(AppInterceptorParams appInterceptorParams, Object handler);

	/**
	 * 应用拦截器后置事件
	 * 
	 * @param appInterceptorParams 参数
	 * @param handler 处理器
	 * 
	 */
	void onAppInterceptorPostHandle(AppInterceptorParams appInterceptorParams, Object handler);

	/**
	 * 完成事件
	 * 
	 * @param appInterceptorParams 参数
	 * @param handler 处理器
	 * @param ex 异常
	 * 
	 */
	void onAppInterceptorAfterCompletion(AppInterceptorParams appInterceptorParams, Object handler, Exception ex);

}
