/*
 * Spring MVC interceptor around every handled request. preHandle builds a system log entry and,
 * for authenticated users, stores the session data in a thread-local. It then enforces the
 * single-session rule and the TOTP gate, redirecting and returning false when a check fails.
 * postHandle adds layout data and a resource version to the model, and afterCompletion clears the
 * thread-local. Each stage also fires an event through ThreadPoolUtil.
 */
package io.maple.framework.core.web.interceptor;

import io.maple.framework.config.AppConfig;
import io.maple.framework.core.cache.KitAppCacheManager;
import io.maple.framework.core.cache.appsetting.AppSettingUtils;
import io.maple.framework.core.context.ApplicationContextHolder;
import io.maple.framework.core.controller.FreemarkerBaseController;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.enums.AppInterceptorEventEnmu;
import io.maple.framework.core.log.ApplicationLogContext;
import io.maple.framework.core.log.ApplicationSystemLog;
import io.maple.framework.core.session.SessionData;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.ThreadPoolUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.UserEntity;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 应用中的拦截器 <br />
 * 说明：对所有请求进行预处理
 *
 */
public class AppInterceptor extends HandlerInterceptorAdapter {

    /**
     * Receives the system log entry that preHandle builds for the request.
     */
    @Resource
    private ApplicationLogContext applicationLogContext;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        Subject subject = SecurityUtils.getSubject();
        // Every entry gets the URI. The user name and IP are only added for authenticated
        // subjects.
        ApplicationSystemLog systemLog = ApplicationSystemLog.builder().build();
        String requestURI = request.getRequestURI();
        systemLog.setOperateUri(requestURI);
        if (subject.isAuthenticated()) {

            AppConfig config = Application.getInstance().getAppConfig();
            SessionData sessionData = (SessionData) request.getSession().getAttribute("user");
            // Session data goes into a thread-local so later code on this request thread can read
            // it. Each early false return removes it, because Spring skips afterCompletion for an
            // interceptor whose preHandle returned false.
            ApplicationContextHolder.setSessionData(sessionData);
            UserEntity user = (UserEntity) subject.getPrincipal();

            systemLog.setOperateUserName(user.getName());
            systemLog.setOperateIp(Utils.getRemoteAddr(request));
            // With kick-out enabled, a user name not in the ignore list may hold only the session
            // recorded in the logged-in session cache.
            if (config.isEnableSessionKicked()) {
                String username = user.getUserName();
                if (!config.getIgnoreSessionKickedAccount().contains(username)) {
                    String currentSessionId = request.getSession().getId();
                    String loginedSessionId = KitAppCacheManager.getCurrentLoginedSessionCache().get(username);
                    // A blank cache entry lets the request pass. A different recorded id logs this
                    // subject out and redirects to login with kickedMsg=1.
                    if (StringUtil.isNotBlank(loginedSessionId) && !StringUtil.equals(currentSessionId, loginedSessionId)) {
                        // 注销
                        ApplicationContextHolder.threadLocalSessionData.remove();
                        systemLog.setMessage(config.getSessionKickedTipMessage());
                        systemLog.setGmtCreate(Utils.now());
                        applicationLogContext.addTemporaryLog(systemLog);
                        subject.logout();
                        response.sendRedirect(Application.getInstance().getAppConfig().getToLoginViewUri() + "?kickedMsg=1");
                        return false;
                    }
                }
            }
            String contextPath = request.getContextPath();
            String removedContextRequestUri = requestURI;
            if (StringUtil.isNotBlank(contextPath)) {
                // Removes the context path so the checks below compare app-relative paths: context
                // "/app" and URI "/app/sys/totp/a" give "/sys/totp/a".
                removedContextRequestUri = requestURI.replaceFirst(contextPath, "");
            }
            if (user.isEnableTotp()) {
                // TOTP pages, exit and captcha pass at once for TOTP users, returning true before
                // the event and the log write below.
                if (removedContextRequestUri.startsWith("/sys/totp") || "/login/toExitSys".equals(removedContextRequestUri) || "/login/defaultKaptcha".equals(removedContextRequestUri)) {
                    return true;
                }
                // Any other page needs a completed TOTP check, or the user is sent to the TOTP
                // login page.
                if (!user.isAuthenticatedTotp()) {
                    systemLog.setMessage("登录验证TOTP动态码错误");
                    systemLog.setGmtCreate(Utils.now());
                    applicationLogContext.addTemporaryLog(systemLog);
                    ApplicationContextHolder.threadLocalSessionData.remove();
                    response.sendRedirect(contextPath + "/sys/totp/toTotpLoginIndex");
                    return false;
                }
            } else {
                // Users without TOTP are sent away from /sys/totp paths to the login-success URI.
                if (removedContextRequestUri.startsWith("/sys/totp")) {
                    systemLog.setMessage("未开启TOTP，恶意访问TOTP，已拦截到登录页");
                    systemLog.setGmtCreate(Utils.now());
                    applicationLogContext.addTemporaryLog(systemLog);
                    ApplicationContextHolder.threadLocalSessionData.remove();
                    response.sendRedirect(Application.getInstance().getAppConfig().getLoginSuccessRedirectUri());
                    return false;
                }
            }
        }
        // 预先加载
        ThreadPoolUtil.fireAppInterceptorEvent(AppInterceptorEventEnmu.PRE_HANDLER, request, handler, null);
        // The adapter's default returns true. If the result is false, afterCompletion will not
        // run, so the thread-local is cleared here.
        boolean result = super.preHandle(request, response, handler);
        if (!result) {
            ApplicationContextHolder.threadLocalSessionData.remove();
        }
        systemLog.setGmtCreate(Utils.now());
        applicationLogContext.addTemporaryLog(systemLog);
        return result;
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {
        // Fires for every handler, before the check for a model.
        ThreadPoolUtil.fireAppInterceptorEvent(AppInterceptorEventEnmu.POST_HANDLER, request, handler, null);
        if (null != modelAndView) {
            // The handler is treated as a HandlerMethod to reach its controller bean.
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            Object controller = handlerMethod.getBean();
            AppConfig config = Application.getInstance().getAppConfig();
            if (controller instanceof FreemarkerBaseController) {
                FreemarkerBaseController freemarkerBaseController = (FreemarkerBaseController) controller;
                String viewName = modelAndView.getViewName();
                // Only the two master layouts get template, appConfig, client JavaScript variables
                // and dataX. dataX is filled with storage settings and SaaS mode flags.
                if ("master/default".equals(viewName) || "master/dialog".equals(viewName)) {
                    modelAndView.addObject("template", freemarkerBaseController.getTemplate());
                    modelAndView.addObject("appConfig", config);
                    modelAndView.addObject("clientJavaScriptVars", freemarkerBaseController.getClientJavaScriptVars());
                    MapEx dataX = freemarkerBaseController.getDataX();
                    dataX.set("minioEnabled", config.isMinioEnable());
                    dataX.set("minioAccessEndpoint", config.getMinioAccessEndpoint());
                    dataX.set("minioBucketName", config.getMinioBucketName());
                    dataX.set("minioImageServerUrl", config.getMinioImageServerUrl());
                    dataX.set("isSaasSlaveMode", Application.getInstance().isSaasSlaveMode());
                    dataX.set("isSaasMasterMode", Application.getInstance().isSaasMasterMode());
                    Subject subject = SecurityUtils.getSubject();
                    // currentSaasId is added only in SLAVE mode with an authenticated subject.
                    if ("SLAVE".equals(config.getAppSaasMode()) && subject.isAuthenticated()) {
                        dataX.set("currentSaasId", ApplicationContextHolder.getCurrentSaasId());
                    }

                    modelAndView.addObject("dataX", dataX);
                }
            }
            // Every non-null model gets a version, whatever the controller type. Outside product
            // mode it is a new random number text such as "0.4183..." on each request, instead of
            // the RESOURCE_VERSION_VALUE setting.
            String version = AppSettingUtils.getItemValue("RESOURCE_VERSION_VALUE");
            if (!config.isProductMode()) {
                version = Math.random() + "";
            }
            modelAndView.addObject("version", version);
        }

    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
        // 结束处理
        ThreadPoolUtil.fireAppInterceptorEvent(AppInterceptorEventEnmu.AFTER_COMPLETION, request, handler, ex);
        super.afterCompletion(request, response, handler, ex);
        // Clears the thread-local after the superclass call, ending the session data set in
        // preHandle for requests whose preHandle returned true.
        ApplicationContextHolder.threadLocalSessionData.remove();
    }

}
