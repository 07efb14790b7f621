/*
 * Serves one editor backend request. It reads the config JSON under rootPath on every call and
 * returns it raw for action "config"; otherwise it matches the action against the configured
 * action names. Upload actions build a settings map and call BinaryUploader.save, and list actions
 * build one for FileManager.listFile with the requested start offset. Unmatched actions and an
 * unreadable config file both answer with a failed BaseState, whose state text is the message for
 * code -1.
 */
package io.maple.framework.core.ueditor;

import io.maple.framework.core.ueditor.define.BaseState;
import io.maple.framework.core.ueditor.hunter.FileManager;
import io.maple.framework.core.ueditor.upload.BinaryUploader;
import io.maple.framework.core.utils.JSONUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 编辑器后台入口：按action参数分发到配置、上传、列表
 *
 */
public class ActionEnter {

    /**
     * 启动时由框架复制到web根目录下的编辑器配置
     */
    private static final String CONFIG_FILE = "WEB-INF/config/ueditor/config.json";

    /**
     * 各类动作在配置中的前缀：上传图片、上传文件、图片列表、文件列表
     */
    private static final String[] UPLOAD_PREFIXES = {"image", "file"};
    /**
     * Upload prefixes are tried before list prefixes, and the first equal action name wins. The
     * prefix "image" reads keys such as imageActionName and imageMaxSize.
     */
    private static final String[] LIST_PREFIXES = {"imageManager", "fileManager"};

    private HttpServletRequest request;
    private String rootPath;

    public ActionEnter(HttpServletRequest request, String rootPath) {
        this.request = request;
        // FileManager按正斜杠替换根路径，统一为正斜杠并以斜杠结尾
        String path = rootPath.replace("\\", "/");
        // For "C:\web" this gives "C:/web/", so the config path becomes
        // "C:/web/WEB-INF/config/ueditor/config.json".
        this.rootPath = path.endsWith("/") ? path : path + "/";
    }

    public String exec() {
        String action = this.request.getParameter("action");
        String configText;
        try {
            // The file is read on every request, so edits to it apply without a restart.
            configText = FileUtils.readFileToString(new File(this.rootPath + CONFIG_FILE), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return new BaseState(false).toJSONString();
        }
        if ("config".equals(action)) {
            // Returned before parsing, so this action does not check that the text is valid JSON.
            return configText;
        }
        Map<String, Object> config = JSONUtils.toJavaMap(configText);
        for (String prefix : UPLOAD_PREFIXES) {
            // A missing action parameter is null and matches no prefix.
            if (action != null && action.equals(config.get(prefix + "ActionName"))) {
                Map<String, Object> conf = new HashMap<>();
                conf.put("rootPath", this.rootPath);
                conf.put("savePath", config.get(prefix + "PathFormat"));
                // MaxSize must be a JSON number; a missing key throws NullPointerException here.
                conf.put("maxSize", ((Number) config.get(prefix + "MaxSize")).longValue());
                conf.put("allowFiles", toArray(config.get(prefix + "AllowFiles")));
                return BinaryUploader.save(this.request, conf).toJSONString();
            }
        }
        for (String prefix : LIST_PREFIXES) {
            if (action != null && action.equals(config.get(prefix + "ActionName"))) {
                Map<String, Object> conf = new HashMap<>();
                conf.put("rootPath", this.rootPath);
                conf.put("contextPath", this.request.getContextPath());
                conf.put("dir", config.get(prefix + "ListPath"));
                conf.put("count", ((Number) config.get(prefix + "ListSize")).intValue());
                conf.put("allowFiles", toArray(config.get(prefix + "AllowFiles")));
                // A missing or non-numeric start parameter becomes 0.
                int start = NumberUtils.toInt(this.request.getParameter("start"), 0);
                return new FileManager(conf).listFile(start).toJSONString();
            }
        }
        return new BaseState(false).toJSONString();
    }

    /**
     * The value must be a JSON array of strings; anything else fails with a cast or array store
     * exception.
     */
    private static String[] toArray(Object list) {
        return ((List<?>) list).toArray(new String[0]);
    }
}
