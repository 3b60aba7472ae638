package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Data table object.<br>
 * This class is used by the engine classes to store results which are then
 * transformed into data for the communication module. This object represents
 * a data table which is indentified by its name.
 * This class only can be use as a parent, it can't be used by itself, for that
 * use GenericDataTable.
 */
public abstract class DataTable {
	/**
	 * The name of the data table
	 */
	private String name;
	
	/**
	 * A vector object that holds the rows in the table
	 */
	protected Vector rows;
	
	/**
	 * A vector that holds the column names of the current data table
	 */
	protected Vector columnTitles;
	
	/**
	 * Flags that subclasses read inside LoadColumnTitles to choose which columns they expect.
	 */
	protected boolean isAS400Table;
	protected boolean isInformixTable;
	
	/**
	 * Creates a new empty DataTable with the specified name.
	 * @param tblName The name of the table to be created.
	 */
	public DataTable(String tblName) {
		name = tblName;
		rows = new Vector();
		isAS400Table = false;
		isInformixTable = false;
		// LoadColumnTitles runs here before any subclass field is set, and subclasses replace
		// columnTitles with a new vector each time.
		LoadColumnTitles();
	}
	
	public DataTable(String tblName, boolean isAS400Tbl) {
	    this(tblName);
	    // The flags are set only after this() already loaded titles, so titles are loaded again to
	    // reflect them. The second call discards the first list.
	    isAS400Table = isAS400Tbl;
		LoadColumnTitles();
	}

	public DataTable(String tblName, boolean isAS400Tbl, boolean isInformixTbl) {
	    this(tblName);
	    isAS400Table = isAS400Tbl;
	    isInformixTable = isInformixTbl;
		LoadColumnTitles();
	}
	
	/**
	 * Returns the rows stored in the current table
	 * @return A vector with the table rows
	 */
	public Vector GetRows() {
		return rows;
	}
	
	/**
	 * Adds a column name to the table's column titles
	 * @param columnName The name of the column to be added to
	 * the current table
	 */
	public void AddColumn(String columnName) {
		columnTitles.add(columnName);
	}
	
	/**
	* This abstract method loads the default/valid column names for the tables
	 * generated or filled by the classes derived from DataTable.
	 */
	public abstract void LoadColumnTitles();

	/**
	 * Returns the rows of the DataTable that accomplish with the specified filter.
	 * @return Vector
	 */
	public abstract Vector GetRowsByFilter(String[] filter);	

	/**
	 * Fills the current table with data from a ResultSet.
	 * @param rs The ResultSet where the table gets data from.
	 * @throws SQLException When an error filling the table occurs.
	 */
	public void FillWith(ResultSet rs) throws SQLException {
		String columnName = "";
		String rowValue = "";
		
		// Every row gets one column per title, in title order, so all rows share the same layout.
		while(rs.next()) {
			DataRow newRow = new DataRow();
			for(int i=0; i<columnTitles.size(); i++) {
				columnName = (String) columnTitles.elementAt(i);
				rowValue = "";
				try{
					// A title missing from the ResultSet is swallowed and stored as an empty
					// string rather than failing the fill.
					rowValue = rs.getString(columnName);
				}catch(Throwable e){
					//Invalid column name
					
				}
				
				// SQL NULL becomes an empty string, so the trim below never sees null.
				if(rowValue == null) {
					rowValue = "";
				}
				newRow.AddColumn(columnName, rowValue.trim());
			}
			rows.add(newRow);
		}
	}

	/**
	 * Fills the current table with data from a ResultSet.
	 * @param rs The ResultSet where the table gets data from.
	 * @param calculatecolumnnames Whether the ResultSet's column names are
	 * added to the column titles first.
	 * @throws SQLException When an error filling the table occurs.
	 */
	public void FillWith(ResultSet rs, boolean calculatecolumnnames) throws SQLException {
		if(calculatecolumnnames){
			// Result set columns are numbered from 1 in JDBC, so the loop runs 1 to count
			// inclusive.
			int columncount = rs.getMetaData().getColumnCount();
			
			for(int i = 1; i <= columncount; i++){
				// Titles are appended after any defaults, so a name already present may appear
				// twice in the row.
				columnTitles.add(rs.getMetaData().getColumnName(i));
			}
		}
		
		FillWith(rs);
	}

	/**
	 * Creates a new DataRow and adds its columns to be filled. 
	 * @return An empty DataRow with the table structure
	 */
	public DataRow GetNewRow() {
		// Returns a row with names but no values. Values must then be added with the one argument
		// AddColumn in title order.
		DataRow newRow = new DataRow();
		
		for(int i=0; i<columnTitles.size(); i++) {
			newRow.AddColumnName((String) columnTitles.elementAt(i));
		}
		
		return newRow;
	}
	
	/**
	 * Returns the name of that data table
	 * @return the name of the data table
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Serialize the table to XML writing its data but not its
	 * metainformation
	 * @param writer
	 */
	public void ToXml(XmlWriter writer){
		writer.WriteStartElement("DataTable");				

		writer.WriteElementString("Name", name);
		
		writer.WriteStartElement("DataRows");		
		
		Enumeration e = rows.elements();
		
		while(e.hasMoreElements()){			
			((DataRow) e.nextElement()).ToXml(writer);
		}		
		
		writer.WriteEndElement();
		
		writer.WriteEndElement();
	}

	/**
	 * Serialize the table to XML writing its data and its metainformation
	 * @param writer
	 */
	public void ToXml(XmlWriter writer, boolean writecolumnsshema){
		writer.WriteStartElement("DataTable");				

		writer.WriteElementString("Name", name);

		// RowCount is written only in the schema variant, before the rows.
		writer.WriteElementString("RowCount", Integer.toString(rows.size()));
		
		writer.WriteStartElement("DataRows");		
		
		Enumeration e = rows.elements();
		
		while(e.hasMoreElements()){			
			((DataRow) e.nextElement()).ToXml(writer, writecolumnsshema);
		}		
		
		writer.WriteEndElement();
		
		writer.WriteEndElement();
	}

}
