package io.maple.framework.core.resolver.database;

/**
 * 数据库脚本解析器(暂不支持)
 */
public final class DatabaseScriptResolver {
	
	/**
	 * 执行sql脚本文件中的sql(暂未实现)
	 * @param sqlFilePath sql脚本文件路径
	 */
	public static void executeSQLScript(String sqlFilePath) { }

}
