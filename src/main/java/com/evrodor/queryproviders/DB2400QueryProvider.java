/*
 * Supplies the connection URL, driver class and catalog queries for the iSeries Toolbox driver.
 * GetConnectionString has a side effect: it stores the connection's database name, with quotes
 * doubled, as the schema that each catalog query embeds in its WHERE clause. It must therefore run
 * before any Get...Query method, or those queries compare against an empty schema.
 * SetConnectionProperties passes the same database name as the library list. The queries read
 * system catalog views and alias their columns mostly to the names DB2QueryProvider uses.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2400QueryProvider extends AbstractQueryProvider {
	
	public static final String TOOLBOX = "iSeries Toolbox (Type 4)";
	
	/**
	 * Schema filter for the catalog queries: empty until GetConnectionString sets it, and null if
	 * the connection info had no database name.
	 */
	private String userSchema;
	
	public DB2400QueryProvider() {
		super();
		userSchema = "";
	}
	
	public String GetConnectionString(ConnectionInfo connInfo) {
		userSchema = connInfo.GetDatabase();
		if (userSchema != null) {
			// the schema name is embedded in SQL string literals
			userSchema = userSchema.replace("'", "''");
		}
		if (connInfo.GetDriver().equals(DB2400QueryProvider.TOOLBOX)) {
			return "jdbc:as400://" + connInfo.GetServer();
		}
		else {
			return "";
		}
	}

	public String GetDriverClass(String driverName) {
		if (driverName.equals(DB2400QueryProvider.TOOLBOX)) {
			return "com.ibm.as400.access.AS400JDBCDriver";
		}
		else {
			return "";
		}			
	}

	public void SetConnectionProperties(ConnectionInfo connInf, Properties props) {
		// The database name goes in here unescaped, as the driver's library list, while the
		// queries use the quote-doubled copy held in userSchema.
		props.put("naming","system"); 
		props.put("libraries",connInf.GetDatabase());
	}

	public boolean IsExceptionName(String objectName) {
		// Case-sensitive prefix test: "SYSTABLES" is an exception name, but "sysdata" and "MYSYS"
		// are not.
		return objectName.startsWith("SYS");
	}

	public boolean IsEnumType(String dbType) {
		return false;
	}

	public String GetTablesQuery() {
		
		String attsInQuery = "SELECT t.TABLE_NAME TBLNAME, t.TABLE_SCHEMA TBLSCHEMA";
		String tablesInQuery = " FROM SYSTABLES t";
		// Keeps only rows of the stored schema with one of two table-type codes; views come from
		// the same catalog through GetViewsQuery.
		String conditionsInQuery = " WHERE " +
								   "t.TABLE_SCHEMA = '" + this.userSchema + "' " +
								   "AND (t.TABLE_TYPE = 'T' OR t.TABLE_TYPE = 'P')";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}

	public String GetViewsQuery() {
		
		String attsInQuery = "SELECT v.TABLE_NAME VIEWNAME, v.TABLE_SCHEMA VIEWSCHEMA";
		String tablesInQuery = " FROM SYSTABLES v";
		String conditionsInQuery = " WHERE " +
								   "v.TABLE_SCHEMA = '" + this.userSchema + "' " +
								   "AND v.TABLE_TYPE = 'V'";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}

	public String GetAttributesQuery() {
		
		String attsInQuery = "SELECT c.TABLE_SCHEMA OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.IS_NULLABLE ATTNULL";
		attsInQuery += ", c.DATA_TYPE ATTTYPE, c.LENGTH ATTLENGTH, c.LONG_COMMENT ATTDSC";
		attsInQuery += ", c.COLUMN_HEADING ATTCOLHDG, c.COLUMN_TEXT ATTCOLTXT, c.NUMERIC_SCALE ATTDECIMALS";
		String tablesInQuery = " FROM SYSCOLUMNS c";
		String conditionsInQuery = " WHERE c.TABLE_SCHEMA = '" + this.userSchema + "'";
		
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetPrimaryKeysQuery() {
		
		String attsInQuery = "SELECT c.TABLE_SCHEMA TBLSCHEMA, c.TABLE_NAME TBLNAME, sc.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM SYSCST c, SYSCSTCOL sc";
		String conditionsInQuery = " WHERE " +
								   "c.TABLE_SCHEMA = '" + this.userSchema + "' AND c.CONSTRAINT_TYPE = 'PRIMARY KEY' " +
								   "AND c.CONSTRAINT_SCHEMA = sc.CONSTRAINT_SCHEMA";
		conditionsInQuery += " AND c.CONSTRAINT_NAME = sc.CONSTRAINT_NAME";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetForeignKeysQuery() {		

		// Pairs each foreign-key column with the column it references. sc is the foreign-key
		// constraint, and src links it to the unique key it references. scc1 and skc2 give the
		// constraint's own columns, and skc gives the referenced key's columns. Equal
		// ORDINAL_POSITION on skc2 and skc lines them up one to one, and scol supplies the
		// referenced column's name through skc.COLUMN_POSITION. FKID is the name of the referenced
		// unique constraint.
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, scc1.TABLE_NAME TBLNAME, scc1.COLUMN_NAME ATTNAME, sc.TABLE_SCHEMA FKTBLSCHEMA, scol.TABLE_NAME FKTBLNAME, scol.COLUMN_NAME FKATTNAME, src.UNIQUE_CONSTRAINT_NAME FKID";
		String tablesInQuery = " FROM SYSCST sc, SYSREFCST src, SYSCSTCOL scc1, SYSKEYCST skc, SYSCOLUMNS scol, SYSKEYCST skc2";
		String conditionsInQuery = " WHERE " +
								   "sc.TABLE_SCHEMA = '" + this.userSchema + "' AND sc.CONSTRAINT_TYPE = 'FOREIGN KEY' " +
								   "AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME";
		conditionsInQuery += " AND sc.CONSTRAINT_NAME = src.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = src.CONSTRAINT_SCHEMA";
		conditionsInQuery += " AND sc.CONSTRAINT_NAME = scc1.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = scc1.CONSTRAINT_SCHEMA";
		conditionsInQuery += " AND src.UNIQUE_CONSTRAINT_SCHEMA = skc.CONSTRAINT_SCHEMA AND src.UNIQUE_CONSTRAINT_NAME = skc.CONSTRAINT_NAME";
		conditionsInQuery += " AND src.CONSTRAINT_SCHEMA = skc2.CONSTRAINT_SCHEMA AND src.CONSTRAINT_NAME = skc2.CONSTRAINT_NAME";
		conditionsInQuery += " AND scc1.TABLE_NAME = skc2.TABLE_NAME AND scc1.TABLE_SCHEMA = skc2.TABLE_SCHEMA AND scc1.COLUMN_NAME = skc2.COLUMN_NAME";
		conditionsInQuery += " AND scol.TABLE_NAME = skc.TABLE_NAME AND scol.TABLE_SCHEMA = skc.TABLE_SCHEMA AND skc2.ORDINAL_POSITION = skc.ORDINAL_POSITION AND skc.COLUMN_POSITION = scol.ORDINAL_POSITION";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;

		return totalQuery;
	}

	public String GetIndexesQuery() {
		
		String attsInQuery = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.IS_UNIQUE IDXUNIQUE";
		String tablesInQuery = " FROM SYSINDEXES i";
		String conditionsInQuery = " WHERE " +
								   "i.TABLE_SCHEMA = '" + this.userSchema + "'";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetIndexAttributesQuery() {
		
		// One row per key column of each index in the schema, matched to its index by both index
		// name and schema.
		String attsInQuery = "SELECT i.TABLE_SCHEMA TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.ORDERING ATTORDER, c.ORDINAL_POSITION ATTPOS";
		String tablesInQuery = " FROM SYSINDEXES i, SYSKEYS c";
		String conditionsInQuery = " WHERE " +
								   "i.TABLE_SCHEMA = '" + this.userSchema + "' AND i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_SCHEMA = c.INDEX_SCHEMA";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}

	// consider PKs as indexes too
	public String GetOtherIndexesQuery() {
		
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME, sc.CONSTRAINT_NAME IDXNAME";
		String tablesInQuery = " FROM SYSCST sc";
		String conditionsInQuery = " WHERE " +
								   "sc.TABLE_SCHEMA = '" + this.userSchema + "' AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetOtherIndexAttributesQuery() {
		
		// Lists the columns of each primary-key constraint so the keys returned by
		// GetOtherIndexesQuery get attributes; unlike GetIndexAttributesQuery, it returns no order
		// or position column.
		String attsInQuery = "SELECT sc.TABLE_SCHEMA TBLSCHEMA, sc.TABLE_NAME TBLNAME, sc.CONSTRAINT_NAME IDXNAME, scc.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM SYSCST sc, SYSCSTCOL scc";
		String conditionsInQuery = " WHERE " +
								   "sc.TABLE_SCHEMA = '" + this.userSchema + "' AND sc.CONSTRAINT_TYPE = 'PRIMARY KEY'";
		conditionsInQuery += " AND sc.CONSTRAINT_NAME = scc.CONSTRAINT_NAME AND sc.CONSTRAINT_SCHEMA = scc.CONSTRAINT_SCHEMA";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}

	/**
	 * Per-table query variants return empty strings here, and LoadSynonyms reports false, so this
	 * provider offers only the whole-schema queries.
	 */
	public String GetAttributesQuery(String schema, String table) {
		return "";
	}

	public String GetPrimaryKeysQuery(String schema, String table) {
		return "";
	}

	public String GetForeignKeysQuery(String schema, String table) {
		return "";
	}

	public String GetIndexesQuery(String schema, String table) {
		return "";
	}

	public String GetIndexAttributesQuery(String schema, String table) {
		return "";
	}

	public boolean LoadSynonyms() {
		return false;
	}

}
