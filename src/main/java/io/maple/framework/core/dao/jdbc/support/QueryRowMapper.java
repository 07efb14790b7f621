/*
 * Maps each JDBC row to a MapEx keyed by column label, passed through MapUtils.convertToHumpString
 * when hump is set. Date and timestamp columns are read as Timestamp, and every other column is
 * read as a string.
 */
package io.maple.framework.core.dao.jdbc.support;

import io.maple.framework.core.data.MapEx;
import io.maple.framework.core.utils.MapUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.jdbc.core.RowMapper;

public final class QueryRowMapper implements RowMapper<MapEx<String, ?>> {

	private boolean hump;

	private ResultSetMetaData meta;

	public QueryRowMapper() {
	}

	public QueryRowMapper(boolean hump) {
		this.hump = hump;
	}

	@Override
	public MapEx<String, ?> mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Metadata is taken from the first result set seen and then reused, so one instance
		// assumes that every row it maps has the same columns.
		if (meta == null) {
			meta = rs.getMetaData();
		}
		MapEx<String, ?> map = new MapEx<>();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			String key = meta.getColumnLabel(i);
			if (hump) {
				key = MapUtils.convertToHumpString(key);
			}
			int columnType = meta.getColumnType(i);
			if (columnType == Types.TIMESTAMP || columnType == Types.DATE) {
				map.set(key, rs.getTimestamp(i));
			} else {
				map.set(key, rs.getString(i));
			}
		}
		return map;
	}

}
