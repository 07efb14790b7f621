/*
 * Yields the same seconds, xpart and sequence number as LongIdentifierGenerator, converted to its
 * decimal String form.
 */
package io.maple.framework.core.dao.hibernate.id;

import java.io.Serializable;

public class StringLongIdentifierGenerator extends LongIdentifierGenerator {

    @Override
    protected Serializable generate() {
        return String.valueOf(uuid());
    }

}
