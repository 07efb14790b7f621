/*
 * Base for the resource managers. It keeps the servlet context and the app config, and a static
 * set of file names that decides the overwrite flag for items built with isCoverFile.
 */
package io.maple.framework.listener;

import io.maple.framework.config.AppConfig;

import java.util.Set;

import javax.servlet.ServletContext;

public abstract class ResourceManager {
    /**上下文对象*/
    protected ServletContext context;

    /**应用程序配置*/
    protected AppConfig config;

    /**用于设置不覆盖的文件名称清单*/
    private static Set<String> NON_COVER_FILES_NAME;

    public ResourceManager(ServletContext context, AppConfig config) {
        this.context = context;
        this.config = config;
    }

    /**
     * 初始化不覆盖文件配置
     */
    public static void initNonCoverFilesConfig(AppConfig config) {
        // Replaces the shared set for all subclasses; managers built earlier keep the flags they
        // already computed.
        NON_COVER_FILES_NAME = config.getNonCoverFilesName();
    }

    /**
     * 判断对应的文件是否需要进行覆盖操作
     *
     * @param fileName 文件名称
     * @return 是否需要进行覆盖操作
     */
    public static boolean isCoverFile(String fileName) {
        // The set stays null until initNonCoverFilesConfig runs, or if the config returns null; in
        // both cases every name counts as overwritable.
        if (NON_COVER_FILES_NAME == null) {
            return true;
        }
        return !NON_COVER_FILES_NAME.contains(fileName);
    }
}
