/*
 * Maps the origin code carried in the OAuth state ("h5" or "ht") to a constant and back. Both
 * lookups scan every constant and return null when nothing matches.
 */
package io.maple.framework.core.justauth.enums;

import org.apache.commons.lang3.StringUtils;

public enum OriginType {

    H5("h5"), HT("ht");

    private String type;

    OriginType(String type) {
        this.type = type;
    }

    /**
     * 传过来的是 String
     *
     * @param type
     * @return
     */
    public static OriginType getType(String type) {
        for (OriginType t : OriginType.values()) {
            // StringUtils.equals is null-safe, so a null or unknown code falls through to null.
            if (StringUtils.equals(t.type, type)) {
                return t;
            }
        }
        return null;
    }

    public static String getType(OriginType type) {
        for (OriginType t : OriginType.values()) {
            // A null argument matches no constant and yields null.
            if (t.equals(type)) {
                return t.type;
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }
}
