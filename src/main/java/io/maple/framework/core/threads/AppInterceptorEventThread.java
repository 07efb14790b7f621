/*
 * Runnable that forwards one web interceptor event to ApplicationCache.SYSTEM_INCIDENT_HANDLER, so
 * the handler can run on another thread. The stored event type decides which hook is called:
 * pre-handle, post-handle or after-completion. Only the after-completion hook receives the
 * exception. An event type that matches none of the three does nothing. The handler must be set
 * before run is called, or it throws NullPointerException.
 */
package io.maple.framework.core.threads;

import io.maple.framework.core.enums.AppInterceptorEventEnmu;
import io.maple.framework.core.web.interceptor.params.AppInterceptorParams;
import io.maple.framework.listener.cache.ApplicationCache;

public class AppInterceptorEventThread implements Runnable {
	private AppInterceptorEventEnmu appInterceptorEventEnmu;
	private Object handler;
	private AppInterceptorParams appInterceptorParams;
	/**
	 * Used only for AFTER_COMPLETION, so it may be null for the other events.
	 */
	private Exception ex;
	
	public AppInterceptorEventThread(AppInterceptorEventEnmu appInterceptorEventEnmu,
			AppInterceptorParams appInterceptorParams, 
			Object handler, Exception ex) {
		this.appInterceptorEventEnmu = appInterceptorEventEnmu;
		this.appInterceptorParams = appInterceptorParams;
		this.handler = handler;
		this.ex = ex;
	}

	@Override
	public void run() {
		if (AppInterceptorEventEnmu.PRE_HANDLER == this.appInterceptorEventEnmu) {
			ApplicationCache.SYSTEM_INCIDENT_HANDLER.onAppInterceptorPreHandle(this.appInterceptorParams, this.handler);
		} else if (AppInterceptorEventEnmu.POST_HANDLER == this.appInterceptorEventEnmu) {
			ApplicationCache.SYSTEM_INCIDENT_HANDLER.onAppInterceptorPostHandle(this.appInterceptorParams, this.handler);
		} else if (AppInterceptorEventEnmu.AFTER_COMPLETION == this.appInterceptorEventEnmu) {
			ApplicationCache.SYSTEM_INCIDENT_HANDLER.onAppInterceptorAfterCompletion(this.appInterceptorParams, this.handler, this.ex);
		}
	}
}
