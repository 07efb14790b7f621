/*
 * Adapts Flyway's logging interface onto an SLF4J Logger supplied at construction, so migration
 * output follows whatever configuration governs that logger. Levels map by name, and the
 * single-logger field is the only state.
 */
package io.maple.framework.plugins.flyway.logback;

import org.flywaydb.core.api.logging.Log;
import org.slf4j.Logger;

/**
 * 将 Flyway 日志输出到 logback
 *
 */
public class LogbackLog implements Log {

    private final Logger logger;

    public LogbackLog(Logger logger) {
        this.logger = logger;
    }

    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    @Override
    public void debug(String message) {
        logger.debug(message);
    }

    @Override
    public void info(String message) {
        logger.info(message);
    }

    @Override
    public void warn(String message) {
        logger.warn(message);
    }

    @Override
    public void error(String message) {
        logger.error(message);
    }

    @Override
    public void error(String message, Exception e) {
        logger.error(message, e);
    }

    @Override
    public void notice(String message) {
        // SLF4J has no notice level, so Flyway notices are logged at info, next to the info
        // messages.
        logger.info(message);
    }
}
