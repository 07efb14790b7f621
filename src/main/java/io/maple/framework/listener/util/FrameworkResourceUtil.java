/*
 * Writes generated and copied resource files under the servlet context's real paths. One shared
 * instance is created by initialize with a ServletContext and returned afterwards by getInstance,
 * which returns null until initialize has run; later initialize calls keep the first context.
 * Template items are rendered through FreemarkerHelper into target files, while framework items
 * are streamed from the classpath onto disk. In both paths an existing file is kept unless the
 * item allows replacement, and failures are logged rather than thrown.
 */
package io.maple.framework.listener.util;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.FrameworkResourceItem;
import io.maple.framework.listener.TemplateResourceItem;
import io.maple.framework.listener.template.FreemarkerHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.servlet.ServletContext;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 框架资源文件工具类
 *
 */
public class FrameworkResourceUtil {
    private static Logger logger = LoggerFactory.getLogger(FrameworkResourceUtil.class);
    private ServletContext context;
    private static FrameworkResourceUtil instance;

    private FrameworkResourceUtil(ServletContext context) {
        this.context = context;
    }

    public static FrameworkResourceUtil initialize(ServletContext context) {
        if (instance == null) {
            instance = new FrameworkResourceUtil(context);
        }

        return instance;
    }

    public static FrameworkResourceUtil getInstance() {
        return instance;
    }

    /**
     * 根据参数清单生成文件
     *
     * @param templateResourceItems
     */
    public void generateFileByTemplates(List<TemplateResourceItem> templateResourceItems) {
        // A null list means nothing to generate; each item runs on its own, and because
        // generateFileByTemplate catches its errors, one failing item does not stop the rest.
        if (templateResourceItems != null) {
            for (TemplateResourceItem item : templateResourceItems) {
                this.generateFileByTemplate(item);
            }
        }
    }

    /**
     * 根据参数清单生成文件
     *
     * @param item
     */
    public void generateFileByTemplate(TemplateResourceItem item) {
        try {
            // 生成的文件全路径
            String folderPath = context.getRealPath(item.getTargetFolder());
            // getRealPath returns null when the container cannot map the path, and new File(null)
            // then throws; the catch below logs it with the target file name.
            File fileFolder = new File(folderPath);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }

            // For example, folder /srv/app/WEB-INF and name a.xml give /srv/app/WEB-INF/a.xml.
            String filePath = folderPath + "/" + item.getTargetFileName();
            File targetFile = new File(filePath);
            // 初始化生成文件处理
            boolean isFileExists = false;
            if (targetFile != null && targetFile.exists()) {
                isFileExists = true;
            }
            // 模板内容参数
            MapEx params = item.getTemplateParams();
            // 模板文件绝对路径
            String templateFilePath = item.getTemplateFilePath();
            if (!isFileExists) {
                // 生成策略：原文件不存在
                FreemarkerHelper.getInstance().templateToFile(templateFilePath, params, filePath);
            } else {
                // 生成策略：原文件存在
                if (item.isReplaceExists()) {
                    // 允许覆盖
                    FreemarkerHelper.getInstance().templateToFile(templateFilePath, params, filePath);
                }
            }
        } catch (Exception e) {
            // Catching Exception covers path, directory and template errors alike, so callers
            // never see a failure.
            logger.error(item.getTargetFileName() + " --生成失败--", e);
        }
    }

    public void copyResourceFiles(List<FrameworkResourceItem> frameworkResourceItems) {
        if (frameworkResourceItems != null) {
            for (FrameworkResourceItem item : frameworkResourceItems) {
                this.copyResourceFile(item);
            }
        }
    }

    public void copyResourceFile(FrameworkResourceItem item) {
        String targetFolder = item.getResourceTargetPath();

        // The target is resolved before any folder is made, so an existing file with replaceExists
        // false returns without creating directories.
        String targetFile = context.getRealPath(targetFolder + "/" + item.getResourceTargetFileName());
        File generateFile = new File(targetFile);
        if (generateFile.exists() && !item.isReplaceExists()) return;
        File folder = new File(context.getRealPath(targetFolder));
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The source path is resolved relative to this class, and a resource that cannot be found
        // skips the copy without a log entry.
        InputStream is = this.getClass().getResourceAsStream(item.getResourceSourceFile());
        if (is == null) {
            return;
        }
        try {
            FileUtils.copyToFile(is, generateFile);
        } catch (IOException e) {
            logger.error("复制文件失败", e);
        } finally {
            // Runs whether or not the copy succeeded, so the stream is always closed.
            Utils.close(is);
        }
    }
}
