/*
 * Reads the catalog of one iSeries library into a DataSet as rows for its physical files, their
 * columns, indexes, index columns and unique keys. LoadDBInformation first adds the output tables,
 * then opens one connection. Over that connection, DSPFD commands run through QCMDEXC and write
 * their output to QTEMP outfiles. Those outfiles and QSYS2/SYSCOLUMNS are read into the fields
 * tablesInfo, attributesInfo and indexesInfo. LoadInformation then walks tablesInfo and, for each
 * file, scans the other two fields by file name. The connection must stay open the whole time,
 * because QTEMP outfiles exist only in that connection's job.
 */
package com.evrodor.queryproviders;

import com.evrodor.ConnectionInfo;
import com.evrodor.connection.DBConnection;
import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.EmptyDataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.GenericDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.PrimaryKeysDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;
import com.evrodor.debug.DebugFlag;
import com.evrodor.debug.Log;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Loads the DBInformation from a iSeries database
 *
 */
public class iSeriesDatabaseInfoLoader
{
	private DataSet dataSet;
	private ConnectionInfo connInfo;
	private IQueryProvider queryProvider;
	private DBConnection connection;
	
	private DataTable tablesInfo;
	private DataTable attributesInfo;
	private DataTable indexesInfo;
	
	/**
	 * Library name taken from the connection info; it picks the DSPFD library, filters SYSCOLUMNS
	 * and is written as the schema value of every attribute, index, index column and key row.
	 */
	private String userSchema = "";
	
	public iSeriesDatabaseInfoLoader(ConnectionInfo connInf, IQueryProvider queryProv)
	{
		this.connInfo = connInf;
		this.queryProvider = queryProv;
		this.userSchema = connInfo.GetDatabase();
	}
	
	/**
	 * Any failure is logged and swallowed, so the caller gets whatever rows were loaded before it;
	 * the connection is then disconnected in the catch.
	 */
	public void LoadDBInformation(DataSet dSet)
	{
		// Stored before CreateDataTables because that method and every Load method reach the
		// output tables through this field.
		this.dataSet = dSet;
	
		try
		{
			this.CreateDataTables();
	
			// The connection is created after the output tables are added, so those tables exist
			// even if connecting throws and the catch below runs.
			this.connection = new DBConnection(this.connInfo);
			this.connection.Connect(true);
	
			// All three raw tables must be fetched before LoadInformation, which only reads them
			// from the fields; each getter returns an EmptyDataTable on failure, so loading then
			// just finds no rows.
			this.tablesInfo    = this.GetTablesInfo();
			this.attributesInfo = this.GetAttributesInfo();
			this.indexesInfo    = this.GetIndexesInfo();			
			this.LoadInformation();

			this.connection.Disconnect(true);
		}
		catch(Exception exc)
		{
			Log.CreateErrorFile(exc.toString());
			if( DebugFlag.DEBUG ) Log.WriteInfo(exc.toString());
			if( DebugFlag.DEBUG ) Log.WriteInfo(exc.getStackTrace().toString());
			if( DebugFlag.DEBUG ) Log.CloseLog();
			if( this.connection != null ) this.connection.Disconnect(true);
		}
	}
	
	private void LoadInformation()
	{
		String tableName, tableSchema;
		Vector loadedTbls = new Vector();
		
		// DSPFD TYPE(*ACCPTH) gives one row per key field, so a file with key fields ID and NAME
		// appears twice; loadedTbls keeps the second row from adding a duplicate Tables row.
		Enumeration iEnum = this.tablesInfo.GetRows().elements();
		while( iEnum.hasMoreElements() )
		{
			DataRow currentRow = (DataRow)iEnum.nextElement();
			tableName = currentRow.GetColumn("APFILE").trim();
			tableSchema = currentRow.GetColumn("APLIB").trim();
			
			if( !loadedTbls.contains(tableName) )
			{
				this.LoadTable(tableName, tableSchema);
				loadedTbls.add(tableName);
			}
			
		} // while
	}
	
