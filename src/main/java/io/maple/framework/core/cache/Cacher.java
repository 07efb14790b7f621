package io.maple.framework.core.cache;

import java.util.Map;

/**
 * Every operation is scoped by a key prefix that keeps one cache's entries apart from another's.
 */
public interface Cacher {

    Object get(String keyPrefix, String key);

    void remove(String keyPrefix, String key);

    void put(String keyPrefix, String key, Object item);

    void reset(String keyPrefix);

    Map getAll(String keyPrefix);

    boolean exists(String keyPrefix, String key);
}
