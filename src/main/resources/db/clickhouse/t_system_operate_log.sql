-- 操作日志的 ClickHouse 表（app.log.storage.type=clickhouse），列与 SystemLogServiceImpl 写入的一致
CREATE TABLE IF NOT EXISTS t_system_operate_log (
	uuid String,
	operate_user_name Nullable(String),
	operate_uri Nullable(String),
	operate_ip Nullable(String),
	message Nullable(String),
	gmt_create DateTime
) ENGINE = MergeTree() ORDER BY gmt_create
