/*
 * Turns database table metadata into generated source files and lists tables and columns for a
 * code generator screen. Listing methods query information_schema for the current schema and
 * return pages, value/text pairs or per-column config rows. generateCode takes a request map, asks
 * the injected resolver for base template parameters and adds the column lists split by view
 * flags. It then renders the selected FreeMarker templates and writes each result to a path built
 * from the package and module names. CheckPublicTable adds a fixed set of audit and key columns
 * that are absent from a table.
 */
package io.maple.framework.system.service.impl;

import com.google.common.collect.Lists;

import io.maple.framework.core.dao.base.BaseServiceImpl;
import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.exception.BizException;
import io.maple.framework.core.utils.JSONUtils;
import io.maple.framework.core.utils.MapUtils;
import io.maple.framework.core.utils.Page;
import io.maple.framework.core.utils.StringUtil;
import io.maple.framework.listener.Application;
import io.maple.framework.listener.template.EntityGeneraterConstants;
import io.maple.framework.listener.template.EntityGeneraterUtil;
import io.maple.framework.listener.template.FreemarkerHelper;
import io.maple.framework.system.service.EntityParamsResolverService;
import io.maple.framework.system.service.GeneraterService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/*
 * @description 代码生成器Service
 */
@Service
public class GeneraterServiceImpl extends BaseServiceImpl implements GeneraterService {

	/**
	 * Builds the base FreeMarker parameter map from a request map; both generateEntity and
	 * generateCode start from its result.
	 */
	@Autowired
	private EntityParamsResolverService entityParamsResolverService;

	/**
	 * 生成实体层代码
	 *
	 * @param info
	 * @return
	 */
	@Override
	public String generateEntity(MapEx info) {
		// A missing key falls back to the empty string, so absent and blank names both fail the
		// check below.
		String tableName = info.getString("tableName", "");
		if (StringUtil.isBlank(tableName)) {
			throw new BizException("表名不能为空");
		}
		// Only rendered to a string here; nothing is written to disk, unlike the build methods
		// further down.
		MapEx templateParams = entityParamsResolverService.getEntityTemplateParams(info);
		return FreemarkerHelper.getInstance().templateToString("generate/model/hibernateAnnotationEntityTemplateWithLombok.ftl", templateParams);
	}

	/**
	 * 查询表的列表
	 *
	 * @param pageNow
	 * @param pageSize
	 * @param mapEx
	 * @return
	 */
	@Override
	public Page selectTablesPage(int pageNow, int pageSize, MapEx mapEx) {
		// Lists only tables in the connection's current schema that have a non-empty comment, so
		// uncommented tables never appear.
		StringBuffer sql = new StringBuffer();

		sql.append(" SELECT ");
		sql.append(" 	table_name \"table_name\", ");
		sql.append(" 	table_comment \"table_comment\", ");
		sql.append(" 	create_time \"create_time\", ");
		sql.append(" 	update_time \"update_time\" ");
		sql.append(" FROM ");
		sql.append(" 	information_schema.TABLES  ");
		sql.append(" WHERE ");
		sql.append(" 	table_comment <> ''  ");
		sql.append(" 	AND table_schema = ( SELECT DATABASE() )  ");

		// Each filter is added only when its value is non-blank, and mapEx also supplies the named
		// parameters, so its keys must match :table_name and :table_comment.
		if (!StringUtil.isBlank(mapEx.getString("table_name"))) {
			sql.append(" 	AND table_name LIKE concat( '%', :table_name, '%' )  ");
		}
		if (!StringUtil.isBlank(mapEx.getString("table_comment"))) {
			sql.append(" 	AND table_comment LIKE concat( '%', :table_comment, '%' )  ");
		}

		return getSqlPersister().findPagination(pageNow, pageSize, sql.toString(), mapEx);
	}


