<?xml version="1.0" encoding="UTF-8"?>
<!-- 日志配置（启动时由模板生成） -->
<configuration>
    <appender name="CONSOLE" class="ch.qos.logback.core.ConsoleAppender">
        <encoder>
            <pattern>%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n</pattern>
            <charset>UTF-8</charset>
        </encoder>
    </appender>
    <appender name="FILE" class="ch.qos.logback.core.rolling.RollingFileAppender">
        <file>${r"${log.path}"}/app.log</file>
        <rollingPolicy class="ch.qos.logback.core.rolling.TimeBasedRollingPolicy">
            <fileNamePattern>${r"${log.path}"}/app.%d{yyyy-MM-dd}.log</fileNamePattern>
            <maxHistory>30</maxHistory>
        </rollingPolicy>
        <encoder>
            <pattern>%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n</pattern>
            <charset>UTF-8</charset>
        </encoder>
    </appender>
    <logger name="io.maple.framework" level="${appLogLevel}"/>
    <logger name="${appRootPackage}" level="${appLogLevel}"/>
<#list extraLoggerPackages! as p>
    <logger name="${p}" level="${appLogLevel}"/>
</#list>
    <root level="WARN">
<#if !productMode>
        <appender-ref ref="CONSOLE"/>
</#if>
        <appender-ref ref="FILE"/>
    </root>
</configuration>
