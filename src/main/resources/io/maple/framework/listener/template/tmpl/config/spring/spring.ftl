<?xml version="1.0" encoding="UTF-8"?>
<!-- 框架主配置文件（启动时由模板生成，请勿修改） -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xmlns:context="http://www.springframework.org/schema/context"
       xmlns:rabbit="http://www.springframework.org/schema/rabbit"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd
       http://www.springframework.org/schema/rabbit http://www.springframework.org/schema/rabbit/spring-rabbit.xsd
       http://www.springframework.org/schema/context http://www.springframework.org/schema/context/spring-context.xsd">

    <context:component-scan base-package="io.maple.framework,${appConfig.appRootPackage}<#list appConfig.extraSpringScanPackage! as p>,${p}</#list>">
        <context:exclude-filter type="annotation" expression="org.springframework.stereotype.Controller"/>
        <context:exclude-filter type="annotation" expression="org.springframework.web.bind.annotation.ControllerAdvice"/>
    </context:component-scan>

    <!-- 线程池 -->
    <bean id="taskExecutor" class="org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor">
        <property name="corePoolSize" value="4"/>
        <property name="maxPoolSize" value="32"/>
        <property name="queueCapacity" value="1000"/>
    </bean>
    <bean id="threadPoolUtil" class="io.maple.framework.core.utils.ThreadPoolUtil" init-method="initialize">
        <property name="taskExecutor" ref="taskExecutor"/>
    </bean>

    <bean id="entityFetcher" class="io.maple.framework.core.dao.hibernate.Fetcher" init-method="initialize"/>

<#if appConfig.enableEAI>
    <!-- 外部系统集成: 导出服务入口, 导出服务(@IntegrationApi), 服务调度器(地址缺省指向本机) -->
    <#assign eaiUrl = appConfig.props["app.eai.invoker.url"]!("http://127.0.0.1:" + (appConfig.props["server.port"]!"9007") + (appConfig.props["server.context"]!"") + "/httpInvoker/exportEntryService")>
    <context:component-scan base-package="io.maple.framework.system.export" use-default-filters="false">
        <context:include-filter type="annotation" expression="com.tripnx.framework.component.rpc.api.annotation.IntegrationApi"/>
    </context:component-scan>
    <bean id="exportEntryService" class="com.tripnx.framework.component.rpc.api.dispatcher.ServiceExportEntry"/>
    <bean id="externalInterfaceService" class="io.maple.framework.system.service.impl.SystemExternalInterfaceServiceImpl"/>
<#list ["yktEnterpriseServiceInvoker", "yktPlatformEntryServiceInvoker", "proxyEntryServiceInvoker", "paymentEntryServiceInvoker", "walletEntryServiceInvoker", "businessPlatformEntryServiceInvoker"] as invoker>
    <bean id="${invoker}" class="io.maple.framework.core.integration.base.KitServiceInvoker">
        <property name="serviceUrl" value="${eaiUrl?xml}"/>
    </bean>
</#list>
</#if>

<#assign props = appConfig.props>
<#if appConfig.amqpEnable>
    <!-- RabbitMQ：消息以 JSON 传输 -->
    <rabbit:connection-factory id="rabbitConnectionFactory" host="${props["amqp.host"]!"127.0.0.1"}" port="${props["amqp.port"]!"5672"}"
                               username="${props["amqp.username"]!"guest"}" password="${props["amqp.password"]!"guest"}"
                               virtual-host="${props["amqp.virtual.host"]!"/"}"/>
    <bean id="jsonMessageConverter" class="org.springframework.amqp.support.converter.Jackson2JsonMessageConverter"/>
    <rabbit:template id="rabbitTemplate" connection-factory="rabbitConnectionFactory" message-converter="jsonMessageConverter"/>
    <rabbit:admin connection-factory="rabbitConnectionFactory"/>
    <bean id="rabbitListenerContainerFactory" class="org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory">
        <property name="connectionFactory" ref="rabbitConnectionFactory"/>
        <property name="messageConverter" ref="jsonMessageConverter"/>
    </bean>
    <rabbit:annotation-driven/>
</#if>
<#if appConfig.clickhouseEnable>
    <!-- ClickHouse：操作日志存储 -->
    <bean id="clickhouseDataSource" class="com.alibaba.druid.pool.DruidDataSource" init-method="init" destroy-method="close">
        <property name="driverClassName" value="ru.yandex.clickhouse.ClickHouseDriver"/>
        <property name="url" value="${props["clickhouse.url"]?xml}"/>
        <property name="username" value="${props["clickhouse.user"]!"default"}"/>
        <property name="password" value="${props["clickhouse.pass"]!""}"/>
        <property name="validationQuery" value="SELECT 1"/>
    </bean>
    <bean id="clickhouseSqlPersister" class="io.maple.framework.core.dao.jdbc.support.clickhouse.ClickhouseSQLPersisterImpl">
        <property name="dataSource" ref="clickhouseDataSource"/>
    </bean>
</#if>
    <import resource="spring/spring-hibernate.xml"/>
<#if appConfig.cacheType == "redis">
    <import resource="spring/spring-data-redis.xml"/>
</#if>
    <import resource="cache/cache-config.xml"/>
    <import resource="spring/spring-shiro.xml"/>
    <import resource="spring/scheduling/scheduler-runtime.xml"/>
    <import resource="customer/spring-customer.xml"/>
</beans>
