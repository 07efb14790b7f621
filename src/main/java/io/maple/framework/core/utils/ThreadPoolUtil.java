/*
 * Hands background work to an injected Spring TaskExecutor: system and custom events, mail,
 * request-interceptor events and asynchronous HTTP invoker calls. initialize() stores the instance
 * in a static field, and every static method reaches the executor through it. The executor must
 * therefore be set and initialize() called before any static method, or instance is null and the
 * call throws NullPointerException.
 */
package io.maple.framework.core.utils;

import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;

import io.maple.framework.core.enums.AppInterceptorEventEnmu;
import io.maple.framework.core.event.SystemEventHandler;
import io.maple.framework.core.event.base.EventEnum;
import io.maple.framework.core.event.thread.CustomEventHandlerThread;
import io.maple.framework.core.event.thread.EventHandlerThread;
import io.maple.framework.core.threads.AppInterceptorEventThread;
import io.maple.framework.core.threads.HttpInvokerServiceThread;
import io.maple.framework.core.web.interceptor.params.AppInterceptorParams;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.cache.ApplicationCache;
import io.maple.framework.plugins.mail.params.MailParams;
import io.maple.framework.plugins.mail.resolver.threads.MailThread;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.task.TaskExecutor;

public class ThreadPoolUtil {
    private static ThreadPoolUtil instance = null;

    public void initialize(){
        instance=this;
    }

    public static ThreadPoolUtil getInstance(){
        return instance;
    }

    private TaskExecutor  taskExecutor;

    public void setTaskExecutor(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    /**
     * 异步触发一个事件
     * @param eventEnum
     * @param params
     */
    public static void asyncFireEvent(EventEnum eventEnum,Object... params){
        // Only the presence of a handler type is tested; when none is configured, the event is
        // dropped without error.
        Class<? extends SystemEventHandler> handlerType=Application.getInstance().getSystemEventHandlerType();
        if(handlerType!=null){
            instance.getTaskExecutor().execute(new EventHandlerThread(eventEnum,params));
        }
    }

    /**
     * 异步触发一个自定义事件
     * @param params
     */
    public static void asyncFireCustomEvent(String eventName,Object... params){
        Class<? extends SystemEventHandler> handlerType=Application.getInstance().getSystemEventHandlerType();
        if(handlerType!=null){
            instance.getTaskExecutor().execute(new CustomEventHandlerThread(eventName,params));
        }
    }
    /**
      *发送邮件
     */
    public static void sendMail(MailParams mailParams){
        // Unlike the event methods, this has no guard, so a mail task is queued on every call.
        instance.getTaskExecutor().execute(new MailThread(mailParams));
    }

    /**
     * 触发一个请求事件
     * @param request
     * @param handler
     * @param ex
     */
    public static void fireAppInterceptorEvent(AppInterceptorEventEnmu appInterceptorEventEnmu, HttpServletRequest request, Object handler, Exception ex){
        // Gated on ApplicationCache's incident handler rather than on Application's event handler
        // type; when it is unset, nothing happens.
        if(ApplicationCache.SYSTEM_INCIDENT_HANDLER!=null){
            // The parameters are built from the request on the calling thread before queuing; the
            // worker receives them rather than the request itself.
            AppInterceptorParams appInterceptorParams = AppInterceptorParams.create(request);
            instance.getTaskExecutor().execute(new AppInterceptorEventThread(appInterceptorEventEnmu,appInterceptorParams,handler,ex));
        }
    }

    /**
     * Queued without any guard; the method is void, so the invocation's outcome never reaches the
     * caller.
     */
    public static void httpInvokeAsync(String beanId,ServiceExporterRequest request){
        instance.getTaskExecutor().execute(new HttpInvokerServiceThread(beanId,request));
    }
}
