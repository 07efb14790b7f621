/*
 * Runs plain SQL through Spring's JDBC templates: positional parameters go to the JdbcTemplate and
 * Map parameters go to the NamedParameterJdbcTemplate. Rows are turned into maps by
 * QueryRowMapper, or by QueryRowMapper(true) in the Hump variants. On top of this it builds INSERT
 * statements from a map and provides batch updates, Oracle sequence reads and paging. Paging first
 * derives a count query with parseCountSql and clamps the requested page, then rewrites the SQL
 * with ROWNUM or LIMIT according to the static dbmsType. For Oracle, setDbType must therefore run
 * before any paging or insert building.
 */
package io.maple.framework.core.dao.jdbc.support;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.MapUtils;
import io.maple.framework.core.utils.Page;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;
import org.springframework.jdbc.support.incrementer.OracleSequenceMaxValueIncrementer;
import org.springframework.jdbc.support.rowset.SqlRowSet;

public class JdbcDaoSupportEx extends NamedParameterJdbcDaoSupport implements SQLPersister {
	public static final int DBTYPE_ORACLE = 0;
	public static final int DBTYPE_MYSQL = 1;
	/**
	 * Static and public, so every instance shares it: a call to setDbType on any one instance
	 * changes paging and quoting for all of them. Defaults to MySQL.
	 */
	public static int dbmsType = DBTYPE_MYSQL;

	public void setDbType(String dbType) {
		// The match is case-sensitive: a value containing "oracle" selects Oracle, while "Oracle"
		// or any other value selects MySQL. A null argument throws NullPointerException.
		dbmsType = (dbType.indexOf("oracle") >= 0) ? DBTYPE_ORACLE : DBTYPE_MYSQL;
	}

	public MapEx<String, ?> getRow(String sql, Object... params) {
		// Runs the whole query and keeps only the first mapped row; an empty result gives null.
		List<MapEx<String, ?>> items = (List<MapEx<String, ?>>) find(sql, params);
		return (items.size() > 0) ? items.get(0) : null;
	}

	public MapEx<String, ?> getRow(String sql, Map<?, ?> param) {
		List<MapEx<String, ?>> items = (List<MapEx<String, ?>>) find(sql, param);
		return items.size() > 0 ? items.get(0) : null;
	}

	public MapEx<String, ?> getHumpRow(String sql, Object... params) {
		List<MapEx<String, ?>> items = (List<MapEx<String, ?>>) findHump(sql, params);
		return (items.size() > 0) ? items.get(0) : null;
	}

	public MapEx<String, ?> getHumpRow(String sql, Map<?, ?> param) {
		List<MapEx<String, ?>> items = (List<MapEx<String, ?>>) findHump(sql, param);
		return items.size() > 0 ? items.get(0) : null;

	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public Map getOrderedRow(String sql, Map<String, ?>... param) {
		// Only the first map of the varargs is used; passing none gives an empty parameter map.
		Map<String, ?> realParams = (param.length > 0 ? param[0] : new HashMap<String, Object>());
		SqlRowSet rs = getNamedParameterJdbcTemplate().queryForRowSet(sql, realParams);
		if (rs == null) {
			return null;
		}
		// A LinkedHashMap keeps the keys in the order of the select-list columns.
		Map result = Maps.newLinkedHashMap();
		int columnCount = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			// rs.first() moves to the first row again for each column. With no rows, every column
			// label still appears mapped to null, so an empty result gives a map of nulls rather
			// than null. Values are read as strings.
			result.put(rs.getMetaData().getColumnLabel(i), (rs.first()) ? rs.getString(i) : null);
		}
		return result;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public Map getOrderedHumpRow(String sql, Map<String, ?>... param) {
		Map<String, ?> realParams = (param.length > 0 ? param[0] : new HashMap<String, Object>());
		SqlRowSet rs = getNamedParameterJdbcTemplate().queryForRowSet(sql, realParams);
		if (rs == null) {
			return null;
		}
		Map result = Maps.newLinkedHashMap();
		int columnCount = rs.getMetaData().getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			// Keys go through MapUtils.convertToHumpString; everything else matches getOrderedRow.
			result.put(MapUtils.convertToHumpString(rs.getMetaData().getColumnLabel(i)),
					(rs.first()) ? rs.getString(i) : null);
		}
		return result;
	}

	
	public String getOne(String sql, Object... params) {
		SqlRowSet rs = getJdbcTemplate().queryForRowSet(sql, params);
		// Returns the first column of the first row as a string, or null when there are no rows.
		// The paging methods parse their record count from this value.
		return rs.next() ? rs.getString(1) : null;
	}

	public String getOne(String sql, Map params) {
		SqlRowSet rs = getNamedParameterJdbcTemplate().queryForRowSet(sql, params);
		return rs.next() ? rs.getString(1) : null;
	}
	
