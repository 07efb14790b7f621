/*
 * Builds numeric ids by joining the current epoch seconds, the shared xpart text and a four-digit
 * counter, then parsing the whole as a long. The protected no-argument generate() returns uuid(),
 * and the counter belongs to the instance, so each generator object keeps its own sequence.
 */
package io.maple.framework.core.dao.hibernate.id;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;

public class LongIdentifierGenerator extends AbstractIdentifierGenerator {


    @Override
    protected Serializable generate() {
        return uuid();
    }

    /**
     * Per-instance counter that starts at 0 for each new generator.
     */
    private long seqNum = 0;

    // id = epoch seconds + xpart + zero-padded 4-digit sequence
    public long uuid() {
        // Wraps after 9999 so the sequence part always fits four digits; the 10001st call on an
        // instance reuses 0000.
        if (seqNum > 9999) {
            seqNum = 0;
        }

        String sequence = String.valueOf(seqNum);
        int len = sequence.length();
        // Left-pads with zeros so the id has a fixed width, e.g. seqNum 7 becomes 0007 and seqNum
        // 42 becomes 0042.
        if (sequence.length() < 4) {
            StringBuilder buf = new StringBuilder(4);
            for (int i = 0; i < 4 - len; i++) {
                buf.append('0');
            }
            sequence = buf.append(sequence).toString();
        }

        StringBuilder id = new StringBuilder();
        // With xpart "00" and seqNum 7 the id is the seconds value followed by 000007, i.e.
        // seconds × 1000000 + 7.
        id.append(System.currentTimeMillis() / 1000).append(xpart).append(sequence);
        seqNum++;

        // Long.valueOf throws NumberFormatException if xpart holds anything but digits or the
        // joined text exceeds the long range.
        return (Long.valueOf(id.toString()));
    }

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        return null;
    }
}
