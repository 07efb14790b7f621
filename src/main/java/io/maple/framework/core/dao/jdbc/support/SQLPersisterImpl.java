/*
 * Binds SQLPersister to JdbcDaoSupportEx, adding no members of its own.
 */
package io.maple.framework.core.dao.jdbc.support;

public class SQLPersisterImpl extends JdbcDaoSupportEx implements SQLPersister {
	
}
