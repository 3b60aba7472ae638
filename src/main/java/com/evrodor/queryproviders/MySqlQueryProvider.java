/*
 * Supplies the MySQL-specific strings for the query-provider contract: the JDBC URL and driver
 * class for the one driver label it recognises, a connection property, and INFORMATION_SCHEMA
 * queries for tables, views, columns, keys and indexes. A driver name that doesn't match exactly
 * gets empty strings back. IsEnumType drives the enum handling in
 * MySqlDatabaseInfoLoader.LoadAttributes.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class MySqlQueryProvider extends AbstractQueryProvider {

	/**
	 * Compared with equals, so the driver label must match this text exactly, including case.
	 */
	public static final String MYSQL = "mySQL JDBC Driver (Type 4)";
	
	@Override
	public String GetConnectionString(ConnectionInfo connInfo) {
		if (connInfo.GetDriver().equals(MYSQL)) {
			return 
				"jdbc:mysql://" 
				+ connInfo.GetServer()
				+ ":" 
				+ connInfo.GetPort()
				+ "/" 
				+ connInfo.GetDatabase();
		}
		return "";
	}

	@Override
	public String GetDriverClass(String driverName) {
		if (driverName.equals(MYSQL)) {
			return "com.mysql.jdbc.Driver";
		}
		return "";
	}

	@Override
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props) {
		// Makes the driver report the labels of the SHOW results, which the loader reads, as names
		props.put("useOldAliasMetadataBehavior", "true");
	}

	@Override
	public boolean IsExceptionName(String objectName) {
		// Always false, so no object name is treated as an exception.
		return false;
	}

	@Override
	public boolean IsEnumType(String dbType) {
		// Only lowercase "enum" matches; "ENUM" or "set" return false, so "set('x','y')" keeps
		// type set and gets length 'x','y' in the loader.
		if (dbType.equals("enum")) {
			return true;
		}
		return false;
	}

	@Override
	public String GetTablesQuery() {
		// There is no schema filter, so rows come from every schema the account can see; TBLSCHEMA
		// tells them apart.
		String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
		String conditionsInQuery = " WHERE t.TABLE_TYPE = 'BASE TABLE'";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetViewsQuery() {
		String attsInQuery = "SELECT t.TABLE_NAME AS VIEWNAME, t.TABLE_SCHEMA AS VIEWSCHEMA";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
		String conditionsInQuery = " WHERE t.TABLE_TYPE = 'VIEW'";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetAttributesQuery() {
		String attsInQuery = 
			"SELECT t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL";
		// CHARACTER_MAXIMUM_LENGTH is NULL for non-character types such as int.
		attsInQuery += ", c.DATA_TYPE AS ATTTYPE, c.CHARACTER_MAXIMUM_LENGTH AS ATTLENGTH, c.COLUMN_COMMENT AS ATTDSC";
		String tablesInQuery = 
			" FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c";
		// Join is on schema and table name, so tables with the same name in different schemas
		// keep their own columns.
		String conditionsInQuery = " WHERE t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	@Override
	public String GetPrimaryKeysQuery() {
		String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t, INFORMATION_SCHEMA.COLUMNS c";
		String conditionsInQuery = " WHERE t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA AND c.COLUMN_KEY = 'PRI'";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	@Override
	public String GetForeignKeysQuery() {
		String attsInQuery = "SELECT kcu.TABLE_NAME AS TBLNAME, kcu.COLUMN_NAME AS ATTNAME";
		attsInQuery += ", kcu.REFERENCED_TABLE_NAME AS FKTBLNAME, kcu.REFERENCED_COLUMN_NAME AS FKATTNAME";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c, INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu";
		// Matching on schema, constraint name and table keeps same-named constraints from other
		// tables or schemas from pairing up.
		String conditionsInQuery = " WHERE c.CONSTRAINT_TYPE = 'FOREIGN KEY' AND c.CONSTRAINT_SCHEMA = kcu.CONSTRAINT_SCHEMA";
		conditionsInQuery += " AND c.CONSTRAINT_NAME = kcu.CONSTRAINT_NAME AND c.TABLE_SCHEMA = kcu.TABLE_SCHEMA AND c.TABLE_NAME = kcu.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	@Override
	public String GetIndexesQuery() {
		// STATISTICS has one row per index column, so an index on n columns appears n times here.
		String attsInQuery = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME AS IDXNAME, st.NON_UNIQUE IDXUNIQUE";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.STATISTICS st";
		return attsInQuery + tablesInQuery;
	}

	@Override
	public String GetIndexAttributesQuery() {
		// COLLATION is A for ascending or NULL when the index is not sorted.
		String attsInQuery = "SELECT st.TABLE_NAME AS TBLNAME, st.INDEX_NAME IDXNAME, st.COLUMN_NAME ATTNAME, st.COLLATION ATTORDER";
		String tablesInQuery = " FROM INFORMATION_SCHEMA.STATISTICS st";
		return attsInQuery + tablesInQuery;
	}

	@Override
	public boolean LoadSynonyms() {
		return false;
	}

	@Override
	public String GetAttributesQuery(String schema, String table) {
		return "";
	}

	@Override
	public String GetPrimaryKeysQuery(String schema, String table) {
		return "";
	}

	@Override
	public String GetForeignKeysQuery(String schema, String table) {
		return "";
	}
	
	@Override
	public String GetIndexesQuery(String schema, String table) {
		return "";
	}
	
	@Override
	public String GetIndexAttributesQuery(String schema, String table) {
		return "";
	}
}
