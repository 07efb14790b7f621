/*
 * Runtime-retained marker for types, carrying an int value that defaults to 1000; CacheManagers is
 * one class that carries it.
 */
package io.maple.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注解的类需要从Initializer接口派生，实现一些初始化操作
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Initialization {
    int value() default 1000;
}
