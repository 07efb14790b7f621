/*
 * Runtime-retained method annotation holding three optional strings: log type, detail and related
 * domain name, each defaulting to the empty string.
 */
package io.maple.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
    /**
     * 日志类型
     */
    String logType() default "";

    /**
     * 日志详细
     */
    String logDetail() default "";

    /**
     * 相关联的模块或功能名称，如系统管理，设置上传签名等
     */
    String domainName() default "";
}
