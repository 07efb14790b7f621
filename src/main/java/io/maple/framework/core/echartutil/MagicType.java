/*
 * Chart option bean holding a show flag and an array of type names. The array is stored and
 * returned as the same reference, without copying.
 */
package io.maple.framework.core.echartutil;

public class MagicType {
    private boolean show;
    private String[] type;

    /**
     * 动态类型切换，type如 line、bar、stack、tiled
     */
    public MagicType() {}
    public MagicType(boolean show, String[] type) {
        this.show = show;
        this.type = type;
    }
    public void setShow(boolean show) {
        this.show = show;
    }
    public boolean getShow() {
        return show;
    }
    public void setType(String[] type) {
        this.type = type;
    }
    public String[] getType() {
        return type;
    }
}
