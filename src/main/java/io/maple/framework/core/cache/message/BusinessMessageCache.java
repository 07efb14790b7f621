/*
 * Caches business messages keyed by code. Messages are loaded from the message service on build,
 * and callers can add one message or remove a list of them. Both put and remove work by code, so a
 * removal only matches a message stored under the same code.
 */
package io.maple.framework.core.cache.message;

import io.maple.framework.core.cache.Cache;
import io.maple.framework.core.cache.CacheBase;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.BusinessMessage;
import io.maple.framework.system.service.BusinessMessageService;

import java.util.List;

/**
 * 业务消息缓存
 *
 */
public class BusinessMessageCache extends CacheBase implements Cache {

	// cache key prefix
	private final static String CACHE_ELEMENT_KEY_PREFIX = "__kit_business_message_cache_key_";

	@Override
	public void build() {
		BusinessMessageService businessMessageService = Application.fetchBean(BusinessMessageService.class);
		List<BusinessMessage> items = businessMessageService.findBusinessMessageList(false);
		for(BusinessMessage item:items){
			this.put(item);
		}
	}

	@Override
	protected String getKeyPrefix() {
		return CACHE_ELEMENT_KEY_PREFIX;
	}

	// put item
	public void put(BusinessMessage item){
		this.put(item.getCode(), item);
	}

	// remove items
	public void remove(List<BusinessMessage> items){
		// Each message's code is removed through the inherited single-key remove; an empty list
		// removes nothing.
		for(BusinessMessage item:items){
			this.remove(item.getCode());
		}
	}
}
