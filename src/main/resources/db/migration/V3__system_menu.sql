-- 一级菜单“系统管理”，各系统模块的菜单挂在其下
SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
SET @r = (SELECT rgt FROM t_system_authmang WHERE id = '999999');
UPDATE t_system_authmang SET rgt = rgt + 2 WHERE id = '999999';
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit)
VALUES ('sysmanage', '系统管理', NULL, NULL, '999999', '0', NULL, '1', '2', NULL, NULL, @r, @r + 1, '0', @now, @now, '0');
