/*
 * Produces string ids by creating a new UUIDGenerator on each call and returning what its
 * generate() yields.
 */
package io.maple.framework.core.dao.hibernate.id;

import io.maple.framework.core.utils.UUIDGenerator;

import java.io.Serializable;

public class StringIdentifierGenerator extends AbstractIdentifierGenerator {
    @Override
    protected Serializable generate() {
        return new UUIDGenerator().generate();
    }

}
