-- 系统管理下的“区域管理”菜单
SET @now = DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s');
SET @r = (SELECT rgt FROM t_system_authmang WHERE id = 'sysmanage');
UPDATE t_system_authmang SET rgt = rgt + 2 WHERE id IN ('sysmanage', '999999');
INSERT INTO t_system_authmang (id, menuName, tagName, menuUrl, parentId, menuType, authTag, isSysMenu, menuSery, remarks, menuIcon, lft, rgt, deleteState, createDate, updateDate, isSubmit)
VALUES ('sysarea', '区域管理', NULL, '/sys/area/areaList.shtml', 'sysmanage', '0', NULL, '1', '5', NULL, NULL, @r, @r + 1, '0', @now, @now, '0');

-- 区域业务数据权限项：position为permission_value_s从右数起的位置，分配权限时写入的值为一位的'0'
INSERT INTO t_system_area_biz_data_define (id, name, position) VALUES (1, '区域业务数据', 0);
