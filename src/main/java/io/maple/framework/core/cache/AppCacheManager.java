/*
 * Supplies the list of caches that CacheManagers wires up at startup.
 */
package io.maple.framework.core.cache;

import java.util.List;

public interface AppCacheManager {
    List<Cache> getCaches();
}
