/*
 * Wraps one shared FreeMarker Configuration to render classpath templates into a file, to standard
 * output or to a string. getInstance must be called first: it creates the configuration with UTF-8
 * encodings and a single class loader rooted at TemplateConstant.TEMPLATE_DEFAULT_PATH, and
 * addTemplateLoader then appends further loaders to that chain. Each render method fetches its
 * template through getTemplate, which turns load failures into IllegalStateException, and then
 * processes it against the MapEx parameters.
 */
package io.maple.framework.listener.template;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import io.maple.framework.core.data.MapEx;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Freemarker模板处理工具.
 */
public class FreemarkerHelper {

    /**
     * 单例实例.
     */
    private static FreemarkerHelper instance;

    private FreemarkerHelper() {
    }

    /**
     * Freemarker配置.
     */
    private static Configuration configuration;

    /**
     * 得到一个实例
     * @return
     */
    public static FreemarkerHelper getInstance() {
        // The configuration is built only on the first call, so both static fields are set
        // together here and later calls reuse them.
        if (instance == null) {
            instance = new FreemarkerHelper();
            configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
            configuration.setDefaultEncoding("UTF-8");
            configuration.setOutputEncoding("UTF-8");
            // The "#" pattern prints numbers without grouping separators, e.g. 1234567 renders as
            // "1234567" rather than "1,234,567".
            configuration.setNumberFormat("#");
            configuration.setEncoding(Locale.SIMPLIFIED_CHINESE, "UTF-8");


            TemplateLoader freemarkerHelperTemplateLoader = new ClassTemplateLoader(FreemarkerHelper.class, TemplateConstant.TEMPLATE_DEFAULT_PATH);

            MultiTemplateLoader loaders = new MultiTemplateLoader(new TemplateLoader[]{freemarkerHelperTemplateLoader});
            configuration.setTemplateLoader(loaders);
        }
        return instance;
    }

    public void addTemplateLoader(TemplateLoader templateLoader) {
        // The cast holds because getInstance installs a MultiTemplateLoader and this method
        // replaces it only with another one; calling this before getInstance finds configuration
        // still null.
        MultiTemplateLoader loaders = (MultiTemplateLoader) configuration
                .getTemplateLoader();
        int loaderCount = loaders.getTemplateLoaderCount();
        TemplateLoader[] tplLoaders = new TemplateLoader[loaderCount + 1];
        for (int i = 0; i < loaderCount; i++) {
            tplLoaders[i] = loaders.getTemplateLoader(i);
        }
        // The new loader goes last, and MultiTemplateLoader searches its loaders in order, so a
        // name that an earlier loader, such as the default classpath one, already finds is not
        // overridden.
        tplLoaders[loaderCount] = templateLoader;
        configuration.setTemplateLoader(new MultiTemplateLoader(tplLoaders));
    }

    /**
     * 返回一个模板变量
     * @param template
     * @return
     */
    private Template getTemplate(String template) {
        try {
            Template tmpl = configuration.getTemplate(template);
            tmpl.setEncoding("UTF-8");
            return tmpl;
        } catch (IOException e) {
            // 模板不存在或有语法错误时抛出，调用方不会拿到空模板
            throw new IllegalStateException("模板加载失败：" + template, e);
        }
    }

    /**
     * 给定一个模板生成一个文件
     * @param template
     * @param templateParams
     * @param filePath
     */
    public void templateToFile(String template, MapEx templateParams, String filePath) {
        Template tmpl = getTemplate(template);
        Writer out = null;
        try {
            // Folders are created before the stream is opened, since FileOutputStream fails when
            // the parent directory is missing; an existing file is overwritten.
            createFolders(filePath);
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8")); //写入指定文件
            tmpl.process(templateParams, out);
        } catch (TemplateException | IOException e) {
            throw new IllegalStateException("模板生成文件失败：" + filePath, e);
        } finally {
            EntityGeneraterUtil.close(out);
        }
    }

    /**
     * 创建文件所在的文件夹
     * @param filePath
     */
    private void createFolders(String filePath) {
        // filePath must contain File.separator, because the folder is everything before the last
        // one, e.g. "/out/model/User.java" on Unix gives "/out/model"; with no separator
        // lastIndexOf returns -1 and substring throws.
        String folderPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 往控制台输出信息
     * @param template
     * @param templateParams
     */
    public void templateToConsole(String template, MapEx templateParams) {
        Template tmpl = getTemplate(template);
        PrintWriter pw = null;
        try {
            pw = new PrintWriter(System.out);
            // Unlike the file and string variants, failures here are only printed and not thrown,
            // so the caller cannot tell whether rendering succeeded.
            tmpl.process(templateParams, pw);
        } catch (TemplateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 只刷新不关闭，关闭会连同System.out一起关闭
            if (pw != null) {
                pw.flush();
            }
        }
    }

    /**
     * 将模板处理结果输出为字符串
     * @param template
     * @param templateParams
     * @return
     */
    public String templateToString(String template, MapEx templateParams) {
        Template tmpl = getTemplate(template);
        StringWriter writer = null;
        // Processing errors are thrown, so callers never get a partial or null result.
        String result = null;
        try {
            writer = new StringWriter();
            tmpl.process(templateParams, writer);
            result = writer.toString();
        } catch (TemplateException | IOException e) {
            throw new IllegalStateException("模板处理失败：" + template, e);
        } finally {
            EntityGeneraterUtil.close(writer);
        }

        return result;
    }

}
