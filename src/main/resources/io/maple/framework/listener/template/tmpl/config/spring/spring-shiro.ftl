<?xml version="1.0" encoding="UTF-8"?>
<!-- Shiro 权限集成配置（启动时由模板生成） -->
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd">

    <!-- 与 StringUtils.encryptString 一致：SHA-256，十六进制 -->
    <bean id="credentialsMatcher" class="org.apache.shiro.authc.credential.HashedCredentialsMatcher">
        <property name="hashAlgorithmName" value="SHA-256"/>
        <property name="hashIterations" value="1"/>
        <property name="storedCredentialsHexEncoded" value="true"/>
    </bean>

    <bean id="securityManager" class="org.apache.shiro.web.mgt.DefaultWebSecurityManager">
        <property name="realm" ref="sampleRealm"/>
        <property name="cacheManager" ref="shiroCacheManager"/>
    </bean>

    <bean class="org.springframework.beans.factory.config.MethodInvokingFactoryBean">
        <property name="targetObject" ref="sampleRealm"/>
        <property name="targetMethod" value="setCredentialsMatcher"/>
        <property name="arguments" ref="credentialsMatcher"/>
    </bean>

    <bean id="ajaxAccessFilter" class="io.maple.framework.core.shiro.filters.AjaxAccessFilter"/>

    <bean id="shiroFilter" class="org.apache.shiro.spring.web.ShiroFilterFactoryBean">
        <property name="securityManager" ref="securityManager"/>
        <property name="loginUrl" value="${appConfig.toLoginViewUri}"/>
        <property name="filters">
            <map>
                <entry key="user" value-ref="ajaxAccessFilter"/>
            </map>
        </property>
        <property name="filterChainDefinitions">
            <value>
                /login/toLoginView = anon
                /login/doLogin = anon
                /login/defaultKaptcha = anon
                /login/toExitSys = anon
                /sys/probe/** = anon
                /oauth/** = anon
                /druid/** = anon
                /httpInvoker/** = anon
                /resources/** = anon
                /upload/** = anon
                /favicon.ico = anon
                /** = user
            </value>
        </property>
    </bean>

    <bean id="lifecycleBeanPostProcessor" class="org.apache.shiro.spring.LifecycleBeanPostProcessor"/>
</beans>
