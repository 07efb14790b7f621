/*
 * Writes an uploaded stream to a local file and reports its size and file name, or returns a
 * failed BaseState with an error code.
 */
package io.maple.framework.core.ueditor.upload;

import io.maple.framework.core.ueditor.define.BaseState;
import io.maple.framework.core.ueditor.define.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 本地磁盘存储
 *
 */
public class StorageManager {

    /**
     * 把流写入path，超过maxSize时删除已写入的文件并返回失败
     */
    public static State saveFileByInputStream(InputStream is, String path, long maxSize) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        long size;
        try (OutputStream os = new FileOutputStream(file)) {
            // The whole stream is written before the size check. With maxSize 100, 150 bytes land
            // on disk; the file is then deleted and code 1 returned.
            size = IOUtils.copyLarge(is, os);
        } catch (IOException e) {
            // The partial file is removed and code 4 returned.
            file.delete();
            return new BaseState(false, 4);
        }
        if (size > maxSize) {
            file.delete();
            return new BaseState(false, 1);
        }
        State state = new BaseState(true);
        state.putInfo("size", size);
        state.putInfo("title", file.getName());
        return state;
    }
}
