/*
 * Declares no methods and serves as the common supertype that EntityPersister extends.
 */
package io.maple.framework.core.dao.jdbc.support;

public interface Persister {
}
