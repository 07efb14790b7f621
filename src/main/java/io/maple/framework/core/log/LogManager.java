/*
 * Static wrappers over SLF4J LoggerFactory; the two fixed getters request the logger names DB and
 * RUNTIME, so callers share those loggers.
 */
package io.maple.framework.core.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {

    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    public static Logger getDBLogger() {
        return LogManager.getLogger("DB");
    }

    public static Logger getRuntimeLogger() {
        return LogManager.getLogger("RUNTIME");
    }
}
