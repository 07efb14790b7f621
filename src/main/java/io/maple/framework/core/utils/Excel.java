/*
 * Runtime-retained field annotation that describes how a field maps to a spreadsheet column: its
 * title, its width, and integer conversion flags for export and import.
 */
package io.maple.framework.core.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Excel {

    /**
     * 导出到Excel标题名
     */
    String exportName();

    /**
     * 导出到Excel时的列宽
     */
    int exportFieldWidth();

    /**
     * 导出到Excel时转换标识
     */
    int exportConvertSign();


    /**
     * 从Excel导入时转换标识
     */
    int importConvertSign();

}