	private void LoadTable(String tblName, String tblSchema)
	{
		DataTable tables = this.dataSet.GetTable("Tables");
		// Values are appended by position, so name, schema and record format must follow the
		// column order of the Tables table, whose last column is the TBLRCDFMT added in
		// CreateDataTables.
		DataRow newTblRow = tables.GetNewRow();
		
		newTblRow.AddColumn(tblName);
		newTblRow.AddColumn(tblSchema);		
		// Runs one more DSPFD per table, so every table costs a command plus a query on the open
		// connection.
		newTblRow.AddColumn(this.GetRecordFormat(tblSchema, tblName));
		tables.GetRows().add(newTblRow);
		
		this.LoadAttributes(tblName);
		this.LoadKeysAndIndexes(tblName);
	}
	
	private void LoadAttributes(String tblName)
	{
		DataTable attributes = this.dataSet.GetTable("Attributes");
		
		// Scans every SYSCOLUMNS row of the library for each table; only rows whose trimmed
		// TABLE_NAME equals tblName are copied.
		Enumeration iEnum = attributesInfo.GetRows().elements();
		while( iEnum.hasMoreElements() )
		{
			DataRow currentRow = (DataRow)iEnum.nextElement();
			if( currentRow.GetColumn("TABLE_NAME").trim().equals(tblName) )
			{
				DataRow newAttRow = attributes.GetNewRow();

					newAttRow.AddColumn(this.userSchema);
					newAttRow.AddColumn(tblName);
					newAttRow.AddColumn(currentRow.GetColumn("COLUMN_NAME").trim());
					newAttRow.AddColumn(currentRow.GetColumn("IS_NULLABLE").trim());
					newAttRow.AddColumn(currentRow.GetColumn("DATA_TYPE").trim());
					newAttRow.AddColumn(currentRow.GetColumn("LENGTH").trim());

					// The optional text columns may be null and are replaced by "" before trim;
					// the columns above are trimmed directly, so a null there throws up to
					// LoadDBInformation and ends the whole load.
					String longComment = currentRow.GetColumn("LONG_COMMENT");
					if( longComment == null ) longComment = "";					
					// The last four values fill the ATTCOLHDG, ATTCOLTXT and ATTDECIMALS columns
					// added in CreateDataTables, preceded by the long comment in the Attributes
					// table's own columns.
					newAttRow.AddColumn(longComment.trim());

					// ATTCOLHDG					
					String colHeading = currentRow.GetColumn("COLUMN_HEADING");
					if( colHeading == null ) colHeading = "";
					newAttRow.AddColumn(colHeading.trim());
					
					// ATTCOLTXT
					String colText = currentRow.GetColumn("COLUMN_TEXT");
					if( colText == null ) colText = "";
					newAttRow.AddColumn(colText.trim());

					// ATTDECIMALS
					String attDecimals = currentRow.GetColumn("NUMERIC_SCALE");
					if( attDecimals == null ) attDecimals = "";
					newAttRow.AddColumn(attDecimals.trim());
					
				attributes.GetRows().add(newAttRow);
			}
		} // while
	}
	
