/*
 * Carries one show flag for an axis split-area option; YAxis holds an instance of it.
 */
package io.maple.framework.core.echartutil;

public class SplitArea {
    private boolean show;

    public SplitArea() {}
    public SplitArea(boolean show) {
        this.show = show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    public boolean getShow() {
        return show;
    }
}
