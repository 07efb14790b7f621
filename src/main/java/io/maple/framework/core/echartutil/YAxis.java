/*
 * Describes a y axis by a free-form type string and a nested SplitArea. Both are null after the
 * no-argument constructor, and each setter replaces its value wholesale.
 */
package io.maple.framework.core.echartutil;

public class YAxis {
    private String type;
    private SplitArea splitArea;

    public YAxis() {}
    public YAxis(String type, SplitArea splitArea) {
        this.type = type;
        this.splitArea = splitArea;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setSplitArea(SplitArea splitArea) {
        this.splitArea = splitArea;
    }
    public SplitArea getSplitArea() {
        return splitArea;
    }
}