	private void LoadKeysAndIndexes(String tblName)
	{
		DataTable primaryKeys = this.dataSet.GetTable("PrimaryKeys");
		DataTable indexes = this.dataSet.GetTable("Indexes");
		DataTable indexColumns = this.dataSet.GetTable("IndexColumns");
		
		// Local to one table, so an index is deduplicated only among the rows for tblName.
		Vector loadedIdxs = new Vector();
		Enumeration iEnum = indexesInfo.GetRows().elements();		
		while( iEnum.hasMoreElements() )
		{
			DataRow currentRow = (DataRow)iEnum.nextElement();
			// Each row is one key field of a logical file (APFILE) built over the physical file
			// named in APBOF; for logical L1 with keys A and B this adds one Indexes row and two
			// IndexColumns rows.
			if( currentRow.GetColumn("APBOF").trim().equals(tblName) )
			{
				String idxName   = currentRow.GetColumn("APFILE").trim();
				String idxUnique = currentRow.GetColumn("APUNIQ").trim();
				
				// add the indexDefinition, if we haven't done it yet...
				if( !loadedIdxs.contains(idxName) )
				{
					DataRow newIdxRow = indexes.GetNewRow();
					
						newIdxRow.AddColumn(this.userSchema);
						newIdxRow.AddColumn(tblName);
						newIdxRow.AddColumn(idxName);				
						newIdxRow.AddColumn(idxUnique);
						// This fifth value lands in the IDXRCDFMT column added in
						// CreateDataTables.
						newIdxRow.AddColumn(currentRow.GetColumn("APBOLF").trim());
					
					indexes.GetRows().add(newIdxRow);
					loadedIdxs.add(idxName);
				}

				// add the IndexColumn
				String attName = currentRow.GetColumn("APKEYF").trim();			
				DataRow newIdxAttRow = indexColumns.GetNewRow();
								
					newIdxAttRow.AddColumn(this.userSchema);
					newIdxAttRow.AddColumn(tblName);
					newIdxAttRow.AddColumn(idxName);
					newIdxAttRow.AddColumn(attName);
					newIdxAttRow.AddColumn(currentRow.GetColumn("APKSEQ").trim());
					newIdxAttRow.AddColumn(currentRow.GetColumn("APKEYN").trim());
			
				indexColumns.GetRows().add(newIdxAttRow);

				// if the index of this attribute is Unique, then its a PK
				if( idxUnique.equalsIgnoreCase("Y") || 
					idxUnique.equalsIgnoreCase("U") || 
					idxUnique.equalsIgnoreCase("P") || 
					idxUnique.equalsIgnoreCase("S") )
				{
					DataRow newPKRow = primaryKeys.GetNewRow();
						
						newPKRow.AddColumn(this.userSchema);
						newPKRow.AddColumn(tblName);
						newPKRow.AddColumn(attName);

					primaryKeys.GetRows().add(newPKRow);
				}
				
			} // if
		} // while		
	}
		
	public DataTable GetTablesInfo()
	{
		DataTable result;

		try
		{
			// The outfile goes to QTEMP, which belongs to the job behind this connection, so the
			// SELECT below must run on the same connection.
			String iSeriesCommand = "DSPFD FILE(" + this.userSchema + "/*ALL) TYPE(*ACCPTH) FILEATR(*PF) OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXTBLIFO)";
			if( this.ExecuteISeriesCommand(iSeriesCommand) )
			{
                // get DSPFD resulting data
				String sqlQuery = "SELECT * FROM QTEMP/GXTBLIFO";
				GenericDataTable tablesInfoTbl = new GenericDataTable("TablesInfo");
					this.connection.ExecuteQuery(sqlQuery, tablesInfoTbl);				
				result = tablesInfoTbl;
			}
			else { result = new EmptyDataTable("Empty"); }
			
		} catch( Exception e ) { result = new EmptyDataTable("Empty"); }
		
		return result;
	}
	
	/**
	 * Returns "" when the command fails or the outfile is empty, since elementAt(0) then throws
	 * and the catch keeps the initial "".
	 */
	public String GetRecordFormat(String tableSchema, String tableName)
	{
		String recordFormat = "";	
		
		try
		{			
			// get the records formats.
			String iSeriesCommand = "DSPFD FILE(" + tableSchema + "/" + tableName + ") TYPE(*RCDFMT) OUTPUT(*OUTFILE) FILEATR(*PF) OUTFILE(QTEMP/GXRCDFMT)";
			if( this.ExecuteISeriesCommand(iSeriesCommand) )
			{
	            // get DSPFD resulting data
				String sqlQuery = "SELECT RFNAME FROM QTEMP/GXRCDFMT";
				GenericDataTable rcdFmtTbl = new GenericDataTable("RcdFmtTbl");
				this.connection.ExecuteQuery(sqlQuery, rcdFmtTbl);				
				// Only the first record format is used; a file with several formats reports just
				// the first.
				recordFormat = ((DataRow)rcdFmtTbl.GetRows().elementAt(0)).GetColumn("RFNAME");
			}
			recordFormat = recordFormat.trim();
			
		} catch( Exception e ) {}
		
		return recordFormat;
	}
	
