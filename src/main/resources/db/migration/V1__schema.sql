-- 框架基础表结构（MySQL / MariaDB）

CREATE TABLE t_system_user (
	id varchar(32) NOT NULL,
	userName varchar(100) DEFAULT NULL,
	passWord varchar(100) DEFAULT NULL,
	name varchar(100) DEFAULT NULL,
	mobilePhone varchar(32) DEFAULT NULL,
	email varchar(200) DEFAULT NULL,
	groupId varchar(32) DEFAULT NULL,
	isStop varchar(2) DEFAULT NULL,
	deleteState varchar(2) DEFAULT NULL,
	createDate varchar(32) DEFAULT NULL,
	updateDate varchar(32) DEFAULT NULL,
	isSuper tinyint(1) NOT NULL DEFAULT 0,
	saas_super tinyint(1) NOT NULL DEFAULT 0,
	saas_id varchar(32) DEFAULT NULL,
	enable_totp tinyint(1) NOT NULL DEFAULT 0,
	bind_totp tinyint(1) NOT NULL DEFAULT 0,
	totp_secret varchar(100) DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_user_name (userName, deleteState)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_group (
	id varchar(32) NOT NULL,
	groupMark varchar(100) DEFAULT NULL,
	groupName varchar(200) DEFAULT NULL,
	groupSimple varchar(200) DEFAULT NULL,
	isStop varchar(2) DEFAULT NULL,
	parentId varchar(32) DEFAULT NULL,
	groupDetail varchar(500) DEFAULT NULL,
	createDate varchar(32) DEFAULT NULL,
	updateDate varchar(32) DEFAULT NULL,
	deleteState varchar(2) DEFAULT NULL,
	lft bigint NOT NULL DEFAULT 0,
	rgt bigint NOT NULL DEFAULT 0,
	organizationType varchar(32) DEFAULT NULL,
	administrativedivision varchar(32) DEFAULT NULL,
	phone varchar(50) DEFAULT NULL,
	principal varchar(100) DEFAULT NULL,
	saas_id varchar(32) DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_group_parent (parentId, deleteState),
	KEY idx_group_lft (lft, rgt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_role (
	id varchar(32) NOT NULL,
	roleName varchar(200) DEFAULT NULL,
	createDate varchar(32) DEFAULT NULL,
	updateDate varchar(32) DEFAULT NULL,
	deleteState varchar(2) DEFAULT NULL,
	isStop varchar(2) DEFAULT NULL,
	roleDetail varchar(500) DEFAULT NULL,
	dataType varchar(32) DEFAULT NULL,
	parentId varchar(32) DEFAULT NULL,
	saas_id varchar(32) DEFAULT NULL,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_userrole (
	objId varchar(32) NOT NULL COMMENT '主键ID',
	roleId varchar(32) DEFAULT NULL,
	userId varchar(32) DEFAULT NULL,
	PRIMARY KEY (objId),
	KEY idx_userrole_role (roleId),
	KEY idx_userrole_user (userId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_usergroup (
	objId varchar(32) NOT NULL COMMENT '主键ID',
	userId varchar(32) DEFAULT NULL,
	groupId varchar(32) DEFAULT NULL,
	PRIMARY KEY (objId),
	KEY idx_usergroup_user (userId),
	KEY idx_usergroup_group (groupId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_authmang (
	id varchar(50) NOT NULL COMMENT '主键ID',
	menuName varchar(200) DEFAULT NULL COMMENT '菜单名称',
	tagName varchar(200) DEFAULT NULL COMMENT '标记名称',
	menuUrl varchar(200) DEFAULT NULL COMMENT '菜单URL',
	parentId varchar(50) DEFAULT NULL COMMENT '上级ID',
	menuType varchar(2) DEFAULT NULL COMMENT '菜单类型',
	authTag varchar(200) DEFAULT NULL COMMENT '权限标识',
	isSysMenu varchar(2) DEFAULT NULL COMMENT '是否是系统菜单',
	menuSery varchar(2) DEFAULT NULL COMMENT '菜单级数',
	remarks varchar(500) DEFAULT NULL COMMENT '备注',
	menuIcon varchar(200) DEFAULT NULL COMMENT '菜单图标',
	lft bigint NOT NULL DEFAULT 0,
	rgt bigint NOT NULL DEFAULT 0,
	deleteState varchar(2) DEFAULT NULL COMMENT '删除状态',
	createDate varchar(32) DEFAULT NULL COMMENT '创建时间',
	updateDate varchar(32) DEFAULT NULL COMMENT '更新时间',
	isSubmit varchar(2) DEFAULT NULL COMMENT '是否提交审核 ',
	PRIMARY KEY (id),
	KEY idx_authmang_parent (parentId, deleteState),
	KEY idx_authmang_lft (lft, rgt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_rolemenu (
	objId varchar(32) NOT NULL COMMENT '主键ID',
	roleId varchar(32) DEFAULT NULL COMMENT '角色ID',
	authId varchar(50) DEFAULT NULL COMMENT '权限ID',
	PRIMARY KEY (objId),
	KEY idx_rolemenu_role (roleId),
	KEY idx_rolemenu_auth (authId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_area_info (
	area_code varchar(32) NOT NULL,
	area_name varchar(200) DEFAULT NULL,
	parent_id varchar(32) DEFAULT NULL,
	lft bigint NOT NULL DEFAULT 0,
	rgt bigint NOT NULL DEFAULT 0,
	level bigint NOT NULL DEFAULT 0,
	PRIMARY KEY (area_code),
	KEY idx_area_parent (parent_id),
	KEY idx_area_lft (lft, rgt)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_area_biz_data_permission (
	id bigint NOT NULL AUTO_INCREMENT,
	role_id varchar(32) DEFAULT NULL,
	area_code varchar(32) DEFAULT NULL,
	permission_value int NOT NULL DEFAULT 0,
	inheritable tinyint(1) NOT NULL DEFAULT 0,
	permission_value_s varchar(64) DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_area_perm_role (role_id, area_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_area_biz_data_define (
	id bigint NOT NULL,
	name varchar(200) DEFAULT NULL,
	position int NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_cache_dicts (
	id varchar(32) NOT NULL,
	name varchar(100) DEFAULT NULL,
	description varchar(500) DEFAULT NULL,
	type varchar(2) DEFAULT NULL,
	`sql` text,
	valueField varchar(100) DEFAULT NULL,
	textField varchar(100) DEFAULT NULL,
	tableName varchar(100) DEFAULT NULL,
	orderString varchar(200) DEFAULT NULL,
	is_sys varchar(2) DEFAULT NULL,
	PRIMARY KEY (id),
	UNIQUE KEY uk_cache_dicts_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_cache_dict_items (
	cache_dict_id varchar(32) NOT NULL,
	value varchar(200) DEFAULT NULL,
	txt varchar(500) DEFAULT NULL,
	KEY idx_dict_items_dict (cache_dict_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_app_settings (
	id varchar(32) NOT NULL,
	code varchar(100) DEFAULT NULL,
	title varchar(200) DEFAULT NULL,
	value varchar(2000) DEFAULT NULL,
	description varchar(500) DEFAULT NULL,
	PRIMARY KEY (id),
	UNIQUE KEY uk_app_settings_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_business_messages (
	id varchar(32) NOT NULL,
	code varchar(100) DEFAULT NULL,
	content varchar(1000) DEFAULT NULL,
	flag varchar(2) DEFAULT NULL,
	valid_flag varchar(2) DEFAULT NULL,
	create_time datetime DEFAULT NULL,
	create_by varchar(32) DEFAULT NULL,
	PRIMARY KEY (id),
	UNIQUE KEY uk_business_messages_code (code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_file (
	objId varchar(32) NOT NULL,
	newName varchar(200) DEFAULT NULL,
	oldName varchar(200) DEFAULT NULL,
	path varchar(500) DEFAULT NULL,
	deleteState varchar(2) DEFAULT NULL,
	createDate varchar(32) DEFAULT NULL,
	updateDate varchar(32) DEFAULT NULL,
	suffix varchar(32) DEFAULT NULL,
	`user` varchar(32) DEFAULT NULL,
	PRIMARY KEY (objId)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_external_interfaces (
	id varchar(32) NOT NULL,
	service_id varchar(100) DEFAULT NULL,
	bean_id varchar(200) DEFAULT NULL,
	class_name varchar(500) DEFAULT NULL,
	request_content text,
	response_content text,
	description varchar(500) DEFAULT NULL,
	create_user_id varchar(32) DEFAULT NULL,
	create_time datetime DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_external_service (service_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_system_operate_log (
	uuid varchar(32) NOT NULL,
	operate_user_name varchar(100) DEFAULT NULL,
	operate_uri varchar(500) DEFAULT NULL,
	operate_ip varchar(64) DEFAULT NULL,
	message text,
	gmt_create datetime DEFAULT NULL,
	PRIMARY KEY (uuid),
	KEY idx_operate_log_create (gmt_create)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_xt_scheduled_task_jobs (
	id bigint NOT NULL AUTO_INCREMENT,
	name varchar(200) DEFAULT NULL,
	title varchar(200) DEFAULT NULL,
	description varchar(500) DEFAULT NULL,
	clazz varchar(500) DEFAULT NULL,
	volatility tinyint(1) NOT NULL DEFAULT 0,
	durability tinyint(1) NOT NULL DEFAULT 0,
	requests_recovery tinyint(1) NOT NULL DEFAULT 0,
	created_on datetime DEFAULT NULL,
	trigger_count int NOT NULL DEFAULT 0,
	is_cluster tinyint(1) NOT NULL DEFAULT 0,
	saas_mode varchar(20) DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_jobs_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_xt_scheduled_task_logs (
	id bigint NOT NULL AUTO_INCREMENT,
	trigger_name varchar(200) DEFAULT NULL,
	task_name varchar(200) DEFAULT NULL,
	log_time datetime DEFAULT NULL,
	log_content text,
	log_type int NOT NULL DEFAULT 0,
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE t_xt_scheduled_task_triggers (
	id bigint NOT NULL AUTO_INCREMENT,
	job_id bigint DEFAULT NULL,
	name varchar(200) DEFAULT NULL,
	description varchar(500) DEFAULT NULL,
	cron_expression varchar(200) DEFAULT NULL,
	time_zone varchar(64) DEFAULT NULL,
	created_on datetime DEFAULT NULL,
	start_time datetime DEFAULT NULL,
	end_time datetime DEFAULT NULL,
	previous_fire_time datetime DEFAULT NULL,
	is_cluster tinyint(1) NOT NULL DEFAULT 0,
	saas_mode varchar(20) DEFAULT NULL,
	PRIMARY KEY (id),
	KEY idx_triggers_job (job_id),
	KEY idx_triggers_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
