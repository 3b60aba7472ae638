/*
 * Builds connection details and Oracle data-dictionary SQL for loading database metadata.
 * GetConnectionString and GetDriverClass each map one of four driver labels to a JDBC URL or a
 * driver class name, and return an empty string for any other label. The parameterless query
 * methods read the USER_ catalog views, so they cover the connected schema and report it through
 * the USER pseudo-column. The overloads taking a schema and table read the ALL_ views, filter by
 * owner and name, and pass both values through EscapeLiteral. Each overload renames its columns to
 * the same fixed aliases as its parameterless twin, such as TBLNAME and ATTNAME.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class OracleQueryProvider extends AbstractQueryProvider
{
	/**
	 * These labels are matched by exact, case-sensitive equals in both GetConnectionString and
	 * GetDriverClass, so adding a driver needs a branch in each.
	 */
	public static final String INET = "I-Net Auguro (Type 4)";
	public static final String MERANT = "Merant SequeLink (Type 3)";
	public static final String ORATHIN = "Oracle Thin (Type 4)";
	public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";

	public String GetConnectionString(ConnectionInfo connInfo)
	{
		if(connInfo.GetDriver().equals(INET))
			return "jdbc:inetora:" + connInfo.GetServer() + ":" + connInfo.GetPort() + ":" + connInfo.GetDatabase();
		if(connInfo.GetDriver().equals(MERANT))
			return "jdbc:sequelink://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/[Oracle]";
		if(connInfo.GetDriver().equals(ORATHIN))
			return "jdbc:oracle:thin:@" + connInfo.GetServer() + ":" + connInfo.GetPort() + ":" + connInfo.GetDatabase();
		if(connInfo.GetDriver().equals(POSTSQL))
			return "jdbc:postgresql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		return "";
	}

	/**
	 * Returns the class name to load for a label, with the same empty-string result for unknown
	 * labels and the same null behaviour.
	 */
	public String GetDriverClass(String driverName)
	{
		if(driverName.equals(INET))
			return "com.inet.ora.OraDriver";
		if(driverName.equals(MERANT))
			return "intersolv.jdbc.sequelink.SequeLinkDriver";
		if(driverName.equals(ORATHIN))
			return "oracle.jdbc.driver.OracleDriver";
		if(driverName.equals(POSTSQL))
			return "org.postgresql.Driver";
		return "";
	}
	
	/**
	 * Adds nothing, so props stays exactly as the caller passed it.
	 */
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props)
	{
		return;
	}
	
	/**
	 * Any name holding a dollar sign counts, so "A$B" gives true and "AB" gives false.
	 */
	public boolean IsExceptionName(String objectName)
	{
		if(objectName.indexOf("$") != -1)
			return true;
		return false;
	}

	/**
	 * No database type is treated as an enum by this provider.
	 */
	public boolean IsEnumType(String dbType)
	{
		return false;
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String EscapeLiteral(String value)
	{
		// Null passes through unchanged; otherwise each quote is doubled, so O'Brien becomes
		// O''Brien.
		if(value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Builds one four-column branch of the tables UNION. For USER_TABLES both names are TABLE_NAME
	 * and the schema is USER, so each table refers to itself. For USER_SYNONYMS, TBLNAME is the
	 * synonym, REFTBLNAME the table it points to and REFTBLSCHEMA that table's owner.
	 */
	private String GetTablesQuery(String catalogView, String colName, String schemaCol)
	{
		String attsInQuery = "SELECT t." + colName + " TBLNAME, USER TBLSCHEMA, t.TABLE_NAME REFTBLNAME, " + schemaCol + " REFTBLSCHEMA";
		String tablesInQuery = " FROM " + catalogView + " t";
		return 	(attsInQuery + tablesInQuery);
	}

	public String GetTablesQuery()
	{
		String query = GetTablesQuery("USER_TABLES", "TABLE_NAME", "USER");
		// LoadSynonyms returns true here, so the synonym branch is appended. UNION takes its
		// column names from the first branch and drops duplicate rows.
		if(LoadSynonyms())
		{
			query = query + " UNION ";
			query = query + GetTablesQuery("USER_SYNONYMS", "SYNONYM_NAME", "t.TABLE_OWNER");
		}
		return query;
	}

	public String GetViewsQuery()
	{
		// Lists only view names; the schema is always the connected user.
		String attsInQuery = "SELECT t.VIEW_NAME VIEWNAME, USER VIEWSCHEMA";
		String tablesInQuery = " FROM USER_VIEWS t";
		return attsInQuery + tablesInQuery;
	}

	public String GetAttributesQuery()
	{
		String attsInQuery = "SELECT USER OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
		attsInQuery += ", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE ATTSCALE";
		String tablesInQuery = " FROM USER_TAB_COLUMNS c, USER_COL_COMMENTS cc";
		// The (+) marks make these Oracle outer joins, so columns with no comment still appear,
		// with ATTDSC null.
		String conditionsInQuery = " WHERE c.TABLE_NAME = cc.TABLE_NAME(+) AND c.COLUMN_NAME = cc.COLUMN_NAME(+)";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetPrimaryKeysQuery()
	{
		String attsInQuery = "SELECT USER TBLSCHEMA, t.TABLE_NAME TBLNAME, c.COLUMN_NAME ATTNAME";
		// Joining USER_TABLES keeps only constraints whose table is listed there.
		String tablesInQuery = " FROM USER_TABLES tb, USER_CONSTRAINTS t, USER_CONS_COLUMNS c";
		// Type 'P' selects primary key constraints, giving one row per key column.
		String conditionsInQuery = " WHERE t.CONSTRAINT_TYPE = 'P' AND t.CONSTRAINT_NAME = c.CONSTRAINT_NAME";
		conditionsInQuery += " AND t.TABLE_NAME = c.TABLE_NAME AND tb.TABLE_NAME = t.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetForeignKeysQuery()
	{
		String attsInQuery = "SELECT USER TBLSCHEMA, auc.TABLE_NAME TBLNAME, aucc.COLUMN_NAME ATTNAME";
		attsInQuery = attsInQuery + ", USER FKTBLSCHEMA, uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME";
		attsInQuery = attsInQuery + ", auc.CONSTRAINT_NAME FKID";
		String tablesInQuery = " FROM USER_CONSTRAINTS uc, USER_CONSTRAINTS auc, USER_CONS_COLUMNS ucc, USER_CONS_COLUMNS aucc, USER_TABLES t1, USER_TABLES t2";
		// auc is the referencing constraint, and its R_CONSTRAINT_NAME names uc, the key it points
		// at. For example, ORDERS.CUST_ID referencing CUSTOMERS.ID gives TBLNAME ORDERS, ATTNAME
		// CUST_ID, FKTBLNAME CUSTOMERS, FKATTNAME ID and FKID the constraint's name.
		String conditionsInQuery = " WHERE (auc.CONSTRAINT_TYPE = 'R' OR auc.CONSTRAINT_TYPE = 'C') AND auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND auc.R_CONSTRAINT_NAME <> ' ' AND uc.TABLE_NAME = ucc.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND auc.TABLE_NAME = aucc.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND uc.TABLE_NAME = t1.TABLE_NAME AND auc.TABLE_NAME = t2.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME";
		// Matching POSITION pairs the columns of a composite key in order, rather than yielding
		// every cross combination of the two column lists.
		conditionsInQuery = conditionsInQuery + " AND ucc.POSITION = aucc.POSITION";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetIndexesQuery()
	{
		// UNIQUENESS holds the catalog's text value, UNIQUE or NONUNIQUE, rather than a boolean.
		String attsInQuery = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
		String tablesInQuery = " FROM USER_INDEXES i, USER_TABLES t";
		String conditionsInQuery = " WHERE t.TABLE_NAME = i.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	public String GetIndexAttributesQuery()
	{
		// DESCEND gives ASC or DESC for each column, and COLUMN_POSITION gives its place within
		// the index.
		String attsInQuery = "SELECT USER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
		String tablesInQuery = " FROM USER_TABLES t, USER_INDEXES i, USER_IND_COLUMNS c";
		String conditionsInQuery = " WHERE i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_NAME = c.TABLE_NAME AND t.TABLE_NAME = i.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/**
	 * Read by GetTablesQuery to decide whether synonyms join the table list.
	 */
	public boolean LoadSynonyms()
	{
		return true;
	}

	public String GetAttributesQuery(String schema, String table)
	{
		String attsInQuery = "SELECT c.OWNER OBJSCHEMA, c.TABLE_NAME OBJNAME, c.COLUMN_NAME ATTNAME, c.NULLABLE ATTNULL";
		attsInQuery += ", c.DATA_TYPE ATTTYPE, c.DATA_LENGTH ATTLENGTH, cc.COMMENTS ATTDSC, c.DATA_PRECISION ATTPREC, c.DATA_SCALE ATTSCALE";
		String tablesInQuery = " FROM ALL_TAB_COLUMNS c, ALL_COL_COMMENTS cc";
		// Owner and table are compared as exact literals, so they must match the case stored in
		// the catalog, where unquoted Oracle names are kept in upper case.
		String conditionsInQuery = " WHERE c.OWNER = '" + EscapeLiteral(schema) + "' AND c.TABLE_NAME = '" + EscapeLiteral(table) + "'";
		conditionsInQuery += " AND c.TABLE_NAME = cc.TABLE_NAME(+) AND c.COLUMN_NAME = cc.COLUMN_NAME(+)";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public String GetPrimaryKeysQuery(String schema, String table)
	{
		String attsInQuery = "SELECT tb.OWNER TBLSCHEMA, t.TABLE_NAME TBLNAME, c.COLUMN_NAME ATTNAME";
		String tablesInQuery = " FROM ALL_TABLES tb, ALL_CONSTRAINTS t, ALL_CONS_COLUMNS c";
		// The owner and name filter sits on ALL_TABLES; the constraint and column rows reach it
		// only through the table-name joins.
		String conditionsInQuery = " WHERE tb.OWNER = '" + EscapeLiteral(schema) + "' AND tb.TABLE_NAME = '" + EscapeLiteral(table) + "'";
		conditionsInQuery += " AND t.CONSTRAINT_TYPE = 'P' AND t.CONSTRAINT_NAME = c.CONSTRAINT_NAME";
		conditionsInQuery += " AND t.TABLE_NAME = c.TABLE_NAME AND tb.TABLE_NAME = t.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public String GetForeignKeysQuery(String schema, String table)
	{
		String attsInQuery = "SELECT auc.OWNER TBLSCHEMA, auc.TABLE_NAME TBLNAME, aucc.COLUMN_NAME ATTNAME";
		attsInQuery = attsInQuery + ", uc.OWNER FKTBLSCHEMA, uc.TABLE_NAME FKTBLNAME, ucc.COLUMN_NAME FKATTNAME";
		attsInQuery = attsInQuery + ", auc.CONSTRAINT_NAME FKID";
		String tablesInQuery = " FROM ALL_CONSTRAINTS uc, ALL_CONSTRAINTS auc, ALL_CONS_COLUMNS ucc, ALL_CONS_COLUMNS aucc, ALL_TABLES t1, ALL_TABLES t2";
		// Same join as the USER_ version, but limited to the given schema and table: auc, the
		// referencing side, lies in that table, and uc, the referenced side, in that schema.
		String conditionsInQuery = " WHERE (auc.CONSTRAINT_TYPE = 'R' OR auc.CONSTRAINT_TYPE = 'C') AND auc.R_CONSTRAINT_NAME = uc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND uc.OWNER = '" + EscapeLiteral(schema) + "'";
		conditionsInQuery = conditionsInQuery + " AND auc.OWNER = '" + EscapeLiteral(schema) + "'";
		conditionsInQuery = conditionsInQuery + " AND auc.TABLE_NAME = '" + EscapeLiteral(table) + "'";
		conditionsInQuery = conditionsInQuery + " AND auc.R_CONSTRAINT_NAME <> ' ' AND uc.TABLE_NAME = ucc.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND auc.TABLE_NAME = aucc.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND uc.TABLE_NAME = t1.TABLE_NAME AND auc.TABLE_NAME = t2.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND uc.CONSTRAINT_NAME = ucc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND auc.CONSTRAINT_NAME = aucc.CONSTRAINT_NAME";
		conditionsInQuery = conditionsInQuery + " AND ucc.POSITION = aucc.POSITION";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public String GetIndexesQuery(String schema, String table)
	{
		String attsInQuery = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, i.UNIQUENESS IDXUNIQUE";
		String tablesInQuery = " FROM ALL_INDEXES i, ALL_TABLES t";
		// Only the table side is filtered by owner and name; indexes join to it by table name.
		String conditionsInQuery = " WHERE t.OWNER = '" + EscapeLiteral(schema) + "' AND t.TABLE_NAME = '" + EscapeLiteral(table) + "'";
		conditionsInQuery = conditionsInQuery + " AND t.TABLE_NAME = i.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
	
	public String GetIndexAttributesQuery(String schema, String table)
	{
		String attsInQuery = "SELECT i.OWNER TBLSCHEMA, i.TABLE_NAME TBLNAME, i.INDEX_NAME IDXNAME, c.COLUMN_NAME ATTNAME, c.DESCEND ATTORDER, c.COLUMN_POSITION ATTPOS";
		String tablesInQuery = " FROM ALL_TABLES t, ALL_INDEXES i, ALL_IND_COLUMNS c";
		// Applies the same filter as GetIndexesQuery, then joins each index to its columns by
		// index and table name.
		String conditionsInQuery = " WHERE t.OWNER = '" + EscapeLiteral(schema) + "' AND t.TABLE_NAME = '" + EscapeLiteral(table) + "'";
		conditionsInQuery = conditionsInQuery + " AND i.INDEX_NAME = c.INDEX_NAME AND i.TABLE_NAME = c.TABLE_NAME";
		conditionsInQuery = conditionsInQuery + " AND t.TABLE_NAME = i.TABLE_NAME";
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}
}