	/**
	 * 根据表名查询表结构
	 *
	 * @param tableName
	 * @return
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<MapEx> selectTableColumnsByName(String tableName) {
		// Returns one VAL/TXT pair per column in ordinal order; TXT falls back to the column name
		// when the comment is null or empty.
		StringBuffer sql = new StringBuffer();

		sql.append(" SELECT ");
		sql.append(" 	column_name \"VAL\", ");
		sql.append(" 	(CASE WHEN column_comment IS NULL OR column_comment='' THEN column_name ELSE column_comment END)  \"TXT\" ");
		sql.append(" FROM ");
		sql.append(" 	information_schema.COLUMNS  ");
		sql.append(" WHERE ");
		sql.append(" 	table_name = ?  ");
		sql.append(" 	AND table_schema = ( SELECT DATABASE() )  ");
		sql.append(" ORDER BY ");
		sql.append(" 	ordinal_position ");

		return (List<MapEx>) getSqlPersister().find(sql.toString(), tableName);
	}

	@Override
	public MapEx generateCode(MapEx mapEx) {
		// tableData arrives as a JSON array string, and a missing key yields an empty list.
		List tableData = JSONUtils.toJavaList(mapEx.getString("tableData", "[]"));
		String moduleName = mapEx.getString("moduleName", "").trim();
		// 模块名用作目录名，规整后须仍在所在目录内（包名中的点都变成分隔符，不会跳出）
		Path viewRoot = Paths.get(EntityGeneraterConstants.PROJECT_WEBAPP_PATH).normalize();
		// Resolving and normalizing before the prefix test rejects names such as "../x" that would
		// climb out of the view root; an empty name resolves to the root itself and passes.
		if (!viewRoot.resolve(moduleName).normalize().startsWith(viewRoot)) {
			throw new BizException("模块名称不合法");
		}
		//获得模板参数
		MapEx templateParams = entityParamsResolverService.getEntityTemplateParams(mapEx);
		//组件生产参数
		templateParams.set("moduleName", moduleName);
		// buildData is a comma list of build codes, for example "01,03", which generates the
		// controller and then the entity; a missing key makes split fail on null.
		List<String> buildList = Lists.newArrayList(Arrays.asList(mapEx.getString("buildData").split(",")));
		templateParams.set("tableData", tableData);

		templateParams.set("isRemove", mapEx.getString("isRemove"));
		templateParams.set("removeVal", mapEx.getString("removeVal"));

		// The converted removeVal is stored next to the raw value, so templates can use either
		// form.
		templateParams.set("removeValToHump", MapUtils.convertToHumpString(mapEx.getString("removeVal")));


		//数据处理
		List<Map<String, Object>> mapListJson = tableData;

		// Each row is sorted by its string flags; a row lacking listView, formView or searchIs
		// throws NullPointerException on toString.
		List<Map<String, Object>> tabelDataForm = Lists.newArrayList();
		List<Map<String, Object>> tableDataList = Lists.newArrayList();
		List<Map<String, Object>> tableDataSearch = Lists.newArrayList();
		List<Map<String, Object>> tabelDataFormHide = Lists.newArrayList();

		for (Map<String, Object> map : mapListJson) {
			if ("1".equals(map.get("listView").toString())) {
				tableDataList.add(map);
			}
			if ("1".equals(map.get("formView").toString())) {
				tabelDataForm.add(map);
			}
			if ("1".equals(map.get("searchIs").toString())) {
				tableDataSearch.add(map);
			}
			// formView "1" sends a row to the form list and "0" to the hidden list, so any other
			// value is left out of both.
			if ("0".equals(map.get("formView").toString())) {
				tabelDataFormHide.add(map);
			}
		}

		templateParams.set("tableDataList", tableDataList);
		templateParams.set("tabelDataForm", tabelDataForm);
		templateParams.set("tableDataSearch", tableDataSearch);
		templateParams.set("tabelDataFormHide", tabelDataFormHide);

		// Codes run in the order given, unknown codes are ignored and a repeated code writes the
		// same files again; every builder shares the one templateParams map.
		buildList.forEach(item -> {
			switch (item) {
				case "01":
					buildController(templateParams);
					break;
				case "02":
					buildService(templateParams);
					buildServiceImpl(templateParams);
					break;
				case "03":
					buildEntity(templateParams);
					break;
				case "04":
					buildDialog(templateParams);
					buildPage(templateParams);
					break;
				default:
					break;
			}
		});
		// The generated file paths returned by the build methods are discarded here.
		return null;
	}


	/**
	 * 生成相关组件
	 */


