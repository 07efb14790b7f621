/*
 * Mutable holder for one template output: the template path, the target folder and name, a replace
 * flag and the MapEx of template parameters. Instances come only from the static create method
 * because the constructor is private, but the setters can still change any field afterwards.
 */
package io.maple.framework.listener;

import io.maple.framework.core.data.MapEx;

public class TemplateResourceItem {
    /**模板文件路径*/
    private String templateFilePath;

    /**目标文件夹*/
    private String targetFolder;

    /**目标文件名称*/
    private String targetFileName;

    /**是否替换已存在的文件*/
    private boolean replaceExists;

    /**模板参数*/
    private MapEx templateParams;

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public String getTargetFileName() {
        return targetFileName;
    }

    public void setTargetFileName(String targetFileName) {
        this.targetFileName = targetFileName;
    }

    public boolean isReplaceExists() {
        return replaceExists;
    }

    public void setReplaceExists(boolean replaceExists) {
        this.replaceExists = replaceExists;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public MapEx getTemplateParams() {
        return templateParams;
    }

    public void setTemplateParams(MapEx templateParams) {
        this.templateParams = templateParams;
    }

    /**
     * Keeps the MapEx by reference, so an item sees later changes made through the same map
     * object. This happens in TemplateResourceManager, where one map is shared by every item.
     */
    private TemplateResourceItem(String templateFilePath, String targetFolder,
                                 String targetFileName, boolean replaceExists,
                                 MapEx templateParams) {
        this.templateFilePath = templateFilePath;
        this.targetFolder = targetFolder;
        this.targetFileName = targetFileName;
        this.replaceExists = replaceExists;
        this.templateParams = templateParams;
    }

    /**
     * 创建模板资源项
     */
    public static TemplateResourceItem create(String templateFilePath, String targetFolder,
                                              String targetFileName, boolean replaceExists,
                                              MapEx templateParams) {
        return new TemplateResourceItem(templateFilePath, targetFolder,
                targetFileName, replaceExists, templateParams);
    }
}
