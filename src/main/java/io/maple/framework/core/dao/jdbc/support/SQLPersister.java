/*
 * Declares the JDBC query and update contract: single rows as MapEx, single string values, columns
 * of strings or longs, row lists, paged results as Page, statement execution, batch execution, a
 * createTableRecord call taking a table name and a MapEx, sequence lookups by name, and
 * count-query building. Most operations come in two parameter forms, positional varargs and a Map.
 * Several read methods have a Hump twin beside the plain one.
 */
package io.maple.framework.core.dao.jdbc.support;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.Page;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public interface SQLPersister extends Persister {

	MapEx<String, ?> getRow(String sql, Object... params);
	
	MapEx<String, ?> getRow(String sql, Map<?, ?> params);
	
	MapEx<String, ?> getHumpRow(String sql, Object... params);
	
	MapEx<String, ?> getHumpRow(String sql, Map<?, ?> params);

	/**
	 * Unlike getRow, the ordered variants return a raw Map and take any number of Map parameter
	 * sets.
	 */
	Map getOrderedRow(String sql, Map<String, ?>... params);

	Map getOrderedHumpRow(String sql, Map<String, ?>... params);

	String getOne(String sql, Map<?, ?> params);
	
	String getOne(String sql, Object... params);

	List<String> getColumn(String sql, Object... params);

	List<String> getColumn(String sql, Map<?, ?> params);

	List<Long> getColumnLong(String sql, Object... params);

	List<Long> getColumnLong(String sql, Map<?, ?> params);

	List<?> find(String sql, Map params);

	List<?> find(String sql, RowMapper rowMapper);
	
	List<?> find(String sql, Object... params);

	List<?> findHump(String sql, Map<?, ?> params);

	List<?> findHump(String sql, Object... params);

	List<?> find(String sql, RowMapper rowMapper, Object... params);

	int executeNonQuery(String sql, Map<?, ?> params);

	int executeNonQuery(String sql, Object... params);

	/**
	 * executeNoneQuery is declared beside executeNonQuery with the same parameter forms, plus
	 * array and list overloads that return int[].
	 */
	int executeNoneQuery(String sql, Map<?, ?> params);
	
	int executeNoneQuery(String sql, Object... params);
	
	int[] executeNoneQuery(String[] sqls);
	
	int[] executeNoneQuery(List<String> sqls);

	int createTableRecord(String tableName, MapEx<?, ?> record);

	String getSequence(String sequenceName);

	long getSequenceLong(String sequenceName);
	
	Page findPagination(int pageNo, int pageSize, RowMapper rowMapper, String sql, Object... params);

	Page findPagination(int pageNo, int pageSize, String sql, Object... params);

	Page findPagination(int pageNo, int pageSize, String sql, Map<?, ?> params);

	Page findHumpPagination(int pageNo, int pageSize, String sql, Object... params);

	Page findHumpPagination(int pageNo, int pageSize, String sql, Map<?, ?> params);

	int[] executeBatchNoneQuery(String sql, List<Object[]> paramsList);
	
	/**
	 * Returns SQL text for counting rows; ClickhouseSQLPersisterImpl builds it from the query
	 * after removing its ORDER BY clauses.
	 */
	String parseCountSql(String sql);
	
	List<?> findPageList(int pageNo, int pageSize, String sql, Map<?, ?> params);

	List<?> findPageList(int pageNo, int pageSize, String sql, Object... params);

	List<?> findHumpPageList(int pageNo, int pageSize, String sql, Map<?, ?> params);

	List<?> findHumpPageList(int pageNo, int pageSize, String sql, Object... params);
	
	void execute(String sql);
}
