/*
 * Stand-in: the Hibernate 3 name that com.fasterxml:jackson-module-hibernate 1.9 checks for; see
 * PersistentCollection beside it.
 */
package org.hibernate.collection;

public interface PersistentMap extends PersistentCollection {
}
