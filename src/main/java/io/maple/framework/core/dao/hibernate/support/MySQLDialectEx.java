/*
 * Adds two HQL functions to the MySQL 5.7 InnoDB dialect: gbk(x) renders as convert(x using gbk)
 * and returns a string, and bitand(a, b) renders as (a & b) and returns an integer.
 */
package io.maple.framework.core.dao.hibernate.support;

import org.hibernate.dialect.MySQL57InnoDBDialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;
import org.hibernate.type.IntegerType;
import org.hibernate.type.StringType;

public class MySQLDialectEx extends MySQL57InnoDBDialect {
	public MySQLDialectEx() {
		registerFunction("gbk", new SQLFunctionTemplate(StringType.INSTANCE, "convert(?1 using gbk)"));
		registerFunction("bitand", new SQLFunctionTemplate(IntegerType.INSTANCE, "(?1 & ?2)"));
	}
}