	/**
	 * buildEntity
	 *
	 * @param templateParams
	 * @return
	 */

	public String buildEntity(MapEx templateParams) {
		// Taking the separator as "/", packageName "io.maple.app" and module "User" give
		// io/maple/app/user/model/UserEntity.java under the project root.
		String moduleName = templateParams.getString("moduleName");
		String packagePath = templateParams.getString("packageName", "").trim().replace(".", EntityGeneraterConstants.PATH_SEPARATOR) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + "model";
		String filePath = EntityGeneraterConstants.PROJECT_ROOT_PATH + EntityGeneraterConstants.PATH_SEPARATOR + packagePath + EntityGeneraterConstants.PATH_SEPARATOR + initCap(moduleName) + "Entity.java";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/EntityTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}

	/**
	 * buildController
	 *
	 * @param templateParams
	 * @return
	 */

	public String buildController(MapEx templateParams) {
		// The path is laid out like buildEntity but with a controller directory and a
		// Controller.java suffix.
		String moduleName = templateParams.getString("moduleName");
		String packagePath = templateParams.getString("packageName", "").trim().replace(".", EntityGeneraterConstants.PATH_SEPARATOR) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + "controller";
		String filePath = EntityGeneraterConstants.PROJECT_ROOT_PATH + EntityGeneraterConstants.PATH_SEPARATOR + packagePath + EntityGeneraterConstants.PATH_SEPARATOR + initCap(moduleName) + "Controller.java";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/ControllerTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}


	/**
	 * buildService
	 *
	 * @param templateParams
	 * @return
	 */
	public String buildService(MapEx templateParams) {
		// The path is laid out like buildEntity but with a service directory and a Service.java
		// suffix.
		String moduleName = templateParams.getString("moduleName");
		String packagePath = templateParams.getString("packageName", "").trim().replace(".", EntityGeneraterConstants.PATH_SEPARATOR) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + "service";
		String filePath = EntityGeneraterConstants.PROJECT_ROOT_PATH + EntityGeneraterConstants.PATH_SEPARATOR + packagePath + EntityGeneraterConstants.PATH_SEPARATOR + initCap(moduleName) + "Service.java";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/ServiceTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}

	/**
	 * buildServiceImpl
	 *
	 * @param templateParams
	 * @return
	 */
	public String buildServiceImpl(MapEx templateParams) {
		// Goes one directory deeper than buildService, into service/impl.
		String moduleName = templateParams.getString("moduleName");
		String packagePath = templateParams.getString("packageName", "").trim().replace(".", EntityGeneraterConstants.PATH_SEPARATOR) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + "service" + EntityGeneraterConstants.PATH_SEPARATOR + "impl";
		String filePath = EntityGeneraterConstants.PROJECT_ROOT_PATH + EntityGeneraterConstants.PATH_SEPARATOR + packagePath + EntityGeneraterConstants.PATH_SEPARATOR + initCap(moduleName) + "ServiceImpl.java";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/ServiceImplTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}


	/**
	 * buildDialog
	 *
	 * @param templateParams
	 * @return
	 */

	public String buildDialog(MapEx templateParams) {
		// Writes to the view root, then a directory and a file both named from the lower-cased
		// module, which is the directory the check in generateCode guards.
		String moduleName = templateParams.getString("moduleName");

		String filePath = EntityGeneraterConstants.PROJECT_WEBAPP_PATH + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + "Dialog.ftl";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/DialogTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}

