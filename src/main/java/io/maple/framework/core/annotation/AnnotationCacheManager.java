package io.maple.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 使用此注解的类需要从AppCacheManager接口派生
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
public @interface AnnotationCacheManager {
}
