-- 系统管理下的二级菜单：用户管理、角色管理、组织机构、菜单权限
SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
SET @r = (SELECT rgt FROM t_system_authmang WHERE id = 'sysmanage');
UPDATE t_system_authmang SET rgt = rgt + 8 WHERE id IN ('sysmanage', '999999');
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit) VALUES
('sysuser', '用户管理', NULL, '/sys/user/userList.shtml', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r, @r + 1, '0', @now, @now, '0'),
('sysrole', '角色管理', NULL, '/sys/role/roleList.shtml', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r + 2, @r + 3, '0', @now, @now, '0'),
('sysgroup', '组织机构', NULL, '/sys/group/groupList.shtml', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r + 4, @r + 5, '0', @now, @now, '0'),
('sysauthmang', '菜单权限', NULL, '/sys/authmang/authMangList.shtml', 'sysmanage', '0', NULL, '1', '1', NULL, NULL, @r + 6, @r + 7, '0', @now, @now, '0');
