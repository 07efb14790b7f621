/*
 * Builds an ordered list of FrameworkResourceItem entries. Each entry pairs a source path under
 * the framework's classpath web folder (or /config/config.json) with a target folder, a target
 * file name and an overwrite flag. The constructor fills the list once per instance, and
 * getInstance returns a new instance on every call, so each call rebuilds the list. Most overwrite
 * flags come from ResourceManager.isCoverFile, which reads a static set, so
 * ResourceManager.initNonCoverFilesConfig must run before getInstance or all of those flags are
 * true. Some entries hard-code false or true and ignore that set.
 */
package io.maple.framework.listener;

import com.google.common.collect.Lists;

import io.maple.framework.config.AppConfig;

import java.util.List;

import javax.servlet.ServletContext;

/**
 * 读取框架自带的资源，生成到对应的路径下
 */
public class FrameworkResourceManager extends ResourceManager {

    /**
     * Root prefix of every source path except the UEditor config. For example, the master file
     * default.ftl resolves to /io/maple/framework/core/web/master/default.ftl.
     */
    private static final String FRAMEWORK_RESOURCE_PATH = "/io/maple/framework/core/web";

    /**
     * Master templates that go to /WEB-INF/view/ftl/master with an overwrite flag from
     * isCoverFile. The customer head part and biz-global files go to the same folder but are added
     * separately because their flag is fixed to false.
     */
    private static final String[] TEMPLATE_MASTER_FILE_NAMES = {
            "common-head-part.ftl",
            "default.ftl",
            "dialog.ftl"};

    /**
     * Script names under /javascript/kit/ of the source root, each targeted at
     * /resources/framework/kit under the same name. A name added here is included automatically,
     * since the constructor loops over this array.
     */
    private static final String[] KIT_JS_FILE_NAMES = {
            "kit.combobox.js",
            "kit.combotree.js",
            "kit.core.js",
            "kit.datagrid.js",
            "kit.form.js",
            "kit.page.js",
            "kit.radiobox.js",
            "kit.startup.js",
            "kit.ueditor.js",
            "kit.util.js",
            "kit.webupload.js",
            "kit.ztree.js",
            "kit.treectrl.js",
            "kit.checkbox.js",
            "kit.sse.js"
    };

    /**
     * 格式为 List [框架资源文件，目标文件夹，目标文件名称，是否覆盖已存在文件]
     */
    private final List<FrameworkResourceItem> FRAMEWORK_RESOURCE_ITEMS = Lists.newArrayList();

    /**
     * Builds a new instance instead of reusing one, so the flags reflect the non-cover set as it
     * stands at the moment of the call.
     */
    public static FrameworkResourceManager getInstance(ServletContext context, AppConfig config) {
        return new FrameworkResourceManager(context, config);
    }

