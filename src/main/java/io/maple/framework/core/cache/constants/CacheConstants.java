package io.maple.framework.core.cache.constants;

/**
 * Cache const variables
 */
public class CacheConstants {
	// wildcard symbol
	public static final String CACHE_WILDCARD_SYMBOL = "*";
}
