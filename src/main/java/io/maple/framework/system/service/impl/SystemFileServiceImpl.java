/*
 * Inserts and deletes rows of the t_system_file table with plain SQL. saveFileData generates a
 * GUID as the row key and returns it, and deleteFile takes that key to remove the same row.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.entity.FileEntity;
import io.maple.framework.system.service.SystemFileService;

import org.springframework.stereotype.Service;

@Service
public class SystemFileServiceImpl extends BaseServiceImpl implements SystemFileService {
	@Override
	public String saveFileData(FileEntity fileEntity) {
		String sql = null;
		// The user column is quoted with double quotes for the dm JDBC type and with backticks
		// otherwise; the rest of the statement is identical.
		if ("dm".equals(Application.getInstance().getAppConfig().getJdbcType())) {
			sql = "insert into t_system_file(objId, newName, oldName, path, deleteState, createDate, updateDate, suffix, \"user\") values(?,?,?,?,?,?,?,?,?)";
		} else {
			sql = "insert into t_system_file(objId, newName, oldName, path, deleteState, createDate, updateDate, suffix, `user`) values(?,?,?,?,?,?,?,?,?)";
		}
		String guid = Utils.newGuid();
		// Only the user's id is stored, so the file entity must carry a non-null user.
		getSqlPersister().executeNoneQuery(sql, guid, fileEntity.getNewName(),
				fileEntity.getOldName(), fileEntity.getPath(), fileEntity.getDeleteState(),
				fileEntity.getCreateDate(), fileEntity.getUpdateDate(), fileEntity.getSuffix(), fileEntity.getUser().getId());
		return guid;
	}

	@Override
	public void deleteFile(String id) {
		String sql = "delete from t_system_file where objId = ?";
		getSqlPersister().executeNoneQuery(sql, id);
	}
}
