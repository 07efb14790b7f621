package io.maple.framework.core.echartutil;

/**
 * Declares no fields, so an instance carries no options.
 */
public class SeriesData {
    // ECharts 系列数据项选项
}
