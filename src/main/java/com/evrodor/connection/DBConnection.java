/*
 * Reads database metadata over JDBC into a DataSet named DVGMetadata. The constructor picks an
 * IQueryProvider from the ConnectionInfo and loads the driver class. Connect then opens the
 * connection that the ExecuteQuery and ExecuteNonQuery methods use, and Disconnect closes it.
 * GetDBInformation hands the whole job to the iSeries-native, MySQL or Informix loader when the
 * DBMS matches. Otherwise it runs the provider's queries one result table at a time and adds each
 * table to the set. Failures are logged and recorded in the shared anyError flag unless
 * ignoreErrors is set, and the generic load path checks that flag before each step.
 */
package com.evrodor.connection;

import com.evrodor.ConnectionInfo;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;
import com.evrodor.queryproviders.DB2400QueryProvider;
import com.evrodor.queryproviders.IQueryProvider;
import com.evrodor.queryproviders.InformixDatabaseInfoLoader;
import com.evrodor.queryproviders.MySqlDatabaseInfoLoader;
import com.evrodor.queryproviders.ProviderFactory;
import com.evrodor.queryproviders.iSeriesDatabaseInfoLoader;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;

public class DBConnection
{
	/**
	 * Opened by Connect and null until then. Disconnect returns early on null, and a query on null
	 * throws inside the try, so it is handled as a failed query.
	 */
	private Connection connection;

	/**
	 * Replaced on each GetDBInformation call; every Load method adds its finished table to it.
	 */
	private DataSet dataSet;
	private ConnectionInfo connInfo;

	private IQueryProvider queryProvider;
	private iSeriesDatabaseInfoLoader iSeriesLoader;
	private MySqlDatabaseInfoLoader mySQLLoader;
	private InformixDatabaseInfoLoader informixLoader;

	/**
	 * Set by a failed step and cleared at the start of Connect, Disconnect and each catching query
	 * method, so it reflects only the most recent operation.
	 */
	private boolean anyError;
	/**
	 * When true, the catch blocks neither log nor set anyError, so a failed step leaves anyError
	 * false and later load steps still run.
	 */
	private boolean ignoreErrors;

