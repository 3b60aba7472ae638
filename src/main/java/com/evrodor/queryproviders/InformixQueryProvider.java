/*
 * Builds JDBC connection strings, driver class names and catalog SQL for Informix, choosing
 * between two drivers by their display names. Each query method builds SELECT, FROM and WHERE
 * fragments and concatenates them. Every catalog-wide query keeps only tables with TABID above 99
 * whose names do not match 'sys*'. The key and index-column queries link SYSINDEXES to SYSCOLUMNS
 * by comparing each of the sixteen index part slots with the column number. The per-table
 * overloads return empty strings, and the exception, enum and synonym checks report false.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class InformixQueryProvider extends AbstractQueryProvider
{
	/**
	 * Matched with exact, case-sensitive equals against the driver name, both here and in
	 * GetDriverClass, so both methods must use the same constants.
	 */
	public static final String INFMX = "Informix Thin (Type 4)";
	public static final String WEBLO = "WebLogic jDriver (Type 4)";

	@Override
	public String GetConnectionString(ConnectionInfo connInfo)
	{
		if (connInfo.GetDriver().equals(INFMX))
			return "jdbc:informix-sqli://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase() + ":informixserver=" + connInfo.GetInformixServer();
		else if (connInfo.GetDriver().equals(WEBLO))
			return "jdbc:weblogic:informix4:" + connInfo.GetDatabase() + "@" + connInfo.GetServer() + ":" + connInfo.GetPort();

		// Any other driver name yields an empty URL rather than an exception.
		return "";
	}

	@Override
	public String GetDriverClass(String driverName)
	{
		// An unknown name returns an empty class name, matching the empty URL from
		// GetConnectionString.
		if (driverName.equals(INFMX))
			return "com.informix.jdbc.IfxDriver";
		else if (driverName.equals(WEBLO))
			return "weblogic.jdbc.informix4.Driver";

		return "";
	}

	/**
	 * Adds nothing, so the URL alone carries the connection settings.
	 */
	@Override
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props)
	{ }

	/**
	 * Informix objects are never reported as exceptions, enum types or synonym sources.
	 */
	@Override
	public boolean IsExceptionName(String objectName)
	{
		return false;
	}

	@Override
	public boolean IsEnumType(String dbType)
	{
		return false;
	}

	@Override
	public boolean LoadSynonyms()
	{
		return false;
	}

	/*
	 * Gathering tables information with the tables query
	 */
	@Override
	public String GetTablesQuery()
	{
		String attsInQuery = "SELECT t.TABNAME TBLNAME, t.OWNER TBLSCHEMA";

		String tablesInQuery = " FROM SYSTABLES t";

		// There is no TABTYPE filter, so views appear here as well as in GetViewsQuery, which adds
		// TABTYPE = 'V'.
		String conditionsInQuery = " WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*'";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/*
	 * Gathering views information with the views query
	 */
	@Override
	public String GetViewsQuery()
	{
		String attsInQuery = "SELECT t.TABNAME VIEWNAME, t.OWNER VIEWSCHEMA";

		String tablesInQuery = " FROM SYSTABLES t";

		String conditionsInQuery = " WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABTYPE = 'V'";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/*
	 * Gathering attributes information with the attributes query
	 */
	@Override
	public String GetAttributesQuery()
	{
		// COLTYPE is selected twice, as ATTNULL and ATTTYPE, so nullability has to be derived from
		// the same type code that gives the type.
		String attsInQuery = "SELECT t.OWNER OBJSCHEMA, t.TABNAME OBJNAME, c.COLNAME ATTNAME, c.COLTYPE ATTNULL";
		attsInQuery += ", c.COLTYPE ATTTYPE, c.COLLENGTH ATTLENGTH";

		String tablesInQuery = " FROM SYSTABLES t, SYSCOLUMNS c";

		// The comma join yields one row per column of each user table or view.
		String conditionsInQuery = " WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = c.TABID";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/*
	 * Gathering primary keys constraints information with the primary keys query
	 */
	@Override
	public String GetPrimaryKeysQuery()
	{
		// Fields
		String attsInQuery = "SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, c.COLNAME ATTNAME";

		// Tables
		String tablesInQuery = " FROM SYSTABLES t, SYSCOLUMNS c, SYSCONSTRAINTS cs, SYSINDEXES i";

		// Where conditions
		String conditionsInQuery = " WHERE cs.CONSTRTYPE = 'P' AND t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*'";
		// Linking the constraint to its backing index by name and table id means the index parts
		// list exactly the key's columns.
		conditionsInQuery += " AND t.TABID = c.TABID AND t.TABID = cs.TABID AND cs.IDXNAME = i.IDXNAME";
		// Index parts (posibilities)
		conditionsInQuery += " AND t.TABID = i.TABID AND (";
		// ABS is used because a negative part value marks a descending index column. For example,
		// parts 3 and -5 match columns 3 and 5.
		conditionsInQuery += "ABS(i.PART1) = c.COLNO OR ABS(i.PART2) = c.COLNO OR ABS(i.PART3) = c.COLNO OR ABS(i.PART4) = c.COLNO";
		conditionsInQuery += " OR ABS(i.PART5) = c.COLNO OR ABS(i.PART6) = c.COLNO OR ABS(i.PART7) = c.COLNO";
		conditionsInQuery += " OR ABS(i.PART8) = c.COLNO OR ABS(i.PART9) = c.COLNO OR ABS(i.PART10) = c.COLNO";
		conditionsInQuery += " OR ABS(i.PART11) = c.COLNO OR ABS(i.PART12) = c.COLNO OR ABS(i.PART13) = c.COLNO";
		conditionsInQuery += " OR ABS(i.PART14) = c.COLNO OR ABS(i.PART15) = c.COLNO OR ABS(i.PART16) = c.COLNO)";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetForeignKeysQuery()
	{
		// Fields
		String attsInQuery = "SELECT t1.OWNER TBLSCHEMA, t1.TABNAME TBLNAME, c1.COLNAME ATTNAME";
		// t1, c1 and i1 describe the table that owns the foreign key, and t2, c2 and i2 describe
		// the referenced table. FKID lets rows of one multi-column key be grouped.
		attsInQuery += ", t2.OWNER FKTBLSCHEMA, t2.TABNAME FKTBLNAME, c2.COLNAME FKATTNAME, cs.CONSTRID FKID";

		// Tables
		String tablesInQuery = " FROM SYSTABLES t1, SYSCOLUMNS c1, SYSINDEXES i1, SYSTABLES t2, SYSCOLUMNS c2, SYSINDEXES i2";
		tablesInQuery += ", SYSREFERENCES r, SYSCONSTRAINTS cs, SYSCONSTRAINTS csp";

		// Where conditions
		String conditionsInQuery = " WHERE cs.CONSTRTYPE = 'R' AND t1.TABID > 99 AND t1.TABNAME NOT MATCHES 'sys*'";
		conditionsInQuery += " AND t2.TABID > 99 AND t2.TABNAME NOT MATCHES 'sys*'";
		conditionsInQuery += " AND t1.TABID = cs.TABID AND t1.TABID = c1.TABID AND t1.TABID = i1.TABID AND cs.IDXNAME = i1.IDXNAME";
		// SYSREFERENCES supplies the referenced table (PTABID) and the referenced constraint
		// (PRIMARY). That constraint's index, i2, lists the referenced key columns.
		conditionsInQuery += " AND cs.CONSTRID = r.CONSTRID AND r.PTABID = c2.TABID AND t2.TABID = c2.TABID AND r.PRIMARY = csp.CONSTRID";
		conditionsInQuery += " AND i2.TABID = t2.TABID AND csp.IDXNAME = i2.IDXNAME";

		// Index parts (posibilities)
		conditionsInQuery += " AND (";
		// This restricts c1 to the columns of the foreign key's own index.
		conditionsInQuery += "ABS(i1.PART1) = c1.COLNO OR ABS(i1.PART2) = c1.COLNO OR ABS(i1.PART3) = c1.COLNO OR ABS(i1.PART4) = c1.COLNO";
		conditionsInQuery += " OR ABS(i1.PART5) = c1.COLNO OR ABS(i1.PART6) = c1.COLNO OR ABS(i1.PART7) = c1.COLNO";
		conditionsInQuery += " OR ABS(i1.PART8) = c1.COLNO OR ABS(i1.PART9) = c1.COLNO OR ABS(i1.PART10) = c1.COLNO";
		conditionsInQuery += " OR ABS(i1.PART11) = c1.COLNO OR ABS(i1.PART12) = c1.COLNO OR ABS(i1.PART13) = c1.COLNO";
		conditionsInQuery += " OR ABS(i1.PART14) = c1.COLNO OR ABS(i1.PART15) = c1.COLNO OR ABS(i1.PART16) = c1.COLNO)";

		// Index parts (posibilities)
		conditionsInQuery += " AND (";
		// This restricts c2 to the columns of the referenced key's index.
		conditionsInQuery += "ABS(i2.PART1) = c2.COLNO OR ABS(i2.PART2) = c2.COLNO OR ABS(i2.PART3) = c2.COLNO OR ABS(i2.PART4) = c2.COLNO";
		conditionsInQuery += " OR ABS(i2.PART5) = c2.COLNO OR ABS(i2.PART6) = c2.COLNO OR ABS(i2.PART7) = c2.COLNO";
		conditionsInQuery += " OR ABS(i2.PART8) = c2.COLNO OR ABS(i2.PART9) = c2.COLNO OR ABS(i2.PART10) = c2.COLNO";
		conditionsInQuery += " OR ABS(i2.PART11) = c2.COLNO OR ABS(i2.PART12) = c2.COLNO OR ABS(i2.PART13) = c2.COLNO";
		conditionsInQuery += " OR ABS(i2.PART14) = c2.COLNO OR ABS(i2.PART15) = c2.COLNO OR ABS(i2.PART16) = c2.COLNO)";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/*
	 * Gathering indexes information with the indexes query
	 */
	@Override
	public String GetIndexesQuery()
	{
		// IDXTYPE is returned raw under the IDXUNIQUE alias. In Informix it is 'U' for unique
		// indexes.
		String attsInQuery = "SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, i.IDXNAME IDXNAME, i.IDXTYPE IDXUNIQUE";

		String tablesInQuery = " FROM SYSTABLES t, SYSINDEXES i";

		String conditionsInQuery = " WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = i.TABID";

		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetIndexAttributesQuery()
	{
		// COLNO and all sixteen raw PART values are returned so the reader can find each column's
		// position and sign within the index. ATTPOS is only the table column number.
		String attsInQuery = "SELECT t.OWNER TBLSCHEMA, t.TABNAME TBLNAME, i.IDXNAME IDXNAME, c.COLNAME ATTNAME, c.COLNO ATTPOS, c.COLNO, i.PART1, i.PART2";
		attsInQuery += ", i.PART3, i.PART4, i.PART5, i.PART6, i.PART7, i.PART8, i.PART9, i.PART10, i.PART11, i.PART12, i.PART13";
		attsInQuery += ", i.PART14, i.PART15, i.PART16";

		String tablesInQuery = " FROM SYSTABLES t, SYSINDEXES i, SYSCOLUMNS c";

        String conditionsInQuery = " WHERE t.TABID > 99 AND t.TABNAME NOT MATCHES 'sys*' AND t.TABID = i.TABID";
        // Each row pairs an index with one of its columns. A column used by two indexes appears
        // once for each.
        conditionsInQuery += " AND t.TABID = c.TABID AND (";
        conditionsInQuery += "ABS(i.PART1) = c.COLNO OR ABS(i.PART2) = c.COLNO OR ABS(i.PART3) = c.COLNO OR ABS(i.PART4) = c.COLNO";
        conditionsInQuery += " OR ABS(i.PART5) = c.COLNO OR ABS(i.PART6) = c.COLNO OR ABS(i.PART7) = c.COLNO";
        conditionsInQuery += " OR ABS(i.PART8) = c.COLNO OR ABS(i.PART9) = c.COLNO OR ABS(i.PART10) = c.COLNO";
        conditionsInQuery += " OR ABS(i.PART11) = c.COLNO OR ABS(i.PART12) = c.COLNO OR ABS(i.PART13) = c.COLNO";
        conditionsInQuery += " OR ABS(i.PART14) = c.COLNO OR ABS(i.PART15) = c.COLNO OR ABS(i.PART16) = c.COLNO)";

        return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	/**
	 * Returns an empty query whatever the schema and table. The same holds for the other per-table
	 * overloads below.
	 */
	@Override
	public String GetAttributesQuery(String schema, String table)
	{
		return "";
	}

	@Override
	public String GetPrimaryKeysQuery(String schema, String table)
	{
		return "";
	}

	@Override
	public String GetForeignKeysQuery(String schema, String table)
	{
		return "";
	}

	@Override
	public String GetIndexesQuery(String schema, String table)
	{
		return "";
	}

	@Override
	public String GetIndexAttributesQuery(String schema, String table)
	{
		return "";
	}

}
