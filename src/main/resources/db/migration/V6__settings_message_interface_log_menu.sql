-- 系统管理下的“系统配置项”“业务消息”“外部接口”“操作日志”菜单
SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
SET @r = (SELECT rgt FROM t_system_authmang WHERE id = 'sysmanage');
UPDATE t_system_authmang SET rgt = rgt + 8 WHERE id IN ('sysmanage', '999999');
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit) VALUES
('sysappsetting', '系统配置项', NULL, '/sys/app/settings/appSettingsList.shtml', 'sysmanage', '0', NULL, '1', '6', NULL, NULL, @r, @r + 1, '0', @now, @now, '0'),
('sysbusinessmessage', '业务消息', NULL, '/sys/expection/businessMessageList.shtml', 'sysmanage', '0', NULL, '1', '7', NULL, NULL, @r + 2, @r + 3, '0', @now, @now, '0'),
('sysexinterface', '外部接口', NULL, '/sys/external/externalInterfaceList.shtml', 'sysmanage', '0', NULL, '1', '8', NULL, NULL, @r + 4, @r + 5, '0', @now, @now, '0'),
('syslog', '操作日志', NULL, '/sys/log/systemLogList.shtml', 'sysmanage', '0', NULL, '1', '9', NULL, NULL, @r + 6, @r + 7, '0', @now, @now, '0');
