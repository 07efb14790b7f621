/*
 * Helpers for the entity generator: preparing and clearing directories, writing a string to a
 * file, checking that files exist, closing streams quietly, mapping database column types to Java
 * type names, and naming temporary files. writeStringToFile and FreemarkerHelper both do their
 * stream cleanup through close, so a failure while closing is logged and does not replace the
 * result of the write. The two type converters share one scheme: they search a comma-joined list
 * of type names with indexOf, the first list that matches picks the Java type, and anything else
 * defaults to "String".
 */
package io.maple.framework.listener.template;

import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.Utils;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * 工具类.
 */
public class EntityGeneraterUtil {

    /**
     * 数据库数字型.
     */
    private static final String NUMBER_TYPE_IN_DB = "NUMBER";

    /**
     * 数据库长整型.
     */
    private static final String LONG_TYPE_IN_DB = "LONG";

    /**
     * 数据库日期型.
     */
    private static final String DATE_TYPE_IN_DB = "DATE,TIMESTAMP";

    /**
     * MySQL数字类型.
     */
    private static final String MYSQL_NUMBER_TYPE_IN_DB = "float,double,decimal";

    /**
     *MySQL长整型.
     */
    private static final String MYSQL_LONG_TYPE_IN_DB = "tinyint,smallint,mediumint,int,bigint";

    /**
     * MySQL日期型.
     */
    private static final String MYSQL_DATE_TYPE_IN_DB = "date,time,datetime,timestamp,year";

    /**
     * 清空指定的文件夹.
     * @param directory 文件夹
     */
    public static void clearDirectory(String directory) {
        File file = new File(directory);
        // Nothing happens when the path is missing or is a file; only direct children are deleted,
        // and File.delete leaves any non-empty subdirectory in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File tempFile : files) {
                tempFile.delete();
            }
        }
    }

    /**
     * 创建文件夹, 已存在则清空其中的文件.
     * @param directory 文件夹
     */
    public static void handleDirectory(String directory) {
        File file = new File(directory);

        // A missing folder is created along with any absent parents; an existing one is emptied
        // the same way clearDirectory does it.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            File[] files = file.listFiles();
            for (File tempFile : files) {
                tempFile.delete();
            }
        }
    }

    /**
     * 写入文件, 返回写入的文件名.
     * @param filePath    文件路径
     * @param txt         String
     * @return String
     */
    public static String writeStringToFile(String filePath, String txt) {
        File file = new File(filePath);
        BufferedWriter bw = null;
        FileWriter fw = null;

        try {

            File fileFolder = file.getParentFile();
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            // FileWriter truncates an existing file, so the text replaces any previous content
            // rather than being appended.
            fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            bw.write(txt);
            // 在try中刷新，写入失败时抛出而不是在关闭时被吞掉
            bw.flush();

        } catch (IOException e) {
            e.printStackTrace();
            throw new BizException("写入文件发现异常。");
        } finally {
            close(bw, fw);
        }

        // Only the bare name is returned, e.g. "/out/User.java" yields "User.java"; callers that
        // need the full path must keep filePath.
        return file.getName();
    }

    /**
     * 验证文件是否存在.
     * @param filePath 文件路径
     * @return boolean
     */
    public static boolean validateFileExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 验证文件是否存在.
     * @param filePaths 文件路径集合
     * @return boolean
     */
    public static boolean validateFilesExist(List<String> filePaths) {
        // Despite the plural name this is an any-match: it returns true as soon as one path
        // exists, and false when none do or the list is empty.
        boolean result = false;

        for (String filePath : filePaths) {
            if (validateFileExist(filePath)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * 关闭资源.
     * @param closeables Closeable
     */
    public static void close(Closeable... closeables) {
        if (closeables.length > 0) {
            for (Closeable closeable : closeables) {
                try {
                    // Null entries are skipped and each close failure is only logged, so later
                    // resources in the array are still closed.
                    if (null != closeable) {
                        closeable.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * MySQL数据转换为Java数据类型.
     * @param type 数据类型
     * @param dataScale 小数位数
     * @return String
     */
    public static String convertMysqlTypeToJavaType(String type, long dataScale) {
        String result = "String";
        // indexOf on the comma-joined list is a case-sensitive substring test, so only lower-case
        // MySQL names match; e.g. "decimal" with scale 2 gives "Double", "decimal" with scale 0
        // gives "Long", "bigint" gives "Long", and "varchar" falls through to "String".
        if (MYSQL_NUMBER_TYPE_IN_DB.indexOf(type) > -1) {
            if (dataScale > 0) {
                result = "Double";
            } else {
                result = "Long";
            }
        } else if (MYSQL_LONG_TYPE_IN_DB.indexOf(type) > -1) {
            result = "Long";
        } else if (MYSQL_DATE_TYPE_IN_DB.indexOf(type) > -1) {
            result = "Date";
        }

        return result;
    }


    /**
     * Oracle数据类型转换为Java数据类型.
     * @param type 数据库类型
     * @param dataScale 小数位数
     * @return String
     */
    public static String convertDbTypeToJavaType(String type, long dataScale) {
        String result = "String";
        // Same scheme with upper-case Oracle names: "NUMBER" with scale 2 gives "Double" and with
        // scale 0 gives "Long", "TIMESTAMP" gives "Date", and "VARCHAR2" stays "String".
        if (NUMBER_TYPE_IN_DB.indexOf(type) > -1) {
            if (dataScale > 0) {
                result = "Double";
            } else {
                result = "Long";
            }
        } else if (LONG_TYPE_IN_DB.indexOf(type) > -1) {
            result = "Long";
        } else if (DATE_TYPE_IN_DB.indexOf(type) > -1) {
            result = "Date";
        }

        return result;
    }

    /**
     * 产生临时文件的名称.
     * @param fileType 文件的类型
     * @return String 文件名称
     */
    public static String generateTempFileName(String fileType) {

        // The name is "TMP", then the millisecond value of Utils.now(), a dot and the type; e.g.
        // fileType "java" gives "TMP", the digits, then ".java".
        return  "TMP" + Utils.now().getTime() + "." + fileType;
    }


}
