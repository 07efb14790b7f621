package io.maple.framework.listener.template;

import java.io.File;

/**
 * 系统参数.
 */
public abstract class EntityGeneraterConstants {

    /**
     * 分隔符.
     */
    public static final String PATH_SEPARATOR = File.separator;

    /**
     * 项目路径.
     */
    public static final String PROJECT_ROOT_PATH = System.getProperty("user.dir")
            + PATH_SEPARATOR + "src" + PATH_SEPARATOR + "main"
            + PATH_SEPARATOR + "java";

    /**
     * 项目页面路径.
     */
    public static final String PROJECT_WEBAPP_PATH = System.getProperty("user.dir")
            + PATH_SEPARATOR + "src" + PATH_SEPARATOR + "main"
            + PATH_SEPARATOR + "webapp" + PATH_SEPARATOR + "view" + PATH_SEPARATOR + "maple" + PATH_SEPARATOR + "ftl";

    /**
     * 项目基础业务路径.
     */
    public static String PROJECT_BASE_BUSINESS_PATH;

    /**
     * Oracle数据库.
     */
    public static final int DBTYPE_ORACLE = 0;

    /**
     * MySQL数据库.
     */
    public static final int DBTYPE_MYSQL = 1;

    /**
     * 实体类在生成时临时存储的路径.
     */
    public static final String TEMP_GENERATE_JAVA_FILE_LOCATION = "/helper/store";
}
