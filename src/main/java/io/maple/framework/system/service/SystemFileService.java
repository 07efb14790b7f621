/*
 * Contract for storing a FileEntity, which returns a string, and for deleting a file by its id.
 */
package io.maple.framework.system.service;

import io.maple.framework.core.dao.base.BaseService;
import io.maple.framework.system.entity.FileEntity;

public interface SystemFileService extends BaseService {
    String saveFileData(FileEntity fileEntity);

    void deleteFile(String fileId);
}
