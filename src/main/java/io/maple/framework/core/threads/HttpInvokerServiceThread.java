package io.maple.framework.core.threads;

import com.tripnx.framework.component.rpc.api.dispatcher.ServiceInvoker;
import com.tripnx.framework.component.rpc.api.exporter.ServiceExporterRequest;

/**
 * Runnable that passes the bean id and exporter request captured at construction to
 * ServiceInvoker.invoke. This lets an exported service call run on another thread. Whatever invoke
 * returns is discarded.
 */
public class HttpInvokerServiceThread implements Runnable {
	private String beanId;
	private ServiceExporterRequest request;
	
	public HttpInvokerServiceThread(String beanId, ServiceExporterRequest request) {
		this.beanId = beanId;
		this.request = request;
	}
	
	@Override
	public void run() {
		ServiceInvoker.invoke(this.beanId, this.request);
	}
}