	public List<String> getColumn(String sql, Object... params) {
		List<String> results = Lists.newArrayList();
		SqlRowSet rs = getJdbcTemplate().queryForRowSet(sql, params);
		while (rs.next()) {
			results.add(rs.getString(1));
		}
		return results;
	}

	public List<String> getColumn(String sql, Map params) {
		List<String> results = Lists.newArrayList();
		SqlRowSet rs = getNamedParameterJdbcTemplate().queryForRowSet(sql, params);
		while (rs.next()) {
			results.add(rs.getString(1));
		}
		return results;
	}

	public List<Long> getColumnLong(String sql, Object... params) {
		List<Long> results = Lists.newArrayList();
		SqlRowSet rs = getJdbcTemplate().queryForRowSet(sql, params);
		while (rs.next()) {
			// SqlRowSet.getLong returns 0 for SQL NULL, so a null cell becomes 0L.
			results.add(Long.valueOf(rs.getLong(1)));
		}
		return results;
	}

	public List<Long> getColumnLong(String sql, Map params) {
		List<Long> results = Lists.newArrayList();
		SqlRowSet rs = getNamedParameterJdbcTemplate().queryForRowSet(sql, params);
		while (rs.next()) {
			results.add(Long.valueOf(rs.getLong(1)));
		}
		return results;
	}
	
	
	
	
	
	public List<?> find(String sql, Map params) {
		return getNamedParameterJdbcTemplate().query(sql, params, new QueryRowMapper());
	}

	public List<?> find(String sql, RowMapper rowMapper) {
		return getJdbcTemplate().query(sql, rowMapper);
	}

	/**
	 * A single Map argument goes to find(String, Map), and a single RowMapper goes to find(String,
	 * RowMapper), instead of this method. This happens because Java resolves non-varargs overloads
	 * before varargs ones.
	 */
	public List<?> find(String sql, Object... params) {
		return getJdbcTemplate().query(sql, params, new QueryRowMapper());
	}

	public List<?> findHump(String sql, Map params) {
		return getNamedParameterJdbcTemplate().query(sql, params, new QueryRowMapper(true));
	}

	public List<?> findHump(String sql, Object... params) {
		return getJdbcTemplate().query(sql, params, new QueryRowMapper(true));
	}

	public List<?> find(String sql, RowMapper rowMapper, Object... params) {
		return getJdbcTemplate().query(sql, params, rowMapper);
	}

	/**
	 * Reads alternating keys and values: {"id", 5, "name", "x"} gives id=5 and name=x. A repeated
	 * key keeps its last value. An odd length throws ArrayIndexOutOfBoundsException on the final
	 * key, and a non-String key throws ClassCastException.
	 */
	protected Map<String, Object> createNamedParameter(Object[] paramPairs) {
		Map<String, Object> param = Maps.newHashMap();
		for (int i = 0; i < paramPairs.length; i += 2) {
			param.put((String) paramPairs[i], paramPairs[(i + 1)]);
		}
		return param;
	}

