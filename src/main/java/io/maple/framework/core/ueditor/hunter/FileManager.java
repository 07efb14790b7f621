/*
 * Lists the files under one configured directory, subdirectories included, and pages them into a
 * State whose entries carry URLs. The constructor reads every setting from the configuration map
 * once. listFile checks the directory, collects the files with allowed extensions, slices one page
 * of count files starting at index and passes it to getState, which builds each url through
 * getPath. An out-of-range index yields a successful state with no entries but still reports start
 * and total.
 */
package io.maple.framework.core.ueditor.hunter;

import io.maple.framework.core.ueditor.PathFormat;
import io.maple.framework.core.ueditor.define.BaseState;
import io.maple.framework.core.ueditor.define.MultiState;
import io.maple.framework.core.ueditor.define.State;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * 文件管理器，仅从本地文件列出指定目录下的所有文件
 *
 */
public class FileManager {

    private String dir = null;
    private String rootPath = null;
    private String contextPath = null;
    private String[] allowFiles = null;
    private int count = 0;

    /**
     * The map must supply rootPath, contextPath, dir, allowFiles and count; dir is appended to
     * rootPath, and a missing count fails on unboxing.
     */
    public FileManager(Map<String, Object> conf) {
        this.rootPath = (String) conf.get("rootPath");
        this.contextPath = (String) conf.get("contextPath");
        this.dir = this.rootPath + conf.get("dir");
        this.allowFiles = this.getAllowFiles((String[]) conf.get("allowFiles"));
        this.count = (Integer) conf.get("count");
    }

    public State listFile(int index) {

        File dir = new File(this.dir);
        State state = null;

        // A missing path and a path that is not a directory return different failure codes.
        if (!dir.exists()) {
            return new BaseState(false, 302);
        }

        if (!dir.isDirectory()) {
            return new BaseState(false, 301);
        }

        Collection<File> list = FileUtils.listFiles(dir, allowFiles, true);

        if (index < 0 || index > list.size()) {
            state = new MultiState(true);
            state.putInfo("start", index);
            state.putInfo("total", list.size());
        } else {
            // copyOfRange pads past the end with nulls: with 25 files, index 20 and count 20, the
            // slice holds 5 files and then 15 nulls.
            File[] fileList = Arrays.copyOfRange(list.toArray( new File[0] ), index, index + this.count);
            state = this.getState(fileList);
            state.putInfo("start", index);
            state.putInfo("total", list.size());
        }

        return state;
    }

    private State getState(File[] files) {

        MultiState state = new MultiState(true);
        BaseState fileState = null;

        for (File file : files) {
            // Stops at the first null padding entry left by copyOfRange in listFile.
            if (file == null) {
                break;
            }
            fileState = new BaseState(true);
            fileState.putInfo("url", PathFormat.format(this.contextPath + this.getPath(file)));
            state.addState(fileState);
        }

        return state;

    }

    private String getPath(File file) {

        String path = file.getAbsolutePath();
        // Normalizes separators, then swaps rootPath for a slash: rootPath /var/www/ and file
        // /var/www/up/a.png give /up/a.png.
        return path.replace("\\", "/").replace(this.rootPath, "/");

    }

    private String[] getAllowFiles(String[] fileExt) {

        String[] extensions = null;

        if (fileExt == null) {
            return new String[0];
        }
        extensions = new String[fileExt.length];
        int len = extensions.length;
        for (int i = 0; i < len; i++) {
            // Strips dots so .png becomes png, the form in which FileUtils.listFiles matches
            // extensions.
            extensions[i] = fileExt[i].replace(".", "");
        }

        return extensions;

    }

}
