/*
 * Names five log levels and resolves a level name to its constant through a map built once when
 * the class loads.
 */
package io.maple.framework.core.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum AppLogLevelEnum {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    static final Map<String, AppLogLevelEnum> LOG_LEVEL_MAPPING;

    static {
        LOG_LEVEL_MAPPING = Maps.newHashMap();
        LOG_LEVEL_MAPPING.put("TRACE",TRACE);
        LOG_LEVEL_MAPPING.put("DEBUG",DEBUG);
        LOG_LEVEL_MAPPING.put("INFO",INFO);
        LOG_LEVEL_MAPPING.put("WARN",WARN);
        LOG_LEVEL_MAPPING.put("ERROR",ERROR);
    }

    public static AppLogLevelEnum getAppLogLevelEnum(String level){
        // The lookup is exact: "WARN" gives WARN, but "warn" or an unknown name gives null.
        return LOG_LEVEL_MAPPING.get(level);
    }

}
