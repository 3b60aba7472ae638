/*
 * Supplies connection URLs, driver class names and catalog queries for DB2 through four named
 * drivers. The driver name in the connection info picks both the URL form in GetConnectionString
 * and the class in GetDriverClass; an unknown name gives an empty string from each. The catalog
 * queries read SYSCAT views with no schema filter and alias their columns to the names the DB2400
 * provider uses. No state is kept between calls, so they can be made in any order.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class DB2QueryProvider extends AbstractQueryProvider {
	
	public static final String DB2JCC = "IBM DB2 Driver (JCC)";
	public static final String DB2T4 = "IBM DB2 Driver (Type 4)";
	public static final String MERANT4 = "Merant JDBC Connect (Type 4)";
	public static final String MERANT3 = "Merant SequeLink (Type 3)";
	
	public DB2QueryProvider() {
		super();
	}
	
	public String GetConnectionString(ConnectionInfo connInfo) {
		if (connInfo.GetDriver().equals(DB2QueryProvider.DB2JCC)) {
			return "jdbc:db2://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		}
		if (connInfo.GetDriver().equals(DB2QueryProvider.DB2T4)) {
			return "jdbc:db2://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		}
		else if (connInfo.GetDriver().equals(DB2QueryProvider.MERANT4)) {
			return "jdbc:db2://" + connInfo.GetServer() + ":" + connInfo.GetPort() + ";databaseName=" + connInfo.GetDatabase();
		}
		else if (connInfo.GetDriver().equals(DB2QueryProvider.MERANT3)) {
			return "jdbc:sequelink://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/[DB2 on NT]database=" + connInfo.GetDatabase();
		}
		else {
			return "";
		}
	}
	
	public String GetDriverClass(String driverName) {
		if (driverName.equals(DB2QueryProvider.DB2JCC)) {
			return "com.ibm.db2.jcc.DB2Driver";
		}
		if (driverName.equals(DB2QueryProvider.DB2T4)) {
			return "COM.ibm.db2.jdbc.net.DB2Driver";
		}
		else if (driverName.equals(DB2QueryProvider.MERANT4)) {
			return "com.merant.datadirect.jdbc.db2.DB2Driver";
		}
		else if (driverName.equals(DB2QueryProvider.MERANT3)) {
			return "intersolv.jdbc.sequelink.SequeLinkDriver";
		}
		else {
			return "";
		}					
	}
	
	public void SetConnectionProperties(ConnectionInfo connInf, Properties props) {
		// no extra connection properties are needed
	}
	
	/**
	 * On DB2 no object name is treated as an exception, unlike the "SYS" prefix rule of the DB2400
	 * provider.
	 */
	public boolean IsExceptionName(String objectName) {
		return false;
	}
	
	public boolean IsEnumType(String dbType) {
		return false;
	}
	
	public String GetTablesQuery() {
		
		String attsInQuery = "SELECT t.TABNAME TBLNAME, t.TABSCHEMA TBLSCHEMA";
		String tablesInQuery = " FROM SYSCAT.TABLES t";
		String totalQuery = attsInQuery + tablesInQuery;
		
		return totalQuery;
	}
	
	public String GetViewsQuery() {
		
		String attsInQuery = "SELECT v.VIEWNAME VIEWNAME, v.VIEWSCHEMA VIEWSCHEMA";
		String tablesInQuery = " FROM SYSCAT.VIEWS v";
		String totalQuery = attsInQuery + tablesInQuery;
		
		return totalQuery;
	}
	
	public String GetAttributesQuery() {
		
		String attsInQuery = "SELECT c.TABSCHEMA OBJSCHEMA, c.TABNAME OBJNAME, c.COLNAME ATTNAME, c.NULLS ATTNULL";
		attsInQuery += ", c.TYPENAME ATTTYPE, c.LENGTH ATTLENGTH, c.REMARKS ATTDSC, c.IDENTITY ATTAUTONUM";
		String tablesInQuery = " FROM SYSCAT.COLUMNS c";
		
		String totalQuery = attsInQuery + tablesInQuery;
		
		return totalQuery;
	}

	public String GetPrimaryKeysQuery() {
		
		String attsInQuery = "SELECT c.TABSCHEMA TBLSCHEMA, c.TABNAME TBLNAME, c.COLNAME ATTNAME";
		String tablesInQuery = " FROM SYSCAT.COLUMNS c";
		// Columns with a non-zero KEYSEQ are taken as primary-key columns; rows whose KEYSEQ is
		// null also drop out, since a comparison with null is never true in SQL.
		String conditionsInQuery = " WHERE " +
								   "c.KEYSEQ<>0";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetForeignKeysQuery() {
		
		// k1 holds the referencing constraint's columns and k2 the referenced key's columns.
		// Joining on equal COLSEQ pairs the nth foreign-key column with the nth key column, so a
		// two-column key yields two rows that share one FKID.
		String attsInQuery = "SELECT k1.TABSCHEMA TBLSCHEMA, r.TABNAME TBLNAME, k1.COLNAME ATTNAME, k2.TABSCHEMA FKTBLSCHEMA, r.REFTABNAME FKTBLNAME, k2.COLNAME FKATTNAME, r.CONSTNAME FKID";
		String tablesInQuery = " FROM SYSCAT.REFERENCES r, SYSCAT.KEYCOLUSE k1, SYSCAT.KEYCOLUSE k2";
		String conditionsInQuery = " WHERE " +
								   "r.CONSTNAME = k1.CONSTNAME AND r.TABSCHEMA = k1.TABSCHEMA AND r.TABNAME = k1.TABNAME"; 
		conditionsInQuery += " AND r.REFKEYNAME = k2.CONSTNAME AND r.REFTABSCHEMA = k2.TABSCHEMA AND r.REFTABNAME = k2.TABNAME";
		conditionsInQuery += " AND k1.COLSEQ = k2.COLSEQ"; 
								   
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	public String GetIndexesQuery() {
		
		String attsInQuery = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME, i.INDNAME IDXNAME, i.UNIQUERULE IDXUNIQUE";
		String tablesInQuery = " FROM SYSCAT.INDEXES i";
		String totalQuery = attsInQuery + tablesInQuery;
		
		return totalQuery;
	}
	
	public String GetIndexAttributesQuery() {
		
		String attsInQuery = "SELECT i.TABSCHEMA TBLSCHEMA, i.TABNAME TBLNAME, ic.INDNAME IDXNAME, ic.COLNAME ATTNAME, ic.COLORDER ATTORDER, ic.COLSEQ ATTPOS";
		String tablesInQuery = " FROM SYSCAT.INDEXES i, SYSCAT.INDEXCOLUSE ic";
		// Joins each index to its columns by index schema and name; ATTORDER and ATTPOS come
		// straight from INDEXCOLUSE.
		String conditionsInQuery = " WHERE i.INDSCHEMA = ic.INDSCHEMA AND i.INDNAME = ic.INDNAME";
		String totalQuery = attsInQuery + tablesInQuery + conditionsInQuery;
		
		return totalQuery;
	}
	
	/**
	 * There is no synonym support, and the per-table variants below return empty strings, so only
	 * the catalog-wide queries give SQL.
	 */
	public boolean LoadSynonyms() {
		return false;
	}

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
}
