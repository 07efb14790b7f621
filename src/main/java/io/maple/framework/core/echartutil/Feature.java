/*
 * Groups five chart tool settings (mark, data view, magic type, restore and save-as-image) into
 * one bean with a getter and setter for each field. The full constructor assigns all five at once,
 * and the no-argument constructor leaves every field null until a setter fills it. References are
 * stored as given, so later changes to a passed-in object show through this bean.
 */
package io.maple.framework.core.echartutil;

public class Feature {
    private Mark mark;
    private DataView dataView;
    private MagicType magicType;
    private Restore restore;
    private SaveAsImage saveAsImage;

    public Feature() {}
    public Feature(Mark mark, DataView dataView, MagicType magicType, Restore restore, SaveAsImage saveAsImage) {
        this.mark = mark;
        this.dataView = dataView;
        this.magicType = magicType;
        this.restore = restore;
        this.saveAsImage = saveAsImage;
    }
    public void setMark(Mark mark) {
        this.mark = mark;
    }
    public Mark getMark() {
        return mark;
    }
    public void setDataView(DataView dataView) {
        this.dataView = dataView;
    }
    public DataView getDataView() {
        return dataView;
    }
    public void setMagicType(MagicType magicType) {
        this.magicType = magicType;
    }
    public MagicType getMagicType() {
        return magicType;
    }
    public void setRestore(Restore restore) {
        this.restore = restore;
    }
    public Restore getRestore() {
        return restore;
    }
    public void setSaveAsImage(SaveAsImage saveAsImage) {
        this.saveAsImage = saveAsImage;
    }
    public SaveAsImage getSaveAsImage() {
        return saveAsImage;
    }
}
