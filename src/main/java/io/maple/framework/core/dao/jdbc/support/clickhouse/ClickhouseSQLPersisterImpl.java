/*
 * Builds the count query for paging. It strips ORDER BY, then either wraps the query as a subquery
 * or rewrites its select list to count(*).
 */
package io.maple.framework.core.dao.jdbc.support.clickhouse;

import com.google.common.collect.Lists;

import io.maple.framework.core.dao.jdbc.support.JdbcDaoSupportEx;
import io.maple.framework.core.dao.jdbc.support.SQLPersister;

import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;

public class ClickhouseSQLPersisterImpl extends JdbcDaoSupportEx implements SQLPersister {

	@Override
	public String parseCountSql(String sql) {
		
		// strip ORDER BY clauses before building the count query, function calls and quoted names included
		sql = sql.replaceAll("(?i)\\s+ORDER\\s+BY\\s+(?:[\\w\\s.,'\"`]|\\((?:[^()]|\\([^()]*\\))*\\))+", "");
		String result = "SELECT COUNT(*) FROM ("+sql+") count";
		
		String validateSql = sql.toUpperCase();
		// Any DISTINCT or GROUP text, even inside a name, keeps the wrapped form, because
		// rewriting the select list would change what is counted.
		if(validateSql.contains("DISTINCT") || validateSql.contains("GROUP")){
			return result;
		}
		
		// Only a plain SELECT parses and casts cleanly. A union or a parse error falls to the
		// catch, and the wrapped form is returned.
		try {
			Select select = (Select) CCJSqlParserUtil.parse(sql);
			PlainSelect pselect = (PlainSelect) select.getSelectBody();
			List<SelectItem> list = Lists.newArrayList();
			list.add(new SelectExpressionItem(new Column("count(*)")));
			pselect.setSelectItems(list);
			result = select.toString();
		} catch (Exception e) {
			//ignore;
		} 
		
		return result;
	}

}
