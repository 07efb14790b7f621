/*
 * Stand-in: the Hibernate 3 name that com.fasterxml:jackson-module-hibernate 1.9 (used by
 * JSONUtils) links against. Hibernate 5 moved it to org.hibernate.collection.spi, so no Hibernate 5
 * collection implements this type; the module then writes them as plain collections, while its
 * HibernateProxy handling works as before.
 */
package org.hibernate.collection;

public interface PersistentCollection {

	boolean wasInitialized();

	Object getValue();
}
