/*
 * Carries one show flag for a save-as-image option, false until the constructor or setter sets it.
 */
package io.maple.framework.core.echartutil;

public class SaveAsImage {
    private boolean show;

    public SaveAsImage() {}
    public SaveAsImage(boolean show) {
        this.show = show;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    public boolean getShow() {
        return show;
    }
}
