/*
 * Entity persister built on the Hibernate persister, with no added members.
 */
package io.maple.framework.core.dao.hibernate;

import io.maple.framework.core.dao.hibernate.support.EntityPersister;

public class EntityPersisterImpl extends HibernatePersisterImpl implements EntityPersister {


}
