/*
 * Maps file extensions to enum constants and sorts file names or constants into groups (allowed,
 * picture, video, office, Word, Excel, HTML, PDF, SVG, RTF) with regular expressions. Each String
 * check lower-cases its input and matches it against one pattern. Each enum overload runs its
 * constant's suffix through the matching String check, and each instance method calls the enum
 * overload with this. Jackson reads and writes a constant as its suffix string.
 */
package io.maple.framework.core.utils;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.regex.Pattern;

import org.springframework.lang.Nullable;

public enum FileTypes {
    /**
     * Each suffix keeps its leading dot, so a pattern sees ".mp4", which the optional prefix group
     * matches with an empty name part.
     */
    rm(".rm"),
    rmvb(".rmvb"),
    mpeg(".mpeg"),
    mp3(".mp3"),
    mp4(".mp4"),
    mp5(".mp5"),
    avi(".avi"),
    flv(".flv"),
    wav(".wav"),
    wmv(".wmv"),
    wma(".wma"),

    tif(".tif"),
    tiff(".tiff"),
    gif(".gif"),
    jpg(".jpg"),
    jpeg(".jpeg"),
    png(".png"),
    bmp(".bmp"),
    doc(".doc"),
    docx(".docx"),
    rtf(".rtf"),
    xls(".xls"),
    xlsx(".xlsx"),
    ppt(".ppt"),
    pptx(".pptx"),
    pdf(".pdf"),
    wps(".wps"),
    zip(".zip"),
    txt(".txt"),
    htm(".htm"),
    html(".html"),
    svg(".svg"),
    /**
     * Jackson reads an unrecognised value as unknown only when the mapper enables
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; otherwise such a value fails to deserialize.
     */
    @JsonEnumDefaultValue
    unknown(""),
    ;

    /**
     * The optional "(.*\.)?" prefix lets a bare extension ("png"), a suffix (".png") or a full
     * name ("a/b.png") match.
     */
    public static final Pattern ALL_FILE_TYPE = Pattern.compile("^(.*\\.)?(rm|rmvb|mpeg|mp4|mp5|avi|flv|wav|wmv|gif|jpg|jpeg|png|bmp|tif|tiff|doc|docx|wps|xls|xlsx|htm|html|pdf|rtf)$");
    public static final Pattern PICTURE_TYPE = Pattern.compile("^(.*\\.)?(gif|jpg|jpeg|png|bmp|tif|tiff)$");
    /**
     * wav is in the video group here, while mp3 and wma match no group pattern.
     */
    public static final Pattern VIDEO_TYPE = Pattern.compile("^(.*\\.)?(rm|rmvb|mpeg|mp4|mp5|avi|flv|wav|wmv)$");
    /**
     * Groups overlap: doc, docx and wps match both OFFICE_TYPE and WORD_TYPE, xls and xlsx both
     * OFFICE_TYPE and EXCEL_TYPE, and rtf both OFFICE_TYPE and RTF_TYPE; ppt and pptx match none.
     */
    public static final Pattern OFFICE_TYPE = Pattern.compile("^(.*\\.)?(doc|docx|wps|xls|xlsx|rtf)$");
    public static final Pattern WORD_TYPE = Pattern.compile("^(.*\\.)?(doc|docx|wps)$");
    public static final Pattern EXCEL_TYPE = Pattern.compile("^(.*\\.)?(xls|xlsx)$");
    public static final Pattern HTML_TYPE = Pattern.compile("^(.*\\.)?(htm|html)$");
    public static final Pattern PDF_TYPE = Pattern.compile("^(.*\\.)?(pdf)$");
    public static final Pattern SVG_TYPE = Pattern.compile("^(.*\\.)?(svg)$");
    public static final Pattern RTF_TYPE = Pattern.compile("^(.*\\.)?(rtf)$");



    /**
     * Not every constant is allowed: mp3, wma, ppt, pptx, zip, txt and svg are absent from
     * ALL_FILE_TYPE, so allow() returns false for them.
     */
    public static boolean allowFileType(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && allowFileType(fileTypes.getSuffix());
    }

    /**
     * hasText rejects null, empty and whitespace-only names before matching. "Report.DOCX" is
     * lower-cased to "report.docx"; the prefix group takes "report." and "docx" completes the
     * match, so the result is true.
     */
    public static boolean allowFileType(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && ALL_FILE_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isPicture(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isPicture(fileTypes.getSuffix());
    }

    public static boolean isPicture(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) &&  PICTURE_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isVideo(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isVideo(fileTypes.getSuffix());
    }

    public static boolean isVideo(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && VIDEO_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isOffice(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isOffice(fileTypes.getSuffix());
    }

    public static boolean isOffice(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && OFFICE_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isWord(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isWord(fileTypes.getSuffix());
    }

    public static boolean isWord(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && WORD_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isExcel(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isExcel(fileTypes.getSuffix());
    }

    public static boolean isExcel(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && EXCEL_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isHTML(@Nullable FileTypes fileTypes){
        return null!=fileTypes  && isHTML(fileTypes.getSuffix());
    }

    public static boolean isHTML(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && HTML_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isPDF(@Nullable FileTypes fileTypes){
        return null!=fileTypes && isPDF(fileTypes.getSuffix());
    }

    public static boolean isSVG(@Nullable FileTypes fileTypes){
        return null!=fileTypes && isSVG(fileTypes.getSuffix());
    }

    public static boolean isRTF(@Nullable FileTypes fileTypes){
        return null!=fileTypes && isRTF(fileTypes.getSuffix());
    }

    public static boolean isPDF(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && PDF_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isSVG(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && SVG_TYPE.matcher(filename.toLowerCase()).matches();
    }

    public static boolean isRTF(@Nullable String filename){
        return org.springframework.util.StringUtils.hasText(filename) && RTF_TYPE.matcher(filename.toLowerCase()).matches();
    }

    /**
     * Compares suffixes ignoring case instead of comparing identity; returns false when either
     * argument is null, including when both are.
     */
    public static boolean equals(@Nullable FileTypes t1,@Nullable FileTypes t2){
        return null!=t1 && null!=t2 && t1.getSuffix().equalsIgnoreCase(t2.getSuffix());
    }

    public boolean allow(){
        return allowFileType(this);
    }
    public boolean isPicture(){
        return isPicture(this);
    }
    public boolean isVideo(){
        return isVideo(this);
    }
    public boolean isOffice(){
        return isOffice(this);
    }
    public boolean isWord(){
        return isWord(this);
    }
    public boolean isExcel(){
        return isExcel(this);
    }
    public boolean isHTML(){
        return isHTML(this);
    }
    public boolean isPDF(){
        return isPDF(this);
    }
    public boolean isSVG(){
        return isSVG(this);
    }

    /**
     * Same rule as the static equals, except that this side can never be null.
     */
    public boolean equalTo(@Nullable FileTypes target){
        return null!=target && this.suffix.equalsIgnoreCase(target.suffix);
    }

    /**
     * Returns the suffix with its dot, so string concatenation gives ".png" rather than the
     * constant name png.
     */
    @Override
    public String toString() {
        return suffix;
    }

    /**
     * Jackson writes each constant as this suffix, for example ".pdf", and matches incoming
     * strings against it when reading.
     */
    @JsonValue
    private final String suffix;

    FileTypes(String suffix) {
        this.suffix =suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
