/*
 * Takes the lowercase suffix from the last dot on, so "a.tar.GZ" gives ".gz" and "README" gives
 * "".
 */
package io.maple.framework.core.ueditor.define;

/**
 * 文件类型
 *
 */
public class FileType {

    /**
     * 取文件名的后缀（含点，小写），如"a.PNG"得到".png"；没有后缀时返回""
     */
    public static String getSuffixByFilename(String filename) {
        int index = filename.lastIndexOf('.');
        return index < 0 ? "" : filename.substring(index).toLowerCase();
    }
}