	public int executeNonQuery(String sql) {
		// Passes an empty array so the varargs JdbcTemplate update runs with no parameters.
		return executeNonQuery(sql, new Object[0]);
	}
	public int executeNonQuery(String sql, Map params) {
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	
	public int executeNonQuery(String sql, Object... params) {
		return getJdbcTemplate().update(sql, params);
	}	
	public int executeNoneQuery(String sql, Map params) {
		return getNamedParameterJdbcTemplate().update(sql, params);
	}
	public int executeNoneQuery(String sql, Object... params) {
		return getJdbcTemplate().update(sql, params);
	}
	public int createTableRecord(String tableName, MapEx<?, ?> data) {
		// Values are stored in the same loop that lists the columns, so params[i] always lines up
		// with the i-th placeholder.
		Object[] params = new Object[data.entrySet().size()];
		StringBuffer fields = new StringBuffer();
		StringBuffer placeHolder = new StringBuffer();
		int i = 0;
		for (@SuppressWarnings("rawtypes")
		Iterator it = data.entrySet().iterator(); it.hasNext();) {
			@SuppressWarnings("rawtypes")
			Map.Entry item = (Map.Entry) it.next();
			params[i] = item.getValue();
			if (i > 0) {
				fields.append(",");
				placeHolder.append(",");
			}
			placeHolder.append("?");
			// MySQL column names get backticks so that reserved words can be used as column names;
			// Oracle names are written as given. With {name=a, age=3} on MySQL this yields INSERT
			// INTO t(`name`,`age`) VALUES (?,?) with parameters [a, 3].
			if (dbmsType == DBTYPE_MYSQL) {
				fields.append("`" + item.getKey() + "`");
			} else {
				fields.append(item.getKey());
			}
			 
			i++;
		}
		// An empty map yields INSERT INTO t() VALUES () with no parameters.
		String sql = "INSERT INTO " + tableName + "(" + fields.toString() + ") VALUES (" + placeHolder.toString()
				+ ")";
		return executeNonQuery(sql, params);
	}

	private String getPaginationSql(String sql, int now, int pageSize) {
		// Pages are 1-based: page 3 with size 10 starts at offset 20.
		int startPos = (now - 1) * pageSize;
		switch (dbmsType) {
		case DBTYPE_ORACLE:
			return getPageSqlOracle(sql, startPos, pageSize);
		case DBTYPE_MYSQL:
			return getPageSqlMysql(sql, startPos, pageSize);
		}
		// Reached only when dbmsType holds neither constant. setDbType never produces such a
		// value, but a direct write to the public field can.
		throw new RuntimeException("invalid database type");
	}

	private String getPageSqlOracle(String sqlString, int startPos, int pageSize) {
		StringBuffer buff = new StringBuffer();
		// Keeps rows with ROWNUM in (startPos, startPos + pageSize]: offset 20 and size 10 give rows
		// 21 to 30.
		int endPos = startPos + pageSize;
		buff.append("SELECT *  FROM (SELECT A.*, ROWNUM rn FROM (").append(sqlString).append(") a ");
		buff.append(" WHERE ROWNUM <=").append(endPos).append(") b WHERE b.rn>").append(startPos);
		return buff.toString();
	}

	private String getPageSqlMysql(String sqlString, int startPos, int pageSize) {
		StringBuffer buff = new StringBuffer();
		// Page 3 with size 10 appends LIMIT 20, 10, which skips 20 rows and returns 10.
		buff.append(sqlString).append(" LIMIT ").append(startPos).append(", ").append(pageSize);
		return buff.toString();
	}

	public int[] executeNoneQuery(String[] sqls) {
		// Each string runs as its own statement in one JDBC batch; the result holds one update
		// count per statement.
		return getJdbcTemplate().batchUpdate(sqls);
	}

	public int[] executeNoneQuery(List<String> sqlList) {
		return getJdbcTemplate()
				.batchUpdate(sqlList.toArray(new String[sqlList.size()]));
	}

	public String getSequence(String sequenceName) {
		// only support oracle
		OracleSequenceMaxValueIncrementer incr = new OracleSequenceMaxValueIncrementer(getDataSource(), sequenceName);
		return incr.nextStringValue();
	}

	public long getSequenceLong(String sequenceName) {
		// only support oracle
		OracleSequenceMaxValueIncrementer incr = new OracleSequenceMaxValueIncrementer(getDataSource(), sequenceName);
		return incr.nextLongValue();
	}

	public int[] executeBatchNoneQuery(String sql, List<Object[]> batchArgs) {
		// Runs one statement once per Object[] in batchArgs, with each array binding the
		// positional parameters; the result holds one count per array.
		return getJdbcTemplate().batchUpdate(sql, batchArgs);
	}

	public String parseCountSql(String sql) {
		String result = " SELECT count(*) c FROM (" + sql + ") count";
		// The fallback wraps the query as a derived table aliased count, since MySQL requires an
		// alias for a subquery in FROM. The check is a plain substring test on the upper-cased
		// text, so a column such as GROUP_ID, or the word distinct inside a literal, also takes
		// the wrapped form.
		String validateSql = sql.toUpperCase();
		if (validateSql.contains("DISTINCT") || validateSql.contains("GROUP")) {
			return result;
		}
		try { 
			// Otherwise the select list is replaced with count(*), keeping FROM, WHERE and the
			// rest; the ordering is dropped, since it may name a select-list alias. A parse failure
			// or a non-plain select such as a UNION leaves the wrapped form.
			Select select = (Select) CCJSqlParserUtil.parse(sql);
			PlainSelect pselect = (PlainSelect) select.getSelectBody();
			List<SelectItem> list = Lists.newArrayList();
			list.add(new SelectExpressionItem(new Column("count(*)")));
			pselect.setSelectItems(list);
			pselect.setOrderByElements(null);
			result = select.toString();

		} catch (Exception e) {
		}
		return result;
	}

	public Page findPagination(int now, int pageSize, RowMapper rowMapper, String sql, Object... params) {
		String countSQL = parseCountSql(sql);
		// The count comes back from getOne as a string and is parsed here; the same params bind to
		// both the count query and the page query.
		int recordCount = Integer.parseInt(getOne(countSQL, params));
		int remainder = recordCount % pageSize;
		// This is ceiling division: 25 records at size 10 give 2 + 1 = 3 pages. Zero records give
		// 0 pages, which is then raised to 1. A pageSize of 0 throws ArithmeticException at the
		// remainder.
		int pageCount = recordCount / pageSize + ((remainder > 0) ? 1 : 0);
		if (pageCount <= 0) {
			pageCount = 1;
		}
		// now is clamped to the range 1 to pageCount, upper bound first, so page 7 of 3 becomes 3,
		// and page 0 or below becomes 1.
		if (now > pageCount) {
			now = pageCount;
		}
		if (now <= 0) {
			now = 1;
		}
		String pageSql = getPaginationSql(sql, now, pageSize);
		Page pager = new Page();
		pager.setPageCurrent(now);
		// A null mapper falls back to find(pageSql, params), which maps rows with QueryRowMapper.
		if (rowMapper == null) {
			pager.setData(find(pageSql, params));
		} else {
			pager.setData(find(pageSql, rowMapper, params));
		}
		pager.setTotal(recordCount);
		pager.setPageSize(pageSize);
		pager.setPageCount(pageCount);
		return pager;
	}

	public Page findHumpPagination(int now, int pageSize, String sql, Object... params) {
		String countSQL = parseCountSql(sql);
		// Uses the same counting and clamping as findPagination, with rows mapped by findHump.
		int recordCount = Integer.parseInt(getOne(countSQL, params));
		int remainder = recordCount % pageSize;
		int pageCount = recordCount / pageSize + ((remainder > 0) ? 1 : 0);
		if (pageCount <= 0) {
			pageCount = 1;
		}
		if (now > pageCount) {
			now = pageCount;
		}
		if (now <= 0) {
			now = 1;
		}
		String pageSql = getPaginationSql(sql, now, pageSize);
		Page pager = new Page();
		pager.setPageCurrent(now);
		pager.setData(findHump(pageSql, params));
		pager.setTotal(recordCount);
		pager.setPageSize(pageSize);
		pager.setPageCount(pageCount);
		return pager;
	}

	public Page findHumpPagination(int now, int pageSize, String sql, Map<?, ?> params) {
		String countSQL = parseCountSql(sql);
		// Named parameters: the Map is bound by name in both the count query and the page query.
		int recordCount = Integer.parseInt(getOne(countSQL, params));
		int remainder = recordCount % pageSize;
		int pageCount = recordCount / pageSize + ((remainder > 0) ? 1 : 0);
		if (pageCount <= 0) {
			pageCount = 1;
		}
		if (now > pageCount) {
			now = pageCount;
		}
		if (now <= 0) {
			now = 1;
		}
		String pageSql = getPaginationSql(sql, now, pageSize);
		Page pager = new Page();
		pager.setPageCurrent(now);
		pager.setData(findHump(pageSql, params));
		pager.setTotal(recordCount);
		pager.setPageSize(pageSize);
		pager.setPageCount(pageCount);
		return pager;
	}

	public Page findPagination(int now, int pageSize, String sql, Object... params) {
		return findPagination(now, pageSize, null, sql, params);
	}

	public Page findPagination(int now, int pageSize, String sql, Map<?, ?> params) {
		String countSQL = parseCountSql(sql);
		int recordCount = Integer.parseInt(getOne(countSQL, params));
		int remainder = recordCount % pageSize;
		int pageCount = recordCount / pageSize + ((remainder > 0) ? 1 : 0);
		if (pageCount <= 0) {
			pageCount = 1;
		}
		if (now > pageCount) {
			now = pageCount;
		}
		if (now <= 0) {
			now = 1;
		}
		String pageSql = getPaginationSql(sql, now, pageSize);
		Page pager = new Page();
		pager.setPageCurrent(now);
		pager.setData(find(pageSql, params));
		pager.setTotal(recordCount);
		pager.setPageSize(pageSize);
		pager.setPageCount(pageCount);
		return pager;
	}
	@Override
	public List<?> findPageList(int now, int pageSize, String sql, Map<?, ?> params) {
		// There is no count query and no clamping here: now goes straight into the offset, so a
		// page past the end returns an empty list.
		return find(getPaginationSql(sql, now, pageSize), params);
	}
	public List<?> findPageList(int now, int pageSize, String sql, Object... params) {
		return find(getPaginationSql(sql, now, pageSize), params);
	}

	public List<?> findHumpPageList(int now, int pageSize, String sql, Map<?, ?> params) {
		return findHump(getPaginationSql(sql, now, pageSize), params);
	}

	public List<?> findHumpPageList(int now, int pageSize, String sql, Object... params) {
		return findHump(getPaginationSql(sql, now, pageSize), params);
	}
	public void execute(String sql) {
		// Runs the statement with no parameters and returns nothing, as for DDL.
		getJdbcTemplate().execute(sql);		
	}
}
