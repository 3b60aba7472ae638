/*
 * Reads an Informix catalog into a DataSet over one DBConnection. Seven provider queries run in a
 * fixed order, and each fills a new named DataTable that is then added to the DataSet; the
 * connection is closed at the end. Any exception stops the remaining queries and writes an error
 * file. In debug mode it also logs the message and stack trace and closes the log. Tables added
 * before the failure stay in the DataSet.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Arrays;

/**
 * Loads the DBInformation from an Informix database with the provider's catalog queries. The
 * index columns keep the raw PART1..PART16 values, from which the writer reads each order.
 */
public class InformixDatabaseInfoLoader {

	private DataSet dataSet;
	
	private ConnectionInfo connInfo;

	private IQueryProvider queryProvider;
	
	private DBConnection connection;

	public InformixDatabaseInfoLoader(ConnectionInfo connInf, 
 		IQueryProvider queryProv) {
		this.connInfo = connInf;
		this.queryProvider = queryProv;
	}
	
	public void LoadDBInformation(DataSet dSet) {
		// This must be set before any LoadTable call, because LoadTable adds each filled table to
		// this field.
		this.dataSet = dSet;
		
		try {
			this.connection = new DBConnection(this.connInfo);
			this.connection.Connect(true);
			LoadTable(new TablesDataTable("Tables"), this.queryProvider.GetTablesQuery());
			LoadTable(new ViewsDataTable("Views"), this.queryProvider.GetViewsQuery());
			LoadTable(new AttributesDataTable("Attributes"), this.queryProvider.GetAttributesQuery());
			LoadTable(new PrimaryKeysDataTable("PrimaryKeys"), this.queryProvider.GetPrimaryKeysQuery());
			LoadTable(new ForeignKeysDataTable("ForeignKeys"), this.queryProvider.GetForeignKeysQuery());
			LoadTable(new IndexesDataTable("Indexes"), this.queryProvider.GetIndexesQuery());
			LoadTable(new IndexesColumnsDataTable("IndexColumns", false, true), this.queryProvider.GetIndexAttributesQuery());
			this.connection.Disconnect(true);
		}
		catch (Exception exc) {
			Log.CreateErrorFile(exc.toString());
			if (DebugFlag.DEBUG) {
				Log.WriteInfo(exc.toString());
			}
			if (DebugFlag.DEBUG) {
				Log.WriteInfo(Arrays.toString(exc.getStackTrace()));
			}
			if (DebugFlag.DEBUG) {
				Log.CloseLog();
			}
			// Disconnect also runs when Connect itself threw; the field is null only if the
			// DBConnection constructor failed on a first load.
			if (this.connection != null) {
				this.connection.Disconnect(true);
			}
		}
	}

	/**
	 * A table is added only after its query returns, so a query that throws leaves its table out
	 * of the DataSet.
	 */
	private void LoadTable(DataTable table, String queryString) {
		this.connection.ExecuteQuery(queryString, table);
		this.dataSet.AddTable(table);
	}
}