	public DataTable GetAttributesInfo()
	{
		DataTable result;

		try
		{
			// escape quotes so the schema name stays inside the SQL literal
			String schema = this.userSchema == null ? null : this.userSchema.replace("'", "''");
			// SYSCOLUMNS is queried with SQL, so no command is needed here; the doubling above
			// keeps a quote in the library name inside the literal.
			String sqlQuery = "SELECT * FROM QSYS2/SYSCOLUMNS WHERE TABLE_SCHEMA='" + schema + "'";
			GenericDataTable attributesInfoTbl = new GenericDataTable("AttributesInfo");
				this.connection.ExecuteQuery(sqlQuery, attributesInfoTbl);
			result = attributesInfoTbl;
		}
		catch( Exception e )
		{ result = new EmptyDataTable("Empty"); }

		return result;
	}
			
	public DataTable GetIndexesInfo()
	{
		DataTable result;

		try
		{
			// Same command as GetTablesInfo but with FILEATR(*LF), so the rows describe the access
			// paths of logical files instead of physical ones.
			String iSeriesCommand = "DSPFD FILE(" + this.userSchema + "/*ALL) TYPE(*ACCPTH) FILEATR(*LF) OUTPUT(*OUTFILE) OUTFILE(QTEMP/GXIDXIFO)";
			if( this.ExecuteISeriesCommand(iSeriesCommand) )
			{
                // get DSPFD resulting data
				String sqlQuery = "SELECT * FROM QTEMP/GXIDXIFO";
				GenericDataTable indexesInfoTbl = new GenericDataTable("IndexesInfo");
					this.connection.ExecuteQuery(sqlQuery, indexesInfoTbl);					
				result = indexesInfoTbl;
			}
			else { result = new EmptyDataTable("Empty"); }
		}
		catch( Exception e )
		{ result = new EmptyDataTable("Empty"); }

		return result;
	}	
	
	/**
	 * Returns true whenever ExecuteNonQuery does not throw; any exception, including a failing
	 * command, gives false.
	 */
	private boolean ExecuteISeriesCommand(String commandStr)
	{		
		try
		{
			int commandLength = commandStr.length();
			String strCmdLength = "";
			
			// we have to generate a string representation of the lenght, in this format
			// (0000000120.00000)
			
			if( commandLength >= 100 )
			{ strCmdLength = "0000000" + commandLength + ".00000"; }
			else
			{ strCmdLength = "00000000" + commandLength + ".00000"; }
			
			// set command and lenght; quotes are doubled to stay inside the SQL literal
			String sqlQuery = "CALL QSYS/QCMDEXC ('" + commandStr.replace("'", "''") + "'," + strCmdLength + ")";
			
			// execute it
			this.connection.ExecuteNonQuery(sqlQuery);
		}
		catch(Exception exc)
		{ return false; }
	
		return true;
	}
	
	/**
	 * Each typed table gets its extra columns appended after its own, and the Load methods add
	 * values in exactly this order; the Views and ForeignKeys tables get no rows from this class.
	 */
	private void CreateDataTables()
	{
		// create the Tables reverse dataTable
		DataTable newTable = new TablesDataTable("Tables");
		newTable.AddColumn("TBLRCDFMT");
		this.dataSet.AddTable(newTable);
		
		// create the Views reverse dataTable
		newTable = new ViewsDataTable("Views");
		newTable.AddColumn("VIWRCDFMT");
		this.dataSet.AddTable(newTable);
	
		// create the Attributes reverse dataTable
		newTable = new AttributesDataTable("Attributes");
		newTable.AddColumn("ATTCOLHDG");
		newTable.AddColumn("ATTCOLTXT");
		newTable.AddColumn("ATTDECIMALS");
		this.dataSet.AddTable(newTable);
		
		// create the PrimaryKeys reverse dataTable
		newTable = new PrimaryKeysDataTable("PrimaryKeys");
		this.dataSet.AddTable(newTable);
		
		// create the ForeignKeys reverse dataTable
		newTable = new ForeignKeysDataTable("ForeignKeys");
		this.dataSet.AddTable(newTable);

		// create the Indexes reverse dataTable
		newTable = new IndexesDataTable("Indexes");
		newTable.AddColumn("IDXRCDFMT");
		this.dataSet.AddTable(newTable);
		
		// create the IndexColumns reverse dataTable
		newTable = new IndexesColumnsDataTable("IndexColumns");
		this.dataSet.AddTable(newTable);
	}
}