	public DBConnection(ConnectionInfo connInf)
	{
		connInfo = connInf;
		queryProvider = ProviderFactory.GetQueryProvider(connInfo);
		iSeriesLoader = new iSeriesDatabaseInfoLoader(connInfo, queryProvider);
		mySQLLoader = new MySqlDatabaseInfoLoader(connInfo, queryProvider);
		informixLoader = new InformixDatabaseInfoLoader(connInfo, queryProvider);

		anyError = false;
		ignoreErrors = false;

		try
		{
			// A custom driver names its own class; any other driver name is mapped to a class by
			// the provider. Loading the class lets DriverManager find it in Connect. A failure
			// here sets anyError, which Connect clears again at its start.
			if (connInf.GetDriver().equals("Custom Driver"))
				Class.forName(connInf.GetDriverClass());
			else
				Class.forName(queryProvider.GetDriverClass(connInf.GetDriver()));
		}
		catch (Exception e)
		{
			if (!ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	public void SetIgnoreErrors(boolean ignoreErrors)
	{
		this.ignoreErrors = ignoreErrors;
	}

	public DataSet GetDBInformation()
	{
		// A fresh set is made even on error, so callers always get a DataSet; it stays empty when
		// anyError is already set on entry.
		dataSet = new DataSet("DVGMetadata");

		if (anyError)
			return dataSet;

		// Only one branch runs: the three DBMS-specific loaders fill dataSet themselves, and the
		// final else covers every other DBMS with the per-table queries.
		if (UseISeriesLoader())
		{
			if (!anyError)
				iSeriesLoader.LoadDBInformation(dataSet); 				
		}
		else if (UseMySQLLoader())
			{
				if (!anyError)
					 mySQLLoader.LoadDBInformation(dataSet); 				
			}
		else
			if (UseInformixLoader())
			{
				if (!anyError)
					informixLoader.LoadDBInformation(dataSet);
			}
		else
		{
			// LoadTables must run before LoadSynonymsInformation, which reads the Tables table and
			// appends rows to Attributes, PrimaryKeys, ForeignKeys, Indexes and IndexColumns.
			if (!anyError)
				LoadTables();
			if (!anyError)
				LoadViews();
			if (!anyError)
				LoadAttributes();
			if (!anyError)
				LoadPrimaryKeys();
			if (!anyError)
				LoadForeignKeys();
			if (!anyError)
				LoadIndexes();
			if (!anyError)
				LoadIndexAttributes();
			if (!anyError && queryProvider.LoadSynonyms())
				LoadSynonymsInformation();
			// Both AS400 loaders cast queryProvider to DB2400QueryProvider, so they sit behind the
			// DB2400 check; the second runs even if the first failed.
			if (!anyError && connInfo.GetDBMS().equals(ConnectionInfo.DB2400))
			{
				LoadOtherIndexes();
				LoadOtherIndexAttributes();
			}
		}

		return dataSet;
	}

	private boolean UseISeriesLoader()
	{
		return connInfo.GetDBMS().equals(ConnectionInfo.DB2400NATIVE); 
	}

	private boolean UseMySQLLoader()
	{
		return connInfo.GetDBMS().equals(ConnectionInfo.MYSQL); 
	}

	private boolean UseInformixLoader()
	{
		return connInfo.GetDBMS().equals(ConnectionInfo.INFORMIX); 
	}

	/**
	 * A call with internalCall true always connects. Other calls open nothing when the
	 * iSeries-native or MySQL loader is in use, while Informix and every other DBMS still connect
	 * here.
	 */
	public void Connect(boolean internalCall)
	{
		if (internalCall || !(UseISeriesLoader() || UseMySQLLoader()) )
		{
			try
			{
				anyError = false;

				String connString = "";
				// The same "Custom Driver" test as the constructor: a custom driver supplies its
				// full URL, and any other driver gets a URL built by the provider.
				if (!connInfo.GetDriver().equals("Custom Driver"))
					connString = queryProvider.GetConnectionString(connInfo);
				else
					connString = connInfo.GetURL();

				Properties connProps = new Properties();
				connProps.put("user", connInfo.GetUsername());
				connProps.put("password", connInfo.GetPassword());

				// The provider may add or replace properties after user and password are set.
				// Properties is a Hashtable, so a null username or password throws on put and
				// lands in the catch.
				queryProvider.SetConnectionProperties(connInfo, connProps);

				connection = DriverManager.getConnection(connString, connProps);
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Connection Openened: " + connString);
				if (DebugFlag.DEBUG) // In Debug mode show all Warnings
				{
					SQLWarning sqlw = connection.getWarnings();
					while (sqlw != null)
					{
						Log.WriteInfo("Warning: " + sqlw.getMessage());
						sqlw = sqlw.getNextWarning();
					}
				}
			}
			catch (Exception e)
			{
				if (!ignoreErrors)
				{
					Log.CreateErrorFile(e.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(e.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(e.getMessage());
					if (DebugFlag.DEBUG)
						Log.CloseLog();
					anyError = true;
				}
			}
		}
	}

	/**
	 * Closes the connection even after a failed operation; with no connection opened, this returns
	 * at once, so a failed Connect's error stays in result.jdbc. The internalCall gate matches
	 * Connect.
	 */
	public void Disconnect(boolean internalCall)
	{
		if (connection == null)
			return;

		if (internalCall || !(UseISeriesLoader() || UseMySQLLoader()) )
		{
			try
			{
				// Cleared before close, so a successful close also wipes any earlier error.
				anyError = false;
				connection.close();
				if (DebugFlag.DEBUG)
					Log.WriteInfo("Connection Closed");
				if (DebugFlag.DEBUG)
					Log.CloseLog();
			}
			catch (Exception e)
			{
				if (!ignoreErrors)
				{
					Log.CreateErrorFile(e.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(e.toString());
					if (DebugFlag.DEBUG)
						Log.WriteInfo(e.getMessage());
					if (DebugFlag.DEBUG)
						Log.CloseLog();
					anyError = true;
				}
			}
		}
	}

	public void ExecuteQuery(String queryString, DataTable table)
	{
		ExecuteQuery(queryString, table, false);
	}

	/**
	 * Try-with-resources closes the statement and result set after FillWith has read the rows;
	 * calculatecolumnnames is passed to FillWith unchanged.
	 */
	public void ExecuteQuery(String queryString, DataTable table, boolean calculatecolumnnames)
	{
		try
		{
			anyError = false;
			try (PreparedStatement stmt = connection.prepareStatement(queryString);
				ResultSet rs = stmt.executeQuery())
			{
				table.FillWith(rs, calculatecolumnnames);
			}
		}
		catch (Exception e)
		{
			if (!ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	/**
	 * Unlike the other overloads, exceptions propagate and anyError is untouched. The caller
	 * receives the open ResultSet and is responsible for closing it.
	 */
	public ResultSet ExecuteQuery(String queryString) throws SQLException
	{
		PreparedStatement stmt = connection.prepareStatement(queryString);
		return stmt.executeQuery();
	}

	/**
	 * Same flow as the DataTable overload, but GenericDataTable.FillWith takes only the result
	 * set.
	 */
	public void ExecuteQuery(String queryString, GenericDataTable table)
	{
		try
		{
			anyError = false;
			try (PreparedStatement stmt = connection.prepareStatement(queryString);
				ResultSet rs = stmt.executeQuery())
			{
				table.FillWith(rs);
			}
		}
		catch (Exception e)
		{
			if (!ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	/**
	 * No results are read; execute() accepts both update and query statements.
	 */
	public void ExecuteNonQuery(String queryString)
	{
		try
		{
			anyError = false;
			try (PreparedStatement stmt = connection.prepareStatement(queryString))
			{
				stmt.execute();
			}
		}
		catch (Exception e)
		{
			if (!ignoreErrors)
			{
				Log.CreateErrorFile(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.toString());
				if (DebugFlag.DEBUG)
					Log.WriteInfo(e.getMessage());
				if (DebugFlag.DEBUG)
					Log.CloseLog();
				anyError = true;
			}
		}
	}

	private void LoadTables()
	{ 
		DataTable tables = new TablesDataTable("Tables");
		// The two reference columns are added under the same condition that makes GetDBInformation
		// call LoadSynonymsInformation, which reads them.
		if (queryProvider.LoadSynonyms())
		{
			tables.AddColumn("REFTBLNAME");
			tables.AddColumn("REFTBLSCHEMA");
		}

		String queryString = queryProvider.GetTablesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Tables...");
		ExecuteQuery(queryString, tables);
		dataSet.AddTable(tables);		
	}

	private void LoadViews()
	{ 
		DataTable views = new ViewsDataTable("Views");

		String queryString = queryProvider.GetViewsQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Views...");
		ExecuteQuery(queryString, views);
		dataSet.AddTable(views);		
	}

	private void LoadAttributes()
	{ 
		DataTable attributes = new AttributesDataTable("Attributes");
		// The DBMS-specific columns are added before ExecuteQuery so FillWith has a place for
		// them. SQL Server gets ATTAUTONUM, ATTPREC, ATTSCALE and ATTPOS.
		if (connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER) || connInfo.GetDBMS().equals(ConnectionInfo.MYSQL) || connInfo.GetDBMS().equals(ConnectionInfo.DB2))
			attributes.AddColumn("ATTAUTONUM");
		// The DB2400 columns here are for the generic path; the native iSeries DBMS never reaches
		// LoadAttributes.
		if (connInfo.GetDBMS().equals(ConnectionInfo.DB2400))
		{
			attributes.AddColumn("ATTCOLHDG");
			attributes.AddColumn("ATTCOLTXT");
			attributes.AddColumn("ATTDECIMALS");
		}
		if (connInfo.GetDBMS().equals(ConnectionInfo.ORACLE) || connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER))
		{
			attributes.AddColumn("ATTPREC");
			attributes.AddColumn("ATTSCALE");
		}
		if (connInfo.GetDBMS().equals(ConnectionInfo.SQLSERVER))
			attributes.AddColumn("ATTPOS");

		String queryString = queryProvider.GetAttributesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Attributes...");
		ExecuteQuery(queryString, attributes);
		dataSet.AddTable(attributes);		
	}

	private void LoadPrimaryKeys()
	{ 
		DataTable primaryKeys = new PrimaryKeysDataTable("PrimaryKeys");

		String queryString = queryProvider.GetPrimaryKeysQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading PrimaryKeys...");
		ExecuteQuery(queryString, primaryKeys);
		dataSet.AddTable(primaryKeys);		
	}

	private void LoadForeignKeys()
	{ 
		DataTable foreignKeys = new ForeignKeysDataTable("ForeignKeys");

		String queryString = queryProvider.GetForeignKeysQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading ForeignKeys...");
		ExecuteQuery(queryString, foreignKeys);
		dataSet.AddTable(foreignKeys);		
	}

	private void LoadIndexes()
	{ 
		DataTable indexes = new IndexesDataTable("Indexes");

		String queryString = queryProvider.GetIndexesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes...");
		ExecuteQuery(queryString, indexes);
		dataSet.AddTable(indexes);		
	}

	private void LoadIndexAttributes()
	{ 
		DataTable indexAttributes = new IndexesColumnsDataTable("IndexColumns");

		String queryString = queryProvider.GetIndexAttributesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Indexes Attributes...");
		ExecuteQuery(queryString, indexAttributes);
		dataSet.AddTable(indexAttributes);		
	}

	private void LoadOtherIndexes()
	{ 
		// The extra argument true is passed to IndexesDataTable, unlike the regular Indexes table.
		// The cast requires queryProvider to be a DB2400QueryProvider.
		DataTable otherIndexes = new IndexesDataTable("OtherAS400Indexes", true);

		String queryString = ((DB2400QueryProvider)queryProvider).GetOtherIndexesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes...");
		ExecuteQuery(queryString, otherIndexes);
		dataSet.AddTable(otherIndexes);		
	}

	private void LoadOtherIndexAttributes()
	{ 
		DataTable otherIndexAttributes = new IndexesColumnsDataTable("OtherAS400IndexColumns", true);

		String queryString = ((DB2400QueryProvider)queryProvider).GetOtherIndexAttributesQuery();
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading AS400 Indexes Attributes...");
		ExecuteQuery(queryString, otherIndexAttributes);
		dataSet.AddTable(otherIndexAttributes);		
	}

	private void LoadSynonymsInformation()
	{
		if (DebugFlag.DEBUG)
			Log.WriteInfo("Loading Synonyms...");

		// Relies on LoadTables having filled Tables with REFTBLNAME and REFTBLSCHEMA; all four
		// names are trimmed before the synonym test.
		DataTable tbls = dataSet.GetTable("Tables");
		DataRow row;
		String refSchemaName;
		String refTableName;
		String tableName;
		String schemaName;

		Enumeration iEnum = tbls.GetRows().elements();
		while (iEnum.hasMoreElements())
		{
			row = (DataRow)iEnum.nextElement();
			schemaName = row.GetColumn("TBLSCHEMA").trim();
			refSchemaName = row.GetColumn("REFTBLSCHEMA").trim();
			tableName = row.GetColumn("TBLNAME").trim();
			refTableName = row.GetColumn("REFTBLNAME").trim();

			// For each synonym, five queries fetch the referenced table's attributes, keys and
			// indexes into fresh tables, and their rows are appended to the main tables of the
			// same name. For example, 10 Tables rows with 2 synonyms give 10 IsSynonym checks and
			// 10 extra queries. A failed query is handled inside ExecuteQuery, and the loop goes
			// on to the next row.
			if (queryProvider.IsSynonym(schemaName, refSchemaName, tableName, refTableName))
			{
				DataTable auxTbl = new AttributesDataTable("Attributes");
				ExecuteQuery(queryProvider.GetAttributesQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("Attributes").GetRows().addAll(auxTbl.GetRows());

				auxTbl = new PrimaryKeysDataTable("PrimaryKeys");
				ExecuteQuery(queryProvider.GetPrimaryKeysQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("PrimaryKeys").GetRows().addAll(auxTbl.GetRows());

				auxTbl = new ForeignKeysDataTable("ForeignKeys");
				ExecuteQuery(queryProvider.GetForeignKeysQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("ForeignKeys").GetRows().addAll(auxTbl.GetRows());

				auxTbl = new IndexesDataTable("Indexes");
				ExecuteQuery(queryProvider.GetIndexesQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("Indexes").GetRows().addAll(auxTbl.GetRows());

				auxTbl = new IndexesColumnsDataTable("IndexColumns");
				ExecuteQuery(queryProvider.GetIndexAttributesQuery(refSchemaName, refTableName), auxTbl);
				dataSet.GetTable("IndexColumns").GetRows().addAll(auxTbl.GetRows());
			}
		}
	}
}
