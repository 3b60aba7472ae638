package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Data Row object.
 * Used by objects of class <code> DataTable </code> To store filas data.
 */
public class DataRow {
    /**
     * names and columns are parallel vectors. A name at index i labels the value at index i, so
     * both must grow together.
     */
    private Vector names;
    private Vector columns;


    protected DataRow() {
        super();
        names = new Vector();
        columns = new Vector();
    }

    /**
     * @param colName
     */
    protected void AddColumnName(String colName){
        names.add(colName);
    }
    
    /**
     * Adds a column value to the Row without adding a column name.
     * @param value The value of the column to be adddes.
     */
    public void AddColumn(String value) {
        // Adds only a value, so it shifts the pairing with names. A later lookup by name may then
        // return a different column's value.
        columns.add(value);
    }

    /**
     * @param columnName The name of the new column
     * @param value The value of the column to be added
     */
    public void AddColumn(String columnName, String value) {
        names.add(columnName);
        columns.add(value);
    }

    /**
     * Returns the value of the specified column
     * @param colIdx The index of the column
     * @return the value of the column
     */
    public String GetColumn(int colIdx) {
        return (String) columns.elementAt(colIdx);
    }

    /**
     * Returns the value of the an speicified column
     * @param colName The name of the column
     * @return the value of the column
     */
    public String GetColumn(String colName) {
        // indexOf returns the first match, so with a duplicate name the later column is never
        // reached by name.
        int colIdx = names.indexOf(colName);
        if(colIdx != -1){
            return GetColumn(colIdx);
        }else{
            // An unknown name yields an empty string, not null. Filters comparing with equals
            // therefore never throw on a missing column.
            return "";
        }
    }
    
    /**
	 * @param writer
	 */
	public void ToXml(XmlWriter writer) {
		writer.WriteStartElement("DataRow");
		
		// Copying names first means the loop walks a snapshot, independent of later changes to the
		// row's own vector.
		Vector auxNames = new Vector();
		auxNames.addAll(names);
		
		Enumeration e = auxNames.elements();
		String colName;
		
		while(e.hasMoreElements()){
			// Element names are trimmed; the lookup uses the name as stored.
			colName = e.nextElement().toString();
			writer.WriteElementString(colName.trim(), GetColumn(colName));
		}
		
		writer.WriteEndElement();
	}
	
	/**
	 * Serialize the row to XML writing its metainformation
	 * @param writer
	 */
	public void ToXml(XmlWriter writer, boolean writecolumnsshema) {
		String colName;
		int n;
		writer.WriteStartElement("DataRow");				
		
		// ColumnCount counts values, which can differ from the number of names written below when
		// values were added without names.
		writer.WriteElementString("ColumnCount", Integer.toString(columns.size()));
		
		//Columns
		writer.WriteStartElement("Columns");				
		Vector auxNames = new Vector();
		auxNames.addAll(names);
		n=0;
		Enumeration e = auxNames.elements();
		while(e.hasMoreElements()){
			colName = e.nextElement().toString().trim();
			// Columns and Values share the index suffix, so Column0 under Values is the value of
			// Column0 under Columns.
			writer.WriteElementString("Column" + Integer.toString(n), colName);
			n++;
		}		
		writer.WriteEndElement();
		
		
		//Values
		writer.WriteStartElement("Values");				
		e = auxNames.elements();
		n=0;
		while(e.hasMoreElements()){
			colName = e.nextElement().toString();
			writer.WriteElementString("Column" + Integer.toString(n), GetColumn(colName));
			n++;
		}		
		writer.WriteEndElement();
		
		
		writer.WriteEndElement();

	}

}
