/*
 * Holds two flags, show and readOnly, for a chart data-view option. Both are set through the
 * constructor or the setters and default to false with the no-argument constructor.
 */
package io.maple.framework.core.echartutil;

public class DataView {
    private boolean show;
    private boolean readOnly;


    public DataView() {}
    public DataView(boolean show, boolean readOnly) {
        this.show = show;
        this.readOnly = readOnly;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    public boolean getShow() {
        return show;
    }
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
    public boolean getReadOnly() {
        return readOnly;
    }
}
