-- 系统管理下的“定时任务”“触发器”菜单
SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
SET @r = (SELECT rgt FROM t_system_authmang WHERE id = 'sysmanage');
UPDATE t_system_authmang SET rgt = rgt + 4 WHERE id IN ('sysmanage', '999999');
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit)
VALUES ('sysjobs', '定时任务', NULL, '/sys/scheduling/jobs', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r, @r + 1, '0', @now, @now, '0'),
	('systriggers', '触发器', NULL, '/sys/scheduling/triggers', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r + 2, @r + 3, '0', @now, @now, '0');
