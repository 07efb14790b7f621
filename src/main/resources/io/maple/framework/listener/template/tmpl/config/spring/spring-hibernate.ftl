<?xml version="1.0" encoding="UTF-8"?>
<!-- 数据源、Hibernate 与事务配置（启动时由模板生成） -->
<#assign props = appConfig.props>
<beans xmlns="http://www.springframework.org/schema/beans"
       xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
       xmlns:aop="http://www.springframework.org/schema/aop"
       xmlns:tx="http://www.springframework.org/schema/tx"
       xsi:schemaLocation="http://www.springframework.org/schema/beans http://www.springframework.org/schema/beans/spring-beans.xsd
       http://www.springframework.org/schema/aop http://www.springframework.org/schema/aop/spring-aop.xsd
       http://www.springframework.org/schema/tx http://www.springframework.org/schema/tx/spring-tx.xsd">

    <bean id="dataSource" class="io.maple.framework.core.dao.datasource.DruidDataSourceEx" init-method="init" destroy-method="close">
        <property name="url" value="${props["jdbc.url"]?xml}"/>
        <property name="username" value="${props["jdbc.user"]?xml}"/>
        <property name="password" value="${(props["jdbc.pass"]!"")?xml}"/>
        <property name="initialSize" value="1"/>
        <property name="maxActive" value="${props["jdbc.max.active"]!"20"}"/>
        <property name="validationQuery" value="SELECT 1"/>
        <property name="testWhileIdle" value="true"/>
        <property name="filters" value="stat"/>
    </bean>

    <bean id="sessionFactory" class="org.springframework.orm.hibernate5.LocalSessionFactoryBean">
        <property name="dataSource" ref="dataSource"/>
        <property name="packagesToScan">
            <list>
                <value>io.maple.framework.system.entity</value>
                <value>${appConfig.appRootPackage}</value>
            </list>
        </property>
        <property name="hibernateProperties">
            <props>
                <prop key="hibernate.dialect">io.maple.framework.core.dao.hibernate.support.MySQLDialectEx</prop>
                <prop key="hibernate.show_sql">false</prop>
                <prop key="hibernate.jdbc.batch_size">50</prop>
            </props>
        </property>
    </bean>

    <bean id="transactionManager" class="org.springframework.orm.hibernate5.HibernateTransactionManager">
        <property name="sessionFactory" ref="sessionFactory"/>
    </bean>

    <tx:advice id="txAdvice" transaction-manager="transactionManager">
        <tx:attributes>
<#list appConfig.extraTransactionMethodPrefix! as prefix>
            <tx:method name="${prefix}*" propagation="REQUIRED" rollback-for="java.lang.Exception"/>
</#list>
            <tx:method name="*" propagation="REQUIRED" rollback-for="java.lang.Exception"/>
        </tx:attributes>
    </tx:advice>

    <aop:config proxy-target-class="true">
        <aop:pointcut id="servicePointcut" expression="execution(* io.maple.framework..service..*.*(..)) or execution(* ${appConfig.appRootPackage}..service..*.*(..))<#list appConfig.extraTranscationPackage! as p> or execution(* ${p}..*.*(..))</#list>"/>
        <aop:advisor advice-ref="txAdvice" pointcut-ref="servicePointcut"/>
    </aop:config>

    <bean id="entityPersister" class="io.maple.framework.core.dao.hibernate.EntityPersisterImpl">
        <property name="sessionFactory" ref="sessionFactory"/>
    </bean>

    <bean id="sqlPersister" class="io.maple.framework.core.dao.jdbc.support.SQLPersisterImpl">
        <property name="dataSource" ref="dataSource"/>
    </bean>
</beans>
