/*
 * Supplies the PostgreSQL-specific pieces of the provider contract: a JDBC URL and driver class,
 * but only for the single driver name held in POSTSQL, and a set of metadata queries over the PG_
 * system catalogs. Each query method builds one SELECT from three strings (column list, FROM list,
 * WHERE clause) with fixed result aliases such as TBLSCHEMA and TBLNAME. Each query ties relations
 * to schemas through PG_NAMESPACE and leaves out the information_schema schema. The per-table
 * overloads return empty strings and synonym loading is off, so only the whole-database queries
 * yield SQL.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;

import java.util.Properties;

public class PostgreSqlQueryProvider extends AbstractQueryProvider {

	/**
	 * Compared with exact, case-sensitive equals, so any other spelling of the driver name gets
	 * empty strings from both methods below.
	 */
	public final static String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
	
	@Override
	public String GetConnectionString(ConnectionInfo connInfo) {
		if (connInfo.GetDriver().equals(POSTSQL)) {
			return "jdbc:postgresql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		}
		return "";
	}

	@Override
	public String GetDriverClass(String driverName) {
		if (driverName.equals(POSTSQL)) {
			return "org.postgresql.Driver";
		}
		return "";
	}

	@Override
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props) {
		// no properties
	}

	@Override
	public boolean IsExceptionName(String objectName) {
		// Only these two exact prefixes match, so a name such as "Pg_x" returns false.
		if (objectName.startsWith("pg_") || objectName.startsWith("PG_")) {
			return true;
		}
		return false;
	}

	@Override
	public boolean IsEnumType(String dbType) {
		return false;
	}

	@Override
	public String GetTablesQuery() {
		String attsInQuery = "SELECT t.TABLENAME AS TBLNAME, t.SCHEMANAME AS TBLSCHEMA";
		String tablesInQuery = " FROM PG_TABLES t";
		String conditionsInQuery = " WHERE t.SCHEMANAME <> 'information_schema'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetViewsQuery() {
		String attsInQuery = "SELECT v.VIEWNAME AS VIEWNAME, v.SCHEMANAME AS VIEWSCHEMA";
		String tablesInQuery = " FROM PG_VIEWS v";
		String conditionsInQuery = " WHERE v.SCHEMANAME <> 'information_schema'";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetAttributesQuery() {
		// ATTNULL carries the ATTNOTNULL flag, so true means the column rejects nulls; ATTLENGTH
		// is the type's storage length from the catalog rather than a declared size.
		String attsInQuery = "SELECT t.SCHEMANAME AS OBJSCHEMA, t.TABLENAME AS OBJNAME, c.ATTNAME AS ATTNAME, c.ATTNOTNULL AS ATTNULL";
		attsInQuery += ", ct.TYPNAME AS ATTTYPE, c.ATTLEN AS ATTLENGTH";
		String tablesInQuery = " FROM PG_TABLES t, PG_ATTRIBUTE c, PG_CLASS cl, PG_TYPE ct, PG_NAMESPACE n";
		// Tables are matched to PG_CLASS by name and then by schema through PG_NAMESPACE, so
		// same-named tables in different schemas are not mixed; ATTNUM > 0 drops the system
		// columns.
		String conditionsInQuery = " WHERE cl.OID = c.ATTRELID AND cl.RELNAME = t.TABLENAME";
		conditionsInQuery += " AND t.SCHEMANAME <> 'information_schema'";
		conditionsInQuery += " AND cl.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
		conditionsInQuery += " AND c.ATTTYPID = ct.OID AND c.ATTNUM > 0";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetPrimaryKeysQuery() {
		String attsInQuery = "SELECT t.SCHEMANAME AS TBLSCHEMA, t.TABLENAME AS TBLNAME, c.ATTNAME AS ATTNAME";
		String tablesInQuery = " FROM PG_TABLES t, PG_ATTRIBUTE c, PG_CLASS cl, PG_CONSTRAINT cs, PG_NAMESPACE n";
		// CONTYPE 'p' keeps primary-key constraints only; CONRELID is the table that owns the key.
		String conditionsInQuery = " WHERE cs.CONTYPE = 'p' AND cs.CONRELID = cl.OID AND cl.RELNAME = t.TABLENAME";
		conditionsInQuery += " AND t.SCHEMANAME <> 'information_schema'";
		conditionsInQuery += " AND cl.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
		// Every position of CONKEY is matched, however many columns the key has.
		conditionsInQuery += " AND c.ATTRELID = cl.OID AND c.ATTNUM > 0 AND c.ATTNUM = ANY (cs.CONKEY)";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetForeignKeysQuery() {
		// The TBL columns describe the referencing table and the FK columns the referenced table;
		// FKID is the constraint name, which groups the columns of a multi-column key.
		String attsInQuery = "SELECT n1.NSPNAME AS TBLSCHEMA, cl1.RELNAME AS TBLNAME, c1.ATTNAME AS ATTNAME, n2.NSPNAME AS FKTBLSCHEMA, cl2.RELNAME AS FKTBLNAME, c2.ATTNAME AS FKATTNAME, cs.CONNAME AS FKID";
		String tablesInQuery = " FROM PG_ATTRIBUTE c1, PG_CLASS cl1, PG_NAMESPACE n1, PG_ATTRIBUTE c2, PG_CLASS cl2, PG_NAMESPACE n2, PG_CONSTRAINT cs";
		String conditionsInQuery = " WHERE cs.CONTYPE = 'f' AND cl1.OID = cs.CONRELID AND cl2.OID = cs.CONFRELID";
		// Only the referencing table's schema is filtered here.
		conditionsInQuery += " AND n1.NSPNAME <> 'information_schema'";
		conditionsInQuery += " AND cl1.RELNAMESPACE = n1.OID AND cl2.RELNAMESPACE = n2.OID";
		conditionsInQuery += " AND c1.ATTRELID = cl1.OID AND c2.ATTRELID = cl2.OID AND c1.ATTNUM > 0 AND c2.ATTNUM > 0";
		// Each key column is paired with the referenced column at the same position of CONFKEY;
		// a column missing from its array gives NULL and no row.
		conditionsInQuery += " AND array_position(cs.CONKEY, c1.ATTNUM) = array_position(cs.CONFKEY, c2.ATTNUM)";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetIndexesQuery() {
		// The table alias t is joined only by schema name, so each index row would repeat once per
		// table in that schema; DISTINCT collapses those copies.
		String attsInQuery = "SELECT DISTINCT t.SCHEMANAME AS TBLSCHEMA, clt.RELNAME AS TBLNAME, cli.RELNAME AS IDXNAME, i.INDISUNIQUE AS IDXUNIQUE";
		String tablesInQuery = " FROM PG_TABLES t, PG_INDEX i, PG_CLASS cli, PG_CLASS clt, PG_NAMESPACE n";
		String conditionsInQuery = " WHERE cli.OID = i.INDEXRELID AND clt.OID = i.INDRELID";
		conditionsInQuery += " AND t.SCHEMANAME <> 'information_schema'";
		conditionsInQuery += " AND clt.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public String GetIndexAttributesQuery() {
		// ATTPOS is the column's position in its table, not its position within the index key.
		String attsInQuery = "SELECT DISTINCT t.SCHEMANAME AS TBLSCHEMA, clt.RELNAME AS TBLNAME, cli.RELNAME AS IDXNAME, c.ATTNAME AS ATTNAME, c.ATTNUM AS ATTPOS";
		String tablesInQuery = " FROM PG_TABLES t, PG_INDEX i, PG_CLASS cli, PG_CLASS clt, PG_ATTRIBUTE c, PG_NAMESPACE n";
		String conditionsInQuery = " WHERE cli.OID = i.INDEXRELID AND clt.OID = i.INDRELID";
		conditionsInQuery += " AND t.SCHEMANAME <> 'information_schema'";
		conditionsInQuery += " AND clt.RELNAMESPACE = n.OID AND t.SCHEMANAME = n.NSPNAME";
		// Every entry of INDKEY is matched; expression entries are 0 and are excluded by
		// ATTNUM > 0.
		conditionsInQuery += " AND c.ATTRELID = clt.OID AND c.ATTNUM > 0 AND c.ATTNUM = ANY (i.INDKEY)";
		
		return attsInQuery + tablesInQuery + conditionsInQuery;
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
