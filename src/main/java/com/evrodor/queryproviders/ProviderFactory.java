package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

/**
 * Maps the DBMS name in a ConnectionInfo to a new provider instance on every call. DB2400 and
 * DB2400NATIVE share one provider class.
 */
public abstract class ProviderFactory {

	public static IQueryProvider GetQueryProvider(ConnectionInfo connInfo) {
		if (connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER)) {
			return new SqlServerQueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.ORACLE)) {
			return new OracleQueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.MYSQL)) {
			return new MySqlQueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.POSTGRESQL)) {
			return new PostgreSqlQueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.INFORMIX)) {
			return new InformixQueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.DB2)) {
			return new DB2QueryProvider();
		} else if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400) || connInfo.GetDBMS().equals(ConnectionInfo.DB2400NATIVE)) {
			return new DB2400QueryProvider();
		}

		// Any unmatched DBMS name yields null, so callers must check the result before using it.
		return null;
	}

}
