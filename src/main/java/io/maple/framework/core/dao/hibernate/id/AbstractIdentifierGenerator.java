/*
 * Adapts Hibernate's IdentifierGenerator contract to a no-argument generate() that subclasses
 * implement, ignoring the session and the entity. The adapter method is synchronized on the
 * generator instance.
 */
package io.maple.framework.core.dao.hibernate.id;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

public abstract class AbstractIdentifierGenerator implements IdentifierGenerator {
    /**
     * Static and public, so one value is shared by every subclass; LongIdentifierGenerator places
     * it between the seconds and the sequence of each id.
     */
    public static String xpart = "00";

    @Override
    public synchronized Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        return generate();
    }

    protected abstract Serializable generate();
}
