package io.maple.framework.core.enums;

/**
 * 日志存储类型
 */
public enum LogStorageType {
    /**
     * 存MySQL
     */
    MYSQL,
    /**
     * 存ClickHouse
     */
    CLICKHOUSE
}
