/*
 * Declares what each DBMS supplies for connecting and for reading its catalog: the JDBC driver
 * class, the connection string and properties, checks for exception names, enum types and
 * synonyms, and one query per DataSet table.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

/**
 * The DBMS-specific part of a connection: the driver, the connection string and properties, and
 * the catalog queries whose columns fill the DataSet tables.
 */
public interface IQueryProvider {

	public String GetConnectionString(ConnectionInfo connInfo);

	public String GetDriverClass(String driverName);

	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props);

	public boolean IsExceptionName(String objectName);

	public boolean IsEnumType(String dbType);

	public boolean IsSynonym(String schemaName, String refSchemaName, String tableName, String refTableName);

	public boolean LoadSynonyms();

	/**
	 * InformixDatabaseInfoLoader runs these argument-free queries once each, in this order:
	 * tables, views, attributes, primary keys, foreign keys, indexes, index columns.
	 */
	public String GetTablesQuery();

	public String GetViewsQuery();

	public String GetAttributesQuery();

	public String GetPrimaryKeysQuery();

	public String GetForeignKeysQuery();

	public String GetIndexesQuery();

	public String GetIndexAttributesQuery();

	public String GetAttributesQuery(String schema, String table);

	public String GetPrimaryKeysQuery(String schema, String table);

	public String GetForeignKeysQuery(String schema, String table);

	public String GetIndexesQuery(String schema, String table);

	public String GetIndexAttributesQuery(String schema, String table);
}
