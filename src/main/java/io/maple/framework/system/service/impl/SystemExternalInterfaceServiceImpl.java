/*
 * Answers which Spring bean handles a given external service id by reading the shared
 * external-interface cache; no database lookup happens here.
 */
package io.maple.framework.system.service.impl;

import com.tripnx.framework.component.rpc.api.service.ExternalInterfaceService;

import io.maple.framework.core.cache.KitAppCacheManager;

public class SystemExternalInterfaceServiceImpl implements
		ExternalInterfaceService {

	@Override
	public String getServiceInvokerBeanId(String serviceId) {
		// Returns the bean id cached under serviceId.
		return KitAppCacheManager.getExternalInterfaceCache().get(serviceId);
	}

}
