/*
 * Adapts Flyway logging to SLF4J: every class Flyway asks about gets a new LogbackLog wrapping the
 * one logger given to the constructor.
 */
package io.maple.framework.plugins.flyway.logback;

import org.flywaydb.core.api.logging.Log;
import org.flywaydb.core.api.logging.LogCreator;
import org.slf4j.Logger;

/**
 * @desc flyway 使用logback日志
 */
public class LogbackLogCreator implements LogCreator {
    private Logger logger;

    public LogbackLogCreator(Logger logger) {
        this.logger = logger;
    }

    public Log createLogger(Class<?> clazz) {
        return new LogbackLog(logger);
    }
}
