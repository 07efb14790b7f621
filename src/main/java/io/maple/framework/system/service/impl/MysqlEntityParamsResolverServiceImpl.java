/*
 * Builds the parameter map a code template needs to generate an entity for a MySQL table.
 * getEntityTemplateParams normalizes the table name, derives a class name and reads the table
 * comment from INFORMATION_SCHEMA in the current schema. It then reads the column metadata and
 * looks up the primary key. Each column row gets a camel-case name, a Java type and date and
 * valid-flag markers, and is sorted into lists that leave out the key and valid_flag columns. The
 * key's Java type decides idType, and a serialVersionUID is derived from the package and entity
 * name.
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.MapUtils;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.core.utils.Utils;
import io.maple.framework.listener.template.EntityGeneraterUtil;
import io.maple.framework.system.service.EntityParamsResolverService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MysqlEntityParamsResolverServiceImpl extends BaseServiceImpl implements EntityParamsResolverService {

	@Override
    public MapEx getEntityTemplateParams(MapEx info) {
        MapEx templateParams = new MapEx<>();
        // 包名
        String packageName = info.getString("packageName", "");
        if (StringUtil.isNotBlank(packageName)) {
            templateParams.set("packageName", packageName);
        }
        // 表名
        String tableName = info.getString("tableName", "");
        // Lower-casing and trimming gives one normalized name that both INFORMATION_SCHEMA queries
        // and the t_ prefix check below use.
        String realTableName = tableName.toLowerCase().trim();
        templateParams.set("realTableName", realTableName);

        // 实体类名称*
        String entityName = MapUtils.convertToHumpString(realTableName.toUpperCase());//org_user --> OrgUser
        // Forces the first character to upper case; per the conversion comment above, org_user
        // ends up as OrgUser.
        entityName = entityName.replaceFirst(entityName.substring(0, 1), entityName.substring(0, 1).toUpperCase());
        // A t_ prefix leaves a leading T after conversion, which is dropped: t_org_user gives
        // TOrgUser, then OrgUser.
        if (realTableName.startsWith("t_") && entityName.startsWith("T")) {
            entityName = entityName.substring(1);
        }
        templateParams.set("entityName", entityName);

        //获取表注释
        String existSql = "SELECT IFNULL(TABLE_COMMENT, '') COMMENTS FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = DATABASE() AND T.TABLE_NAME = ?";
        // DATABASE() limits the lookup to the connection's current schema; a null row means no
        // table or view of that name exists there, and generation stops with an error.
        MapEx tableRow = this.getSqlPersister().getRow(existSql, realTableName);
        if (tableRow == null) {
            throw new BizException("表或视图不存在。");
        }

        templateParams.set("tableComment", tableRow.getString("COMMENTS", ""));

        boolean dateFlag = false;
        boolean isYxBjExists = false;//是否存在有效数据标记列
        long idType = 2L;//主键的类型，1：长整形，2：字符型
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT IFNULL(A.COLUMN_COMMENT, '') COMMENTS, A.COLUMN_COMMENT COL_COMMENTS");
        sql.append(",A.COLUMN_NAME, A.DATA_TYPE, IFNULL(A.NUMERIC_SCALE, 0) DATA_SCALE, IFNULL(A.CHARACTER_MAXIMUM_LENGTH, 0) DATA_LENGTH");
        sql.append(",A.IS_NULLABLE, A.COLUMN_KEY");
        sql.append(" FROM INFORMATION_SCHEMA.COLUMNS A");
        sql.append(" WHERE A.TABLE_SCHEMA = DATABASE() AND A.TABLE_NAME = ?");
        sql.append(" ORDER BY A.ORDINAL_POSITION ASC");
        List list = this.getSqlPersister().find(sql.toString(), realTableName);
        List<MapEx> columnsList = Lists.newArrayList();
		// With no column rows the primary-key query is skipped, so only columnsList (empty) is set
		// among the column lists, and idType keeps its default of 2.
		if (list != null && list.size() > 0) {
			
			StringBuffer idSql = new StringBuffer();
			idSql.append("SELECT A.COLUMN_NAME, A.EXTRA FROM INFORMATION_SCHEMA.COLUMNS A");
			idSql.append(" WHERE A.TABLE_SCHEMA = DATABASE() AND A.TABLE_NAME = ?");
			idSql.append("   AND A.COLUMN_KEY = 'PRI'");
			MapEx rec = this.getSqlPersister().getRow(idSql.toString(), realTableName);
			if (rec == null) {
				throw new BizException("没有发现主键");
			}
			String columnId = rec.getString("COLUMN_NAME", "");
			// Only an EXTRA value of exactly auto_increment counts, and the flag is written to the
			// parameters only when the key maps to Long.
			boolean autoIncrement = "auto_increment".equals(rec.getString("EXTRA", ""));
			// 主键列
			templateParams.set("columnId", columnId);
			templateParams.set("humpColumnId", MapUtils.convertToHumpString(columnId));
			int size = list.size();
			String[] tableColumnsWithAlias = new String[size];
			String tableAlias ="T";
			List<MapEx> tableColumnList = Lists.newArrayList();//供下拉框选择的
			List<String> exportColumnIds = Lists.newArrayList();//供导出的
			List<MapEx> tableColumnExList = Lists.newArrayList();
			List<MapEx> tableColumnExDateList = Lists.newArrayList();
			for (int i = 0; i < size; i++) {
				MapEx row = MapEx.fromMap((Map) list.get(i));
				String colName = row.getString("COLUMN_NAME", "");
				
				// Every row starts with yxBjFlag false and the fixed name validFlag, so templates
				// can read both keys on any column.
				row.set("yxBjFlag", false);
				row.set("yxBjHumpColumnName", "validFlag");
				
				if ("valid_flag".equals(colName)) {
					row.set("yxBjFlag", true);
					
					isYxBjExists = true;
				}
				
				tableColumnsWithAlias[i] = tableAlias + "." + colName;

				String comments = row.getString("COL_COMMENTS", "请填写标题");
				String humpColName = MapUtils.convertToHumpString(colName.toUpperCase());
				row.set("COLUMN_HUMP_NAME", humpColName);
				
				String dataType = row.getString("DATA_TYPE");
				long dataScale = row.getLong("DATA_SCALE");
				// The mapped type drives both the date flag and, for the key column, the id type
				// below.
				String type = EntityGeneraterUtil.convertMysqlTypeToJavaType(dataType, dataScale);
				row.set("TYPE", type);
				
				columnsList.add(row);
				
				row.set("dateFlag", false);
				if ("Date".equals(type)) {
					dateFlag = true;
					row.set("dateFlag", true);
				}
				// For the key column, a Long type sets idType 1 and records autoIncrement as 1 or
				// 0; any other type leaves idType 2.
				if (columnId != null && columnId.equals(colName)) {
					if ("Long".equals(type)) {
						idType = 1L;
						templateParams.put("autoIncrement", autoIncrement ? 1 : 0);
					} else {
						idType = 2L;
					}
				}
				// The key and valid_flag columns stay out of the editable, selectable and export
				// lists; tableColumnExDateList also drops Date columns, so for id, name and
				// created_on (Date) it holds only name.
				if (!colName.equals(columnId) && !"valid_flag".equals(colName)) {
                    tableColumnExList.add(row);
					if (!row.getBoolean("dateFlag")) {
						tableColumnExDateList.add(row);
					}
					tableColumnList.add(MapEx.create(colName, comments));
					
					exportColumnIds.add(colName);
				}
			}
			
			templateParams.set("tableColumnExDateList", tableColumnExDateList);
			templateParams.set("tableColumnExList", tableColumnExList);
			
			// Export ids hold only the filtered columns, e.g. name,age, while
			// tableColumnsWithAlias lists every column prefixed with T, e.g.
			// T.id,T.name,T.valid_flag.
			templateParams.set("exportColumnIds", StringUtil.join(exportColumnIds.toArray(), ","));
			templateParams.set("tableColumnsWithAlias", StringUtil.join(tableColumnsWithAlias, ","));
			templateParams.set("tableColumnList", tableColumnList);
		}
		templateParams.set("tableAlias", "T");
        templateParams.set("columnsList", columnsList);
        templateParams.set("idType", idType);
        
        if (dateFlag) {
        	// The dateFlag key is only set when at least one column maps to Date.
        	templateParams.set("dateFlag");
        }
        
        templateParams.set("hasYxBjField", isYxBjExists);
        
        //生成序列化id
        templateParams.set("serialVersionUID", Utils.generateSerialVersionUID(packageName + "." + entityName));
        
        //生成是否为树
        templateParams.set("isTree", info.getString("isTree", "0"));

        return templateParams;
    }

}
