<?xml version="1.0" encoding="UTF-8"?>
<!-- 框架主配置文件（启动时由模板生成，请勿修改） -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xmlns:context="http://www.springframework.org/schema/context"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd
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

    <import resource="spring/spring-hibernate.xml"/>
<#if appConfig.cacheType == "redis">
    <import resource="spring/spring-data-redis.xml"/>
</#if>
    <import resource="cache/cache-config.xml"/>
    <import resource="spring/spring-shiro.xml"/>
    <import resource="spring/scheduling/scheduler-runtime.xml"/>
    <import resource="customer/spring-customer.xml"/>
</beans>