    /**
     * Every entry is appended in program order, and the list keeps that order; the same source may
     * appear more than once with different targets.
     */
    private FrameworkResourceManager(ServletContext context, AppConfig config) {
        super(context, config);

        /**1、处理master相关的文件*/
        for (String masterFileName : TEMPLATE_MASTER_FILE_NAMES) {
            // Source and target share one file name and only the folders differ. The flag is true
            // unless the name is in the configured non-cover set.
            FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                            + "/master/"
                            + masterFileName,
                      "/WEB-INF/view/ftl/master", masterFileName,
                      ResourceManager.isCoverFile(masterFileName)
            ));
        }

        // The flag is hard-coded to false, so this customer-editable head part is never marked for
        // overwrite, even when the non-cover set is absent or empty.
        String customerCommonHeadPartFileName = "customer-common-head-part.ftl";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/master/"
                        + customerCommonHeadPartFileName,
                "/WEB-INF/view/ftl/master",
                customerCommonHeadPartFileName, false
        ));

        // Also fixed to false, outside the control of the non-cover set.
        String bizGlobalFileName = "biz-global.ftl";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/master/"
                        + bizGlobalFileName,
                  "/WEB-INF/view/ftl/master",
                  bizGlobalFileName, false
        ));

        /**2、处理system相关的文件*/
        String loginFileName = "login.ftl";
        // The login view's flag is fixed to false, so putting login.ftl in the non-cover set
        // changes nothing. It targets the system view folder, not master.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/system/"
                        + loginFileName,
                  "/WEB-INF/view/ftl/system", loginFileName, false
        ));

        /**3、处理nice-validator相关的文件*/
        String validateConfigJsName = "jquery.validate.config.js";
        // The base validator config and the customer validator config land in the same local
        // folder; only the base config follows isCoverFile.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/jquery/dist/"
                        + validateConfigJsName,
                  "/resources/other/plugin/niceValidator/local", validateConfigJsName,
                  ResourceManager.isCoverFile(validateConfigJsName)
        ));

        String customerValidateConfigJsName = "customer.validator.config.js";
        // Customer counterpart of the validator config, with its flag fixed to false.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/jquery/dist/"
                        + customerValidateConfigJsName,
                  "/resources/other/plugin/niceValidator/local", customerValidateConfigJsName,
                  false
        ));

        String validateConfigCssName = "jquery.validator.css";
        // The stylesheet targets the niceValidator folder itself, one level above the local folder
        // used by the two config scripts.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/jquery/dist/"
                        + validateConfigCssName,
                  "/resources/other/plugin/niceValidator", validateConfigCssName,
                  ResourceManager.isCoverFile(validateConfigCssName)
        ));

        /**4、处理jquery.form.min.js*/
        String jqueryFormJsName = "jquery.form.min.js";
        // Shares the /resources/framework/jquery target folder with the first jquery.min.js entry
        // further down.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/jquery/dist/"
                        + jqueryFormJsName,
                "/resources/framework/jquery", jqueryFormJsName,
                ResourceManager.isCoverFile(jqueryFormJsName)
        ));

        /**5、处理zTree相关的文件*/
        String ztreeJsName = "jquery.ztree.all.js";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/jquery/dist/"
                        + ztreeJsName,
                  "/resources/other/plugin/ztree", ztreeJsName,
                  ResourceManager.isCoverFile(ztreeJsName)
        ));

        /**6、处理layui相关的文件*/
        String layuiCssName = "layui.css";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/layui/dist/"
                        + layuiCssName,
                  "/resources/framework/layui/layuiadmin/layui/css",
                  layuiCssName, ResourceManager.isCoverFile(layuiCssName)
        ));

        /**7、处理formSelects相关的文件*/
        String formSelectCssName = "formSelects-v4.css";
        // Both formSelects files share the same source folder and the same target folder.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/layui/dist/"
                        + formSelectCssName,
                  "/resources/framework/layui/plugins/formSelects/dist",
                  formSelectCssName, ResourceManager.isCoverFile(formSelectCssName)
        ));

        String formSelectJsName = "formSelects-v4.min.js";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/layui/dist/"
                        + formSelectJsName,
                  "/resources/framework/layui/plugins/formSelects/dist",
                  formSelectJsName, ResourceManager.isCoverFile(formSelectJsName)
        ));

        /**8、处理webupload相关的文件*/
        String webuploadCssName = "webuploader.css";
        // Source is /plugins/other/dist/, the same folder used for numscroll, underscore and the
        // UEditor script.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/other/dist/"
                        + webuploadCssName,
                  "/resources/other/plugin/webuploader", webuploadCssName,
                  ResourceManager.isCoverFile(webuploadCssName)
        ));

        /**9、处理jquery.numscroll.js*/
        String jqueryNumscrollJsName = "jquery.numscroll.js";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/other/dist/"
                        + jqueryNumscrollJsName,
                "/resources/framework/other", jqueryNumscrollJsName,
                ResourceManager.isCoverFile(jqueryNumscrollJsName)
        ));

        /**10、处理TOTP相关的文件*/
        String androidTotpAppQrcodeImgName = "android-totp-app-qrcode.png";
        // Both TOTP QR code images have their flag fixed to true, so the non-cover set cannot stop
        // them from being overwritten.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                + "/plugins/totp/dist/"
                + androidTotpAppQrcodeImgName,
                "/resources/images", androidTotpAppQrcodeImgName, true
        ));

        String iosTotpAppQrcodeImgName = "ios-totp-app-qrcode.png";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                + "/plugins/totp/dist/"
                + iosTotpAppQrcodeImgName,
                "/resources/images", iosTotpAppQrcodeImgName, true
        ));

        /**处理javascript/kit下的所有文件JavaScript*/
        for (String kitJsName : KIT_JS_FILE_NAMES) {
            // For example, kit.core.js resolves to
            // /io/maple/framework/core/web/javascript/kit/kit.core.js and targets
            // /resources/framework/kit with the same name.
            FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                            + "/javascript/kit/"
                            + kitJsName,
                      "/resources/framework/kit",
                      kitJsName, ResourceManager.isCoverFile(kitJsName)
            ));
        }

        // The flag is looked up by the short name config.json, so that is the name to put in the
        // non-cover set to protect this file.
        String ueditorConfigFileName = "config.json";
        // Unlike every other entry, the source path does not start with FRAMEWORK_RESOURCE_PATH,
        // and the target folder ends with a slash.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create("/config/config.json",
                  "/WEB-INF/config/ueditor/", ueditorConfigFileName,
                  ResourceManager.isCoverFile(ueditorConfigFileName)
        ));

        /**把底层用到的javascript资源复制到目标目录中*/
        String underscorejsFileName = "underscore.min.js";
        // underscore.min.js and jquery.numscroll.js share the /resources/framework/other target
        // folder.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/other/dist/"
                        + underscorejsFileName,
                "/resources/framework/other", underscorejsFileName,
                ResourceManager.isCoverFile(underscorejsFileName)
        ));

        String ueditorAllMinJsFileName = "ueditor.all.min.js";
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/plugins/other/dist/"
                        + ueditorAllMinJsFileName,
                "/resources/other/plugin/ueditor", ueditorAllMinJsFileName,
                ResourceManager.isCoverFile(ueditorAllMinJsFileName)
        ));

        String jqueryMinJsFileName = "jquery.min.js";
        // jquery.min.js is added twice with the same source and flag. This first entry targets the
        // framework jquery folder, and the next targets /resources/view/js.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/javascript/framework/jquery/"
                        + jqueryMinJsFileName,
                "/resources/framework/jquery", jqueryMinJsFileName,
                ResourceManager.isCoverFile(jqueryMinJsFileName)
        ));

        /**此处将jquery.min.js另外复制到resources/view/js中*/
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/javascript/framework/jquery/"
                        + jqueryMinJsFileName,
                "/resources/view/js", jqueryMinJsFileName,
                ResourceManager.isCoverFile(jqueryMinJsFileName)
        ));

        String layuiAllMinJsFileName = "layui.all.js";
        // The flag is fixed to true, so this script is marked for overwrite whatever the non-cover
        // set holds.
        FRAMEWORK_RESOURCE_ITEMS.add(FrameworkResourceItem.create(FRAMEWORK_RESOURCE_PATH
                        + "/javascript/layui/"
                        + layuiAllMinJsFileName,
                "/resources/framework/layui/layuiadmin/layui", layuiAllMinJsFileName, true
        ));
    }

    /**
     * Returns the instance's own mutable list, not a copy, so any change a caller makes alters
     * what later calls return.
     */
    public List<FrameworkResourceItem> getFrameworkResourceItems() {
        return FRAMEWORK_RESOURCE_ITEMS;
    }
}
