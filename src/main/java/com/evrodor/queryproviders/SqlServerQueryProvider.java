/*
 * Supplies the SQL Server pieces of a query provider. It turns a driver label into a JDBC URL and
 * a driver class name, hides some system objects by name, and builds catalog queries for tables,
 * views, columns, keys and indexes. GetConnectionString stores the ConnectionInfo in a field, and
 * HasSyspropertiesTable later uses that field to open a probe connection. GetAttributesQuery and
 * GetIndexesQuery both call that probe to choose between the older sysproperties and sysindexes
 * tables and the sys.* catalog views, so they rely on GetConnectionString having run first. The
 * per-table overloads return empty strings, and enum types and synonyms are reported as
 * unsupported.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.DataTable;
import com.evrodor.database.GenericDataTable;

import java.util.Properties;

public class SqlServerQueryProvider extends AbstractQueryProvider {
	
	/**
	 * Set only by GetConnectionString and read by HasSyspropertiesTable, so it holds whichever
	 * ConnectionInfo was passed last.
	 */
	private ConnectionInfo connInfo;
	
	/**
	 * These labels are lookup keys: GetConnectionString and GetDriverClass compare against them
	 * with equals, so any difference in case or spacing falls through to the empty-string result.
	 */
	public static final String JTDS = "jTDS Driver (Type 4)";
	public static final String INET = "I-Net Una/Sprinta (Type 4)";
	public static final String MERANT = "Merant JDBC Connect (Type 4)";
	public static final String MS = "Microsoft JDBC Driver (Type 4)";
	public static final String POSTSQL = "PostgreSQL JDBC Driver (Type 4)";
	public static final String WEBLO = "WebLogic jDriver (Type 4)";
	
	@Override
	public String GetConnectionString(ConnectionInfo connInf) {
		// Stored before the URL is built so the later probe in HasSyspropertiesTable can reuse the
		// same server, port and database.
		connInfo = connInf;
		if (connInfo.GetDriver().equals(JTDS)) {
			return "jdbc:jtds:sqlserver://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		} else if (connInfo.GetDriver().equals(INET)) {
			return "jdbc:inetdae:" + connInfo.GetServer() + ":" + connInfo.GetPort() + "?database=" + connInfo.GetDatabase();
		} else if (connInfo.GetDriver().equals(MERANT)) {
			return "jdbc:sqlserver://" + connInfo.GetServer() + ":" + connInfo.GetPort() + ";databaseName=" + connInfo.GetDatabase() + ";SelectMethod=cursor";
		} else if (connInfo.GetDriver().equals(MS)) {
			return "jdbc:microsoft:sqlserver://" + connInfo.GetServer() + ":" + connInfo.GetPort() + ";databaseName=" + connInfo.GetDatabase() + ";SelectMethod=cursor";
		} else if (connInfo.GetDriver().equals(POSTSQL)) {
			return "jdbc:postgresql://" + connInfo.GetServer() + ":" + connInfo.GetPort() + "/" + connInfo.GetDatabase();
		} else if (connInfo.GetDriver().equals(WEBLO)) {
			// This form puts the database before the host, joined by '@', unlike the other
			// branches.
			return "jdbc:weblogic:mssqlserver4:" + connInfo.GetDatabase() + "@" + connInfo.GetServer() + ":" + connInfo.GetPort();
		} 
		
		// An unrecognised label yields an empty URL rather than an exception.
		return "";
	}
	
	@Override
	public String GetDriverClass(String driverName) {
		// Uses the same labels as GetConnectionString, so a new driver must be added to both
		// chains, or it would get a URL but no class, or the reverse.
		if (driverName.equals(JTDS)) {
			return "net.sourceforge.jtds.jdbc.Driver"; 
		} else if (driverName.equals(INET)) {
			return "com.inet.tds.TdsDriver";
		} else if (driverName.equals(MERANT)) {
			return "com.merant.datadirect.jdbc.sqlserver.SQLServerDriver";
		} else if (driverName.equals(MS)) {
			return "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		} else if (driverName.equals(POSTSQL)) {
			return "org.postgresql.Driver";
		} else if (driverName.equals(WEBLO)) {
			return "weblogic.jdbc.mssqlserver4.Driver";
		} 
		
		// An unrecognised label yields an empty class name.
		return "";
	}

	/**
	 * Adds no extra JDBC properties for any driver and leaves props unchanged.
	 */
	@Override
	public void SetConnectionProperties(ConnectionInfo connInfo, Properties props) {	
	}
	
	/**
	 * The comparisons are case-sensitive, and "_Sys_" matches anywhere in the name. For example,
	 * Orders_Sys_Log is excluded while SysDiagrams is not.
	 */
	@Override
	public boolean IsExceptionName(String objectName) {
		//if the table name is one of the exclusion list,
		//then mark it as exception
		if ((objectName.equals("sysconstraints")) 
				|| (objectName.equals("syssegments"))
				|| (objectName.equals("sysdiagrams")) 
				|| (objectName.equals("dtproperties"))
				|| (objectName.indexOf("_Sys_") != -1)) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean IsEnumType(String dbType) {
		// No column type is treated as an enumeration by this provider.
		return false;
	}

	@Override
	public String GetTablesQuery() {
	    String attsInQuery = "SELECT t.TABLE_NAME AS TBLNAME, t.TABLE_SCHEMA AS TBLSCHEMA";
	    String tablesInQuery = " FROM INFORMATION_SCHEMA.TABLES t";
	    // Keeps only base tables; GetViewsQuery reads the same view with TABLE_TYPE 'VIEW' and
	    // different aliases.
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
	    // Column type data comes from three sources: INFORMATION_SCHEMA for the data type and
	    // nullability, syscolumns for length, precision and scale, and COLUMNPROPERTY for
	    // identity.
	    String attsInQuery = "SELECT t.TABLE_SCHEMA AS OBJSCHEMA, t.TABLE_NAME AS OBJNAME, c.COLUMN_NAME AS ATTNAME, c.IS_NULLABLE AS ATTNULL";
	    attsInQuery += ", c.DATA_TYPE AS ATTTYPE, sc.length AS ATTLENGTH, sps.[value] AS ATTDSC, COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'IsIdentity') AS ATTAUTONUM";
	    attsInQuery += ", sc.prec AS ATTPREC, sc.scale AS ATTSCALE";
	    attsInQuery += ", (CASE WHEN COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID')=NULL THEN sc.colorder ELSE COLUMNPROPERTY(so.id, c.COLUMN_NAME, 'ColumnID') END) AS ATTPOS";
	    String tablesAndCondInQuery = " FROM INFORMATION_SCHEMA.TABLES t INNER JOIN";
	    tablesAndCondInQuery += " INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN";
	    // syscolumns is matched by column name here and tied to the owning table by so.id = sc.id
	    // below. Without both, same-named columns in other tables would multiply the rows.
	    tablesAndCondInQuery += " syscolumns sc ON sc.name = c.COLUMN_NAME INNER JOIN";
	    tablesAndCondInQuery += " sysobjects so ON c.TABLE_NAME = so.name AND so.id = sc.id";
	    
	    // Chooses where column descriptions come from: sysproperties (keyed by smallid/id) when
	    // the probe finds that table, otherwise sys.extended_properties (keyed by minor_id/major_id).
	    // Each call opens a new probe connection.
	    if (this.HasSyspropertiesTable()) {
	      tablesAndCondInQuery += " LEFT OUTER JOIN sysproperties sps ON";
	      tablesAndCondInQuery += " sps.smallid = sc.colid AND sps.id = sc.id";
	    } else {
	      tablesAndCondInQuery += " LEFT OUTER JOIN sys.extended_properties sps ON";
	      tablesAndCondInQuery += " sps.minor_id = sc.colid AND sps.major_id = sc.id";
	    }
	    // The name filter sits in the ON clause of the outer join, so columns with no
	    // MS_Description still appear, with a null ATTDSC.
	    tablesAndCondInQuery += " AND sps.name = 'MS_Description'";
	    tablesAndCondInQuery += " LEFT OUTER JOIN syscomments scms ON sc.cdefault = scms.id";
	    
	    return attsInQuery + tablesAndCondInQuery;
	}

	@Override
	public String GetPrimaryKeysQuery() {
	    String attsInQuery = "SELECT t.TABLE_SCHEMA AS TBLSCHEMA, t.TABLE_NAME AS TBLNAME, c.COLUMN_NAME AS ATTNAME";
	    String tablesAndCondInQuery = " FROM INFORMATION_SCHEMA.TABLES t INNER JOIN";
	    tablesAndCondInQuery += " INFORMATION_SCHEMA.COLUMNS c ON t.TABLE_NAME = c.TABLE_NAME AND t.TABLE_SCHEMA = c.TABLE_SCHEMA INNER JOIN";
	    tablesAndCondInQuery += " INFORMATION_SCHEMA.CONSTRAINT_COLUMN_USAGE ccu ON t.TABLE_NAME = ccu.TABLE_NAME AND t.TABLE_SCHEMA = ccu.TABLE_SCHEMA AND";
	    tablesAndCondInQuery += " c.COLUMN_NAME = ccu.COLUMN_NAME INNER JOIN";
	    tablesAndCondInQuery += " INFORMATION_SCHEMA.TABLE_CONSTRAINTS tc ON t.TABLE_NAME = tc.TABLE_NAME AND t.TABLE_SCHEMA = tc.TABLE_SCHEMA AND";
	    // Only PRIMARY KEY constraints pass, and a composite key yields one row per key column.
	    tablesAndCondInQuery += " ccu.CONSTRAINT_NAME = tc.CONSTRAINT_NAME AND tc.CONSTRAINT_TYPE = 'PRIMARY KEY'";
	    
	    return attsInQuery + tablesAndCondInQuery;
	}

	@Override
	public String GetForeignKeysQuery() {
	    // Each row is one column pair of a foreign key; FKID is the constraint id, which groups
	    // the pairs that belong to one constraint.
	    String attsInQuery = "SELECT cl1.TABLE_SCHEMA AS TBLSCHEMA, f.name AS TBLNAME, cf.name AS ATTNAME, cl2.TABLE_SCHEMA AS FKTBLSCHEMA, r.name AS FKTBLNAME, cr.name AS FKATTNAME, fr.constid AS FKID";
	    String tablesAndCondInQuery = " FROM sysobjects f, sysobjects r, sysforeignkeys fr, syscolumns cf, syscolumns cr, INFORMATION_SCHEMA.COLUMNS cl1, INFORMATION_SCHEMA.COLUMNS cl2";
	    // fkeyid is the referencing table and rkeyid the referenced one. xtype 'U' limits both to
	    // user tables.
	    tablesAndCondInQuery += " WHERE fr.fkeyid = f.id AND fr.rkeyid = r.id AND";
	    tablesAndCondInQuery += " f.xtype = 'U' AND r.xtype = 'U' AND f.id = cf.id AND";
	    // sysforeignkeys stores column ids, so fkey and rkey are matched against colid on the
	    // referencing and referenced tables.
	    tablesAndCondInQuery += " r.id = cr.id AND cf.colid = fr.fkey AND cr.colid = fr.rkey AND";
	    // The INFORMATION_SCHEMA.COLUMNS joins exist to supply TABLE_SCHEMA, matched by table and
	    // column name.
	    tablesAndCondInQuery += " f.name = cl1.TABLE_NAME AND cf.name = cl1.COLUMN_NAME AND";
	    tablesAndCondInQuery += " r.name = cl2.TABLE_NAME AND cr.name = cl2.COLUMN_NAME";
	    
	    return attsInQuery + tablesAndCondInQuery;
	}	

	@Override
	public String GetIndexesQuery() {
	    String attsInQuery;
	    String tablesAndCondInQuery;
	    
	    // Same probe as in GetAttributesQuery. When sysproperties exists, the query uses
	    // sysobjects and sysindexes; otherwise it uses sys.objects, sys.indexes and sys.schemas.
	    if (this.HasSyspropertiesTable()) {
	      // Bit 2 of status marks a unique index, and (status & 2)/2 turns it into 0 or 1. For
	      // example, status 18 gives 2/2 = 1, and status 16 gives 0.
	      attsInQuery = "SELECT user_name(t.uid) AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, IDXUNIQUE = convert(bit, (i.status & 2)/2)";
	      tablesAndCondInQuery = " FROM sysobjects t, sysindexes i";
	      tablesAndCondInQuery += " WHERE t.xtype = 'U' and t.id = i.id";
	      tablesAndCondInQuery += " AND EXISTS ";
	      // The EXISTS keeps only indexes that have at least one row in sysindexkeys.
	      tablesAndCondInQuery += " (SELECT 1 FROM sysindexkeys si WHERE si.indid = i.indid AND si.id = t.id)";
	    } else {
	      attsInQuery = "SELECT s.name AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, i.is_unique AS IDXUNIQUE";
	      tablesAndCondInQuery = " FROM sys.objects t, sys.indexes i, sys.schemas s";
	      tablesAndCondInQuery += " WHERE t.type = 'U' AND t.object_id = i.object_id";
	      // Index type 3 in sys.indexes is an XML index, so those are left out. The EXISTS keeps
	      // only indexes with listed key columns.
	      tablesAndCondInQuery += " AND t.schema_id = s.schema_id AND i.type <> 3 AND EXISTS ";
	      tablesAndCondInQuery += " (SELECT 1 FROM sys.index_columns si WHERE si.index_id = i.index_id AND si.object_id = t.object_id)";
	    }
	    
	    return attsInQuery + tablesAndCondInQuery;
	}
	
	@Override
	public String GetIndexAttributesQuery() {
	    // IsDescending = 1 gives 'Descending', and any other value gives 'Ascending'. ATTPOS is
	    // keyno, the column's position within the index key.
	    String attsInQuery = "SELECT cl.TABLE_SCHEMA AS TBLSCHEMA, t.name AS TBLNAME, i.name AS IDXNAME, c.name AS ATTNAME, ATTORDER = convert(char, case when indexkey_property(t.id, i.indid, ci.keyno, 'IsDescending')=1 then 'Descending' else 'Ascending' end), ci.keyno AS ATTPOS";
	    String tablesInQuery = " FROM sysindexes i, sysobjects t, sysindexkeys ci, syscolumns c, INFORMATION_SCHEMA.COLUMNS cl";
	    String conditionsInQuery = " WHERE t.xtype = 'U' AND t.id = i.id AND";
	    conditionsInQuery += " ci.id = t.id AND ci.indid = i.indid AND";
	    conditionsInQuery += " t.id = c.id AND ci.colid = c.colid AND";
	    // Schema is again taken from INFORMATION_SCHEMA.COLUMNS by matching table and column
	    // names.
	    conditionsInQuery += " t.name = cl.TABLE_NAME AND c.name = cl.COLUMN_NAME";
	    
		return attsInQuery + tablesInQuery + conditionsInQuery;
	}

	@Override
	public boolean LoadSynonyms() {
		// Synonyms are not loaded for this provider.
		return false;
	}

	/**
	 * Probes for the older sysproperties catalog table by counting its rows on a fresh
	 * connection built from connInfo. connInfo is only set by GetConnectionString, so that must be
	 * called first or the connection is built from null. The count gives one row whenever the
	 * table exists, even empty; a missing table, or any other failure, gives false.
	 */
	public boolean HasSyspropertiesTable() {
	    try {
	      DBConnection connection = new DBConnection(connInfo);
	      connection.Connect(true);
	      // Error ignoring is switched on only around the probe query and switched back off before
	      // disconnecting.
	      connection.SetIgnoreErrors(true);
	      DataTable sysproperties = new GenericDataTable("sysproperties");
	      connection.ExecuteQuery("SELECT COUNT(*) FROM sysproperties", sysproperties);
	      connection.SetIgnoreErrors(false);
	      connection.Disconnect(true);
	      
	      if (sysproperties.GetRows().size() > 0) {
	        return true;
	      }
	      
	    } catch (Throwable exc) {
	      // Catching Throwable means a failed connection or any error also counts as the table
	      // being absent.
	      return false;
	    }
	    
	    return false;
	  }
	
	
	/**
	 * These per-table overloads return empty strings; this provider only builds whole-database
	 * catalog queries.
	 */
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
