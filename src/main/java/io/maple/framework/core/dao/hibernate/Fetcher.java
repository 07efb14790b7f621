/*
 * Gives static access to entity fetchers through a Spring component that holds an EntityPersister.
 * initialize stores the first instance it is called on in a static field, and the static find
 * delegates to that instance's persister. find must not be called before initialize, because the
 * static instance is still null then.
 */
package io.maple.framework.core.dao.hibernate;

import io.maple.framework.core.dao.hibernate.support.EntityFetcher;
import io.maple.framework.core.dao.hibernate.support.EntityPersister;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("entityFetcher")
public class Fetcher {
    private static Fetcher instance;

    @Autowired
    private EntityPersister entityPersister;

    public void initialize() {
        if (instance == null) {
            instance = this;
        }
    }

    public void setEntityPersister(EntityPersister entityPersister) {
        this.entityPersister = entityPersister;
    }

    private <T> EntityFetcher<T> entityFetcher(Class<T> entityClass) {
        return entityPersister.find(entityClass);
    }

    public static <T> EntityFetcher<T> find(Class<T> entityClass) {
        return instance.entityFetcher(entityClass);
    }

}
