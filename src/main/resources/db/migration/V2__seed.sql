-- 框架初始数据：树根节点、超级管理员、默认角色、系统字典、系统业务消息

SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');

-- 菜单权限根节点
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit)
VALUES ('999999', '系统菜单', NULL, NULL, '0', '0', NULL, '1', '3', NULL, NULL, 1, 2, '0', @now, @now, '0');

-- 区域根节点
INSERT INTO t_system_area_info (area_code, area_name, parent_id, lft, rgt, level)
VALUES ('999999', '全部区域', '0', 1, 2, 1);

-- 组织机构根节点
INSERT INTO t_system_group (id, groupMark, groupName, groupSimple, isStop, parentId, groupDetail, createDate, updateDate, deleteState, lft, rgt, organizationType, administrativedivision, phone, principal, saas_id)
VALUES ('999999', '01', '组织机构', 'ZZJG', '0', '0', '根节点', @now, @now, '0', 1, 2, '0', '999999', NULL, NULL, NULL);

-- 超级管理员 admin / admin123（SHA-256）
INSERT INTO t_system_user (id, userName, passWord, name, mobilePhone, email, groupId, isStop, deleteState, createDate, updateDate, isSuper, saas_super, saas_id, enable_totp, bind_totp, totp_secret)
VALUES (REPLACE(UUID(), '-', ''), 'admin', '240be518fabd2724ddb6f04eeb1da5967448d7e831c08c8fa822809f74c720a9', '超级管理员', NULL, NULL, '999999', '0', '0', @now, @now, 1, 0, NULL, 0, 0, NULL);

-- 租户管理员默认角色
INSERT INTO t_system_role (id, roleName, createDate, updateDate, deleteState, isStop, roleDetail, dataType, parentId, saas_id)
VALUES ('ff808081854caa9f01854cb134f40000', '租户管理员', @now, @now, '0', '0', '新建租户账号的默认角色', NULL, NULL, NULL);

-- 系统字典（C 自定义字典项 / S SQL / T 数据表）
INSERT INTO t_system_cache_dicts (id, name, description, type, `sql`, valueField, textField, tableName, orderString, is_sys) VALUES
(REPLACE(UUID(), '-', ''), 'dict_system_yes_or_no', '是否类型', 'C', NULL, NULL, NULL, NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_cache_type', '系统缓存类型', 'C', NULL, NULL, NULL, NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_menu_type', '系统菜单类型', 'C', NULL, NULL, NULL, NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_menu_icon', '系统菜单图标', 'C', NULL, NULL, NULL, NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_roles', '系统角色的id和roleName', 'S', 'SELECT id, roleName FROM t_system_role WHERE deleteState = ''0''', 'id', 'roleName', NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_user', '系统用户的id和name', 'S', 'SELECT id, name FROM t_system_user WHERE deleteState = ''0''', 'id', 'name', NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_area_info', '区域信息', 'S', 'SELECT area_code, area_name FROM t_system_area_info ORDER BY lft', 'area_code', 'area_name', NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_group_cache', '组织机构', 'S', 'SELECT id, groupName FROM t_system_group WHERE deleteState = ''0'' ORDER BY lft', 'id', 'groupName', NULL, NULL, '1'),
(REPLACE(UUID(), '-', ''), 'dict_system_all_tables', '系统所有表', 'S', 'SELECT table_name AS table_name, IF(table_comment = '''', table_name, table_comment) AS table_text FROM information_schema.TABLES WHERE table_schema = DATABASE() ORDER BY table_name', 'table_name', 'table_text', NULL, NULL, '1');

INSERT INTO t_system_cache_dict_items (cache_dict_id, value, txt) VALUES
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_yes_or_no'), '1', '是'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_yes_or_no'), '0', '否'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_cache_type'), 'C', '自定义'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_cache_type'), 'S', 'SQL语句'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_cache_type'), 'T', '数据表'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_menu_type'), '0', '菜单'),
((SELECT id FROM t_system_cache_dicts WHERE name = 'dict_system_menu_type'), '1', '按钮');

-- 系统业务消息
INSERT INTO t_system_business_messages (id, code, content, flag, valid_flag, create_time, create_by) VALUES
(REPLACE(UUID(), '-', ''), 'NOT_IMPLEMENT', '该功能尚未实现！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'PERMISSION_DENIED', '访问权限不足，请联系管理员！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'DUPLICATE_BUSINESS_MESSAGE_CODE', '业务消息代码重复，请更改消息代码！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'DUPLICATE_MODULE_NAME', '模块名称重复，请更改模块名称！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'SCHEDULED_TASK_NOT_EXISTS', '定时任务不存在！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'SCHEDULED_TASK_NAME_EXISTS', '定时任务名称已存在！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'SCHEDULED_TASK_JOB_CLASS_NOT_FOUND', '定时任务类不存在，请检查类名！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'ITEM_NOT_FOUND', '数据不存在或已被删除！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'INVALID_PASSWORD', '密码错误，请重新输入！', 'S', '1', NOW(), NULL),
(REPLACE(UUID(), '-', ''), 'UNSUPPORTED_UPLOAD_FILE_TYPE', '不支持上传该类型的文件！', 'S', '1', NOW(), NULL);
