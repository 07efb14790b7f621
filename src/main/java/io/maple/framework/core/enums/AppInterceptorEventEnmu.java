package io.maple.framework.core.enums;

/**
 * 应用拦截器，事件通知枚举，枚举触发事件类型
 */
public enum AppInterceptorEventEnmu {
    /**
     * 响应请求之前触发事件
     */
    PRE_HANDLER,
    /**
     * 执行后台动作后触发事件
     */
    POST_HANDLER,
    /**
     * 请求处理结束后触发事件
     */
    AFTER_COMPLETION
}
