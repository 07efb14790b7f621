/*
 * Writes operation log records in batches and reads them back a page at a time. On every call it
 * picks the ClickHouse or the main SQL persister from the configured system-log storage type. Both
 * paths use the t_system_operate_log table, and only the read side switches its date formatting
 * function to match the engine. For a storage type other than CLICKHOUSE or MYSQL, the reader
 * falls back to the main persister, while the writer stores nothing.
 */
package io.maple.framework.system.service.impl;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.dao.jdbc.support.SQLPersister;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.enums.LogStorageType;
import io.maple.framework.core.log.ApplicationSystemLog;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.Application;
import io.maple.framework.system.service.SystemLogService;

import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SystemLogServiceImpl extends BaseServiceImpl implements SystemLogService {

    private static final Logger log = LoggerFactory.getLogger(SystemLogServiceImpl.class);

    @Override
    public void saveBatchSystemLogs(List<ApplicationSystemLog> logs) {
        // Null or empty input returns before any SQL is built or run.
        if (logs == null || logs.isEmpty()) {
            return;
        }

        // 1、构建sql
        String sql = "insert into t_system_operate_log(uuid, operate_user_name, operate_uri, operate_ip, message, gmt_create) values(?,?,?,?,?,?)";

        // 2、填充参数
        List<Object[]> batchArgs = Lists.newArrayList();
        for (ApplicationSystemLog systemLog : logs) {
            // Element order must match the column list: a fresh uuid, then user name, uri, ip,
            // message and creation time.
            Object[] batchArg = new Object[6];
            batchArg[0] = Utils.newGuid();
            batchArg[1] = systemLog.getOperateUserName();
            batchArg[2] = systemLog.getOperateUri();
            batchArg[3] = systemLog.getOperateIp();
            batchArg[4] = systemLog.getMessage();
            batchArg[5] = systemLog.getGmtCreate();
            batchArgs.add(batchArg);
        }

        // 3、批量入库
        Application app = Application.getInstance();

        // The type is read on each call; if it matches neither branch, the batch is dropped
        // without an error.
        LogStorageType sysLogStorageType = app.getAppConfig().getSysLogStorageType();
        if(LogStorageType.CLICKHOUSE == sysLogStorageType) {
            getClickhouseSqlPersister().executeBatchNoneQuery(sql, batchArgs);
        }else if(LogStorageType.MYSQL == sysLogStorageType) {
            getSqlPersister().executeBatchNoneQuery(sql, batchArgs);
        }
    }

    @Override
    public Page findSystemLogPager(int pageNow, int pageSize, MapEx params){
        StringBuffer sql = new StringBuffer();
        sql.append("select operate_user_name \"operate_user_name\", operate_uri \"operate_uri\", operate_ip \"operate_ip\", message \"message\"");
        Application app = Application.getInstance();
        SQLPersister sqlPersister;

        LogStorageType sysLogStorageType = app.getAppConfig().getSysLogStorageType();
        if(LogStorageType.CLICKHOUSE == sysLogStorageType) {
            // ClickHouse formatDateTime uses %M and %S for minutes and seconds, whereas MySQL
            // date_format needs %i for minutes, so each branch renders "create_time" as
            // year-month-day hour:minute:second.
            sql.append(",formatDateTime(gmt_create, '%Y-%m-%d %H:%M:%S') \"create_time\" from t_system_operate_log");
            sqlPersister = getClickhouseSqlPersister();
        }else if(LogStorageType.MYSQL == sysLogStorageType) {
            sql.append(",date_format(gmt_create, '%Y-%m-%d %H:%i:%s') \"create_time\" from t_system_operate_log");
            sqlPersister = getSqlPersister();
        }else{
            sql.append(",date_format(gmt_create, '%Y-%m-%d %H:%i:%s') \"create_time\" from t_system_operate_log");
            sqlPersister = getSqlPersister();
        }
        // "1=1" lets each optional filter below start with "and".
        sql.append(" where 1=1");
        String operateUri = params.getString("operateUri", "");
        if(StringUtil.isNotBlank(operateUri)){
            sql.append(" and operate_uri like :operateUriLike");
            // The value is wrapped in % for a substring match, so any % or _ typed by the user
            // also acts as a wildcard.
            params.set("operateUriLike", "%" + operateUri + "%");
        }
        String operateUserName = params.getString("operateUserName", "");
        if(StringUtil.isNotBlank(operateUserName)){
            sql.append(" and operate_user_name like :operateUserNameLike");
            params.set("operateUserNameLike", "%" + operateUserName + "%");
        }
        String operateIp = params.getString("operateIp", "");
        if(StringUtil.isNotBlank(operateIp)){
            // This is an exact match, and the value is bound from the caller's existing
            // "operateIp" key.
            sql.append(" and operate_ip = :operateIp");
        }
        sql.append(" order by gmt_create desc");
        return sqlPersister.findHumpPagination(pageNow, pageSize, sql.toString(), params);
    }
}
