/*
 * Adds to Hutool's SpringUtil a lookup of the class behind a Spring AOP proxy, unwrapping nested
 * proxies and falling back to the object's own class.
 */
package io.maple.framework.core.utils;

import org.springframework.aop.framework.AopProxyUtils;

public class SpringUtil extends cn.hutool.extra.spring.SpringUtil {
    /**
     * 获取目标代理类的原始类型
     * @param proxyObject 被cglib代理的原始对象
     */
    public static Class<?> getOriginalClass(Object proxyObject) {
        Class<?> targetClass = AopProxyUtils.ultimateTargetClass(proxyObject);
        if(targetClass!=null){
            return targetClass;
        }else{
            return proxyObject.getClass();
        }
    }
}
