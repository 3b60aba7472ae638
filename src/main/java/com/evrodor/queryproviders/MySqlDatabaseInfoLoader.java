/*
 * Fills a caller's DataSet with MySQL schema metadata by running SHOW statements over one
 * connection and copying their rows into seven named tables. LoadDBInformation creates the tables,
 * connects, and walks the list from SHOW TABLES. Each base table gets its columns, primary keys,
 * foreign keys (parsed from SHOW CREATE TABLE text) and indexes loaded, while each view gets only
 * its columns. The dataSet and connection fields are shared by every helper, so the helpers only
 * work inside LoadDBInformation, between Connect and Disconnect. A query that throws yields an
 * EmptyDataTable, so that object simply contributes no rows.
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

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

public class MySqlDatabaseInfoLoader {

	/**
	 * Target of every Load and Add method, which look its tables up by the names given in
	 * CreateDataTables.
	 */
	private DataSet dataSet;
	
	private ConnectionInfo connInfo;

	private IQueryProvider queryProvider;
	
	/**
	 * Null until LoadDBInformation opens it; every Get...Info query runs on it.
	 */
	private DBConnection connection;

	public MySqlDatabaseInfoLoader(ConnectionInfo connInf, 
 		IQueryProvider queryProv) {
		this.connInfo = connInf;
		this.queryProvider = queryProv;
	}
	
	/**
	 * CreateDataTables must run before LoadInformation, since the loaders fetch their target
	 * tables by name and would find none otherwise.
	 */
	public void LoadDBInformation(DataSet dSet) {
		this.dataSet = dSet;
		
		// Any failure ends loading, leaving the DataSet partly filled; the connection is then
		// disconnected in the catch.
		try {
			CreateDataTables();
			this.connection = new DBConnection(this.connInfo);
			this.connection.Connect(true);
			LoadInformation();
			this.connection.Disconnect(true);
		}
		catch (Exception exc) {
			// The error file is written in every case; the extra log lines and closing the log
			// happen only when debugging is on.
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
			if (this.connection != null) {
				this.connection.Disconnect(true);
			}
		}
	}

	/**
	 * SHOW FULL TABLES is tried first because it adds the Table_type column; if it yields no rows,
	 * including when its query failed and came back as an EmptyDataTable, the plain form is run
	 * instead.
	 */
	private void LoadInformation() {
		DataTable tablesInfo = GetTablesInfo(true);
		if (tablesInfo.GetRows().size() == 0) {
			tablesInfo = GetTablesInfo(false);
		}

		Enumeration iEnum = tablesInfo.GetRows().elements();
		while (iEnum.hasMoreElements()) {
			DataRow currentRow = (DataRow) iEnum.nextElement();
			// SHOW TABLES names its first column after the database, in the case the server
			// keeps, so the column is read by position.
			String tableName = 
				currentRow.GetColumn(0).trim();
			String tableType = currentRow.GetColumn("Table_type").trim();
			// A blank type counts as a base table; any type other than BASE TABLE or VIEW is
			// skipped.
			if (tableType.equals("")) {
				tableType = "BASE TABLE";
			}
			if (tableType.equals("BASE TABLE")) {
				LoadTable(tableName);
			}
			else if (tableType.equals("VIEW")) {
				LoadView(tableName);
			}
		}
	}

	/**
	 * Values are added by position, so their order is the row's column order (name, then
	 * database); LoadAttributes also adds the primary key rows.
	 */
	private void LoadTable(String tblName) {
		DataTable tables = this.dataSet.GetTable("Tables");
		DataRow newTblRow = tables.GetNewRow();
		newTblRow.AddColumn(tblName);
		newTblRow.AddColumn(this.connInfo.GetDatabase());
		tables.GetRows().add(newTblRow);
		
		LoadAttributes(tblName);
		LoadForeignKeys(tblName);
		
		LoadIndexes(tblName);
	}
	
	/**
	 * Views get only their columns, with no keys or indexes.
	 */
	private void LoadView(String tblName) {
		DataTable views = this.dataSet.GetTable("Views");
		DataRow newTblRow = views.GetNewRow();
		newTblRow.AddColumn(tblName);
		newTblRow.AddColumn(this.connInfo.GetDatabase());
		views.GetRows().add(newTblRow);
		
		LoadAttributes(tblName);
	}
	
	/**
	 * Each row of SHOW FULL COLUMNS becomes one Attributes row, and a row whose Key is PRI also
	 * becomes a PrimaryKeys row.
	 */
	private void LoadAttributes(String tblName) {
		DataTable attributesInfo = GetAttributesInfo(tblName);
		DataTable attributes = this.dataSet.GetTable("Attributes");
		Enumeration iEnum = attributesInfo.GetRows().elements();
		while (iEnum.hasMoreElements()) {
			DataRow currentRow = (DataRow) iEnum.nextElement();
			DataRow newAttRow = attributes.GetNewRow();
			
			String attName = currentRow.GetColumn("Field").trim();
			String typeAndLength = currentRow.GetColumn("Type").trim();
			String enumValues = "";
			// "varchar(255)" gives type varchar and length 255; "decimal(10,2)" gives length
			// "10,2"; "int" has no parenthesis and keeps length "0"; "enum('a','b')" becomes type
			// char with enum values 'a','b'.
			int idxLParent = typeAndLength.indexOf("(");
			int idxRParent = typeAndLength.indexOf(")");
			String attType = "";
			String attLength = "0";
			if (idxLParent != -1) {
				attType = typeAndLength.substring(0, idxLParent);
				if (this.queryProvider.IsEnumType(attType)) {
					attType = "char";
					enumValues = typeAndLength.substring(idxLParent + 1, idxRParent);
				}
				else {
					attLength = typeAndLength.substring(idxLParent + 1, idxRParent);
				}
			}
			else {
				attType = typeAndLength;
			}
			newAttRow.AddColumn(this.connInfo.GetDatabase());
			newAttRow.AddColumn(tblName);
			newAttRow.AddColumn(attName);
			newAttRow.AddColumn(currentRow.GetColumn("Null").trim());
			newAttRow.AddColumn(attType);
			newAttRow.AddColumn(attLength);

			String attDsc = "";
			// If the Comment column can't be read, the description stays empty instead of aborting
			// the table.
			try {
				attDsc = currentRow.GetColumn("Comment").trim();
			}
			catch (Exception e) { }
			newAttRow.AddColumn(attDsc);
			
			// Extra (such as auto_increment) and the enum list come last, in line with ATTAUTONUM
			// and ENUMVALUES, which CreateDataTables appends last.
			newAttRow.AddColumn(currentRow.GetColumn("Extra").trim());
			newAttRow.AddColumn(enumValues.trim());
			
			attributes.GetRows().add(newAttRow);
			String keyCol = currentRow.GetColumn("Key");
			if ((keyCol != null) && (keyCol.trim().equals("PRI"))) {
				AddPrimaryKey(tblName, attName);
			}
		}
	}

	/**
	 * The "Create Table" value is the full DDL text; each of its lines that starts with CONSTRAINT
	 * after trimming is parsed as one constraint.
	 */
	private void LoadForeignKeys(String tblName) {
		DataTable createTableInfo = GetCreateTableInfo(tblName);
		Enumeration iEnum = createTableInfo.GetRows().elements();
		while (iEnum.hasMoreElements()) {
			DataRow currentRow = (DataRow) iEnum.nextElement();
			String createTable = currentRow.GetColumn("Create Table");
			String[] lines = createTable.split("\n");
			for (int i = 0; i < lines.length; i++) {
				String currLine = lines[i].trim();
				if (currLine.startsWith("CONSTRAINT")) {
					AddForeignKey(tblName, currLine);
				}
			}
		}
	}
	
	/**
	 * Counts constraints across all tables this loader has read, so ids stay distinct within the
	 * DataSet.
	 */
	private long lastFKId = 0;
	
	/**
	 * For "CONSTRAINT `fk` FOREIGN KEY (`a_id`) REFERENCES `a` (`id`),": +13 lands on the backtick
	 * after "(", and idxOfRef-2 on the ")" before REFERENCES, giving "`a_id`"; +12 lands on the
	 * "a" of the table name, and idxFRefP-3 stops before its closing backtick; the last character
	 * is dropped, giving "`id`)". Splitting on backticks leaves the name at index 1.
	 */
	private void AddForeignKey(String tblName, String constraint) {
		DataTable foreignKeys = this.dataSet.GetTable("ForeignKeys");

		int idxOfFK = constraint.indexOf("FOREIGN KEY");
		// Constraints without FOREIGN KEY, such as CHECK ones, add nothing.
		if (idxOfFK != -1) {
			int idxOfRef = constraint.indexOf("REFERENCES");
			
			int idxFFKP = idxOfFK + 13; // 13 = len("FOREIGN KEY (")
			int idxSFKP = idxOfRef - 2;
			int idxFRefP = constraint.indexOf("(", idxOfRef + 12) + 1; // 12 = len("REFERENCES `")
			int idxSRefP = constraint.length() - 1;

			String fkTblName = constraint.substring(idxOfRef + 12, idxFRefP - 3);
			
			String fksStr = constraint.substring(idxFFKP, idxSFKP);
			String refsStr = constraint.substring(idxFRefP, idxSRefP);
			String fks[] = fksStr.split(",");
			String refs[] = refsStr.split(",");
			
			// Incremented once per constraint, so all column pairs of a composite key share one
			// id, such as "I003" for the third constraint.
			this.lastFKId++;
			// Local and referenced columns are paired by position, so the i-th column refers to
			// the i-th referenced column.
			for (int i=0; i<fks.length; i++) {
				String currFK[] = fks[i].split("`");
				String currRef[] = refs[i].split("`");
				
				DataRow newAttRow = foreignKeys.GetNewRow();
				
				newAttRow.AddColumn(this.connInfo.GetDatabase());
				newAttRow.AddColumn(tblName);
				
				newAttRow.AddColumn(currFK[1].trim());
				
				newAttRow.AddColumn(this.connInfo.GetDatabase());
				newAttRow.AddColumn(fkTblName);
				newAttRow.AddColumn(currRef[1].trim());
				newAttRow.AddColumn("I00" + this.lastFKId);
				
				foreignKeys.GetRows().add(newAttRow);
			}
		}
	}
	
	private void AddPrimaryKey(String tblName, String attName) {
		DataTable primaryKeys = this.dataSet.GetTable("PrimaryKeys");
		DataRow newAttRow = primaryKeys.GetNewRow();
		newAttRow.AddColumn(this.connInfo.GetDatabase());
		newAttRow.AddColumn(tblName);
		newAttRow.AddColumn(attName);
		primaryKeys.GetRows().add(newAttRow);
	}
	
	/**
	 * SHOW INDEX gives one row per indexed column; an index on (a, b) yields one Indexes row, the
	 * first time its Key_name is seen, and two IndexColumns rows with Seq_in_index 1 and 2.
	 */
	private void LoadIndexes(String tblName) {
		DataTable indexesInfo = GetIndexesInfo(tblName);
		DataTable indexes = this.dataSet.GetTable("Indexes");
		DataTable indexColumns = this.dataSet.GetTable("IndexColumns");
		
		// Names seen so far for this table only, which keeps each index to one Indexes row.
		Vector loadedIdxs = new Vector();
		Enumeration iEnum = indexesInfo.GetRows().elements();
		while (iEnum.hasMoreElements()) {
			DataRow currentRow = (DataRow) iEnum.nextElement();
			String idxName = currentRow.GetColumn("Key_name").trim();
			
			if (!loadedIdxs.contains(idxName)) {
				DataRow newIdxRow = indexes.GetNewRow();
				newIdxRow.AddColumn(this.connInfo.GetDatabase());
				newIdxRow.AddColumn(tblName);
				newIdxRow.AddColumn(idxName);
				newIdxRow.AddColumn(currentRow.GetColumn("Non_unique").trim());
				indexes.GetRows().add(newIdxRow);
				loadedIdxs.add(idxName);
			}
			
			String attName = currentRow.GetColumn("Column_name").trim();
			DataRow newIdxAttRow = indexColumns.GetNewRow();
			newIdxAttRow.AddColumn(this.connInfo.GetDatabase());
			newIdxAttRow.AddColumn(tblName);
			newIdxAttRow.AddColumn(idxName);
			newIdxAttRow.AddColumn(attName);
			// Collation is NULL for an index that is not sorted, such as a FULLTEXT one
			String collation = currentRow.GetColumn("Collation");
			newIdxAttRow.AddColumn(collation == null ? "" : collation.trim());
			newIdxAttRow.AddColumn(currentRow.GetColumn("Seq_in_index").trim());
			indexColumns.GetRows().add(newIdxAttRow);
		}
	}

	/**
	 * Any exception returns an EmptyDataTable, which LoadInformation reads as no rows and answers
	 * with the plain SHOW TABLES.
	 */
	private DataTable GetTablesInfo(boolean fullInfo) {
		try {
			String full = (fullInfo) ? " FULL" : "";
			String sqlQuery = "SHOW" + full + " TABLES FROM " + Quote(connInfo.GetDatabase());
			GenericDataTable tblsInfo = new GenericDataTable("TablesInfo");
			this.connection.SetIgnoreErrors(true);
			this.connection.ExecuteQuery(sqlQuery, tblsInfo);
			this.connection.SetIgnoreErrors(false);
			return tblsInfo;
		}
		catch (Exception e) { }
		return new EmptyDataTable("Empty");
	}

	private DataTable GetAttributesInfo(String tblName) {
		try {
			// FULL is what adds the Comment column read in LoadAttributes.
			String sqlQuery = 
				"SHOW FULL COLUMNS FROM " + Quote(tblName) 
				+ " FROM " + Quote(connInfo.GetDatabase());
			GenericDataTable attsInfo = new GenericDataTable("AttributesInfo");
			this.connection.SetIgnoreErrors(true);
			this.connection.ExecuteQuery(sqlQuery, attsInfo);
			this.connection.SetIgnoreErrors(false);
			return attsInfo;
		}
		catch (Exception e) { }
		return new EmptyDataTable("Empty");
	}

	private DataTable GetCreateTableInfo(String tblName) {
		try {
			// Only the table name is given, so it is resolved against the connection's default
			// database.
			String sqlQuery = "SHOW CREATE TABLE " + Quote(tblName);
			GenericDataTable crtTblInfo = new GenericDataTable("CreateTableInfo");
			this.connection.SetIgnoreErrors(true);
			this.connection.ExecuteQuery(sqlQuery, crtTblInfo);
			this.connection.SetIgnoreErrors(false);
			return crtTblInfo;
		}
		catch (Exception e) { }
		return new EmptyDataTable("Empty");
	}

	private DataTable GetIndexesInfo(String tblName) {
		try {
			String sqlQuery = 
				"SHOW INDEX FROM " + Quote(tblName) 
				+ " FROM " + Quote(connInfo.GetDatabase());
			GenericDataTable indexesInfo = new GenericDataTable("IndexesInfo");
			this.connection.SetIgnoreErrors(true);
			this.connection.ExecuteQuery(sqlQuery, indexesInfo);
			this.connection.SetIgnoreErrors(false);
			return indexesInfo;
		}
		catch (Exception e) { }
		return new EmptyDataTable("Empty");
	}

	// A name between backticks, with its own backticks doubled, may be a reserved word or hold
	// spaces and hyphens
	private static String Quote(String name) {
		// For example, a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	private void CreateDataTables() {
		DataTable newTable;

		newTable = new TablesDataTable("Tables");
		this.dataSet.AddTable(newTable);
		
		newTable = new ViewsDataTable("Views");
		this.dataSet.AddTable(newTable);
		
		newTable = new AttributesDataTable("Attributes");
		newTable.AddColumn("ATTAUTONUM");
		newTable.AddColumn("ENUMVALUES");
		this.dataSet.AddTable(newTable);
		
		newTable = new PrimaryKeysDataTable("PrimaryKeys");
		this.dataSet.AddTable(newTable);
		
		newTable = new ForeignKeysDataTable("ForeignKeys");
		this.dataSet.AddTable(newTable);
		
		newTable = new IndexesDataTable("Indexes");
		this.dataSet.AddTable(newTable);
		
		newTable = new IndexesColumnsDataTable("IndexColumns");
		this.dataSet.AddTable(newTable);
	}
}
