package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

public abstract class ProviderFactory {

	/**
	 * Matching is exact and case-sensitive on the DBMS label. Two labels share the iSeries
	 * provider, and an unknown label returns null, so callers must check for it.
	 */
	public static IQueryProvider GetQueryProvider(ConnectionInfo connInfo) {
		if (connInfo.GetDBMS().equals("SQL Server")) {
			return new SqlServerQueryProvider();
		} else if (connInfo.GetDBMS().equals("Oracle")) {
			return new OracleQueryProvider();
		} else if (connInfo.GetDBMS().equals("MySQL")) {
			return new MySqlQueryProvider();
		} else if (connInfo.GetDBMS().equals("PostgreSQL")) {
			return new PostgreSqlQueryProvider();
		} else if (connInfo.GetDBMS().equals("Informix")) {
			return new InformixQueryProvider();
		} else if (connInfo.GetDBMS().equals("DB2 Universal Database")) {
			return new DB2QueryProvider();
		} else if (connInfo.GetDBMS().equals("DB2 UDB for iSeries") || connInfo.GetDBMS().equals("iSeries Native")) {
			return new DB2400QueryProvider();
		}

		return null;
	}

}
