/*
 * Maps each external interface's service id to the id of the bean that serves it, loading the
 * pairs from the external interface service when build runs. getKeyPrefix supplies the fixed
 * prefix that the inherited cache base uses.
 */
package io.maple.framework.core.cache.external;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.SystemExternalInterface;
import io.maple.framework.system.service.SystemExternalService;

import java.util.List;

/**
 * 外部接口缓存
 *
 */
public class ExternalInterfaceCache extends CacheBase implements Cache {

	// cache key prefix
	private final static String CACHE_ELEMENT_KEY_PREFIX = "__kit_external_interface_cache_key_";

	@Override
	public void build() {
		SystemExternalService systemExternalService = Application.fetchBean(SystemExternalService.class);
		List<SystemExternalInterface> items = systemExternalService.findItems();
		for(SystemExternalInterface item:items){
			// Only the bean id string is stored, not the interface record, so a lookup by service
			// id yields a bean id.
			this.put(item.getServiceId(), item.getBeanId());
		}
	}

	@Override
	protected String getKeyPrefix() {
		return CACHE_ELEMENT_KEY_PREFIX;
	}
}