	/**
	 * buildPage
	 *
	 * @param templateParams
	 * @return
	 */
	public String buildPage(MapEx templateParams) {
		// Lands next to the dialog file, with the suffix Page.ftl instead of Dialog.ftl.
		String moduleName = templateParams.getString("moduleName");
		String filePath = EntityGeneraterConstants.PROJECT_WEBAPP_PATH + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + EntityGeneraterConstants.PATH_SEPARATOR + initUncap(moduleName) + "Page.ftl";
		String txt = FreemarkerHelper.getInstance().templateToString("generate/build/PageTemplate.ftl", templateParams);
		return EntityGeneraterUtil.writeStringToFile(filePath, txt);
	}

	/**
	 * Copies through a Java serialization round trip, so every element and nested value must be
	 * Serializable or writeObject throws NotSerializableException.
	 */
	public List deepCopy(List<MapEx> src) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List<MapEx>) in.readObject();
	}

	/**
	 * 检查表公有字段没的话添加
	 *
	 * @param tname
	 */
	public void CheckPublicTable(String tname) {
		// Collects which of the six shared column names already exist on the table into one
		// comma-joined string.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		String jdbcType = Application.getInstance().getAppConfig().getJdbcType();
		// The "dm" JDBC type uses LISTAGG; any other type uses GROUP_CONCAT, and both return one
		// row.
		if ("dm".equals(jdbcType)) {
			sql.append(" 	LISTAGG(column_name, ',') \"column\" ");
		} else {
			sql.append(" 	GROUP_CONCAT(column_name) \"column\" ");
		}
		sql.append(" FROM ");
		sql.append(" 	information_schema.COLUMNS  ");
		sql.append(" WHERE ");
		sql.append(" 	table_schema = ( SELECT DATABASE ( ) )  ");
		sql.append(" 	AND table_name = ?  ");
		sql.append(" 	AND column_name IN ( 'create_user_id', 'create_time', 'modify_user_id', 'modify_time', 'valid_flag','obj_id' ) ");

		MapEx columnRow = getSqlPersister().getRow(sql.toString(), tname);

		// A backtick inside the name is doubled so the name stays one quoted identifier: a`b
		// becomes `a``b`.
		String table = quoteIdentifier(tname);

		List<String> sqlList = Lists.newArrayList();


		// A blank result means none of the six columns exist, so the else branch adds all of them.
		if (!StringUtil.isBlank(columnRow.getString("column"))) {

			String columns = columnRow.getString("column");
			// A substring search is enough because the query only returns these six names and none
			// contains another.
			if (columns.indexOf("create_user_id") < 0) {

				sqlList.add("alter table " + table + " add create_user_id varchar(32) DEFAULT NULL COMMENT '创建人id'");
			}
			if (columns.indexOf("create_time") < 0) {

				sqlList.add("alter table " + table + " add create_time timestamp NULL DEFAULT NULL COMMENT '创建时间' ");
			}
			if (columns.indexOf("modify_user_id") < 0) {

				sqlList.add("alter table " + table + " add modify_user_id varchar(32) DEFAULT NULL COMMENT '修改人id' ");
			}
			if (columns.indexOf("modify_time") < 0) {

				sqlList.add("alter table " + table + " add  modify_time timestamp NULL DEFAULT NULL ON UPDATE CURRENT_TIMESTAMP COMMENT '修改时间'");
			}
			if (columns.indexOf("valid_flag") < 0) {
				sqlList.add("alter table " + table + " add valid_flag char(1) DEFAULT NULL COMMENT '有效标记(1 有效，0 无效)'");
			}
			// obj_id is added NOT NULL before being made the primary key, so the key statement
			// always follows the column statement.
			if (columns.indexOf("obj_id") < 0) {
				sqlList.add("alter table " + table + " add obj_id varchar(32) NOT NULL COMMENT '普惠服务分类id'");
				sqlList.add("alter table " + table + " add primary key(obj_id);");
			}

		} else {
			sqlList.add("alter table " + table + " add create_user_id varchar(32) DEFAULT NULL COMMENT '创建人id'");
			sqlList.add("alter table " + table + " add modify_user_id varchar(32) DEFAULT NULL COMMENT '修改人id'");
			sqlList.add("alter table " + table + " add valid_flag char(1) DEFAULT NULL COMMENT '有效标记(1 有效，0 无效)'");
			sqlList.add("alter table " + table + " add create_time timestamp NULL DEFAULT NULL COMMENT '创建时间' ");
			sqlList.add("alter table " + table + " add modify_time timestamp NULL DEFAULT NULL ON UPDATE CURRENT_TIMESTAMP COMMENT '修改时间'");
			sqlList.add("alter table " + table + " add obj_id varchar(32) NOT NULL COMMENT '普惠服务分类id'");
			sqlList.add("alter table " + table + " add primary key(obj_id);");
		}


		// The statements go to the persister as one list only when there is work to do, so a table
		// that already has all six columns runs no ALTER.
		if (sqlList.size() > 0) {
			getSqlPersister().executeNoneQuery(sqlList);
		}

	}


	@Override
	public MapEx fetchTabelFieldPager(MapEx params) {
		// Lists the columns of :tname in ordinal order, each with default generator settings such
		// as an input control, form and list view on and search off.
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT ");
		sql.append(" 	TABLE_SCHEMA \"dname\", ");
		sql.append(" 	TABLE_NAME \"tname\", ");
		sql.append(" 	COLUMN_NAME \"field\", ");
		sql.append(" 	ORDINAL_POSITION \"sort\", ");
		sql.append(" 	IS_NULLABLE \"nullIs\", ");
		sql.append(" 	DATA_TYPE \"dataType\", ");
		sql.append(" 	CHARACTER_MAXIMUM_LENGTH maxLen, ");
		sql.append(" 	CHARACTER_OCTET_LENGTH octetLen, ");
		sql.append(" 	COLUMN_KEY \"pk\", ");
		sql.append(" 	COLUMN_COMMENT \"comment\", ");
		sql.append(" 	NUMERIC_PRECISION \"precision\", ");
		sql.append(" 	NUMERIC_SCALE \"point\", ");
		// 常量列须带 AS，否则 MySQL 把相邻的两个字符串拼接为一个值
		sql.append(" 	'input' AS \"conType\", ");
		sql.append(" 	'01' AS \"dicType\", ");
		sql.append(" 	'' AS \"dicValue\", ");
		sql.append(" 	'0' AS \"searchIs\", ");
		sql.append(" 	'1' AS \"formView\", ");
		sql.append(" 	'1' AS \"listView\",  ");
		sql.append(" 	'0' AS \"reg\"  ");
		sql.append(" FROM ");
		sql.append(" 	information_schema.COLUMNS  ");
		sql.append(" WHERE ");
		sql.append(" 	table_name = :tname  ");
		sql.append(" 	AND table_schema = ( SELECT DATABASE() )  ");
		sql.append(" ORDER BY ");
		sql.append(" 	ordinal_position ");


		// params must supply the tname named parameter.
		List<MapEx> mapExList = (List<MapEx>) getSqlPersister().find(sql.toString(), params);

		for (MapEx mapEx : mapExList) {

			// attr holds the converted form of the column name, for use as the field name in
			// generated code.
			mapEx.set("attr", MapUtils.convertToHumpString(mapEx.getString("field")));
		}


		// The caller gets code 0 with the rows under data.
		return MapEx.create("code", 0L).set("data", mapExList);
	}

	private String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	/**
	 * Lower-cases only the first character, for example "UserInfo" gives "userInfo"; null and
	 * empty input come back unchanged.
	 */
	public String initUncap(String str) {
		if (str == null || "".equals(str)) {
			return str;
		}
		if (str.length() == 1) {
			return str.toLowerCase();
		}
		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

	/**
	 * Upper-cases only the first character, for example "userInfo" gives "UserInfo"; null and
	 * empty input come back unchanged.
	 */
	public String initCap(String str) {
		if (str == null || "".equals(str)) {
			return str;
		}
		if (str.length() == 1) {
			return str.toUpperCase();
		}
		return str.substring(0, 1).toUpperCase() + str.substring(1);
	}

}
