package com.evrodor.database;

import com.evrodor.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Data set for transferring datata from the engines classes to the
 * communication module. This is a data container to store the data stracture
 * and contains.
 */
public class DataSet {

    /**
     * Variable that stores the name of the data set 
     */
	private String name;
	
    /**
     * Variable that stores the data tables list 
     */
	private Vector tables;
	
	/**
	 * Builds a new DataSet object with the specified name
	 * @param dsName Name for the new DataSet
	 */
	public DataSet(String dsName){
		// A data set keeps tables in insertion order, and XML output follows that order.
		name = dsName;
		tables = new Vector();
	}
	
	/**
	 * Adds a Data Table to the recently created DataSet
	 * @param table Table to be added to the data set.
	 */
	public void AddTable(DataTable table) {
		tables.add(table);
	}
	
	/**
	 * Returns a DataTable specified by name
	 * @param tblName The name of the table to be returned
	 * @return The specified DataTable 
	 */
	public DataTable GetTable(String tblName) {
	    // Linear search by exact name. With duplicate names, the first table added wins.
	    DataTable retVal = null;
	    Enumeration e = tables.elements();
	    while(e.hasMoreElements()) {
	        retVal = (DataTable) e.nextElement();
	        if(retVal.getName().equals(tblName)) {
	            return retVal;
	        }
	    }
	    // Returns null when no table matches, so callers must check before use.
	    return null;
	}
	
	/**
	 * Serialize the data set to XML writing its data but not its metainformation
	 * @param writer
	 */	
	public void ToXml(XmlWriter writer){
		writer.WriteStartElement("DataSet");				
		
		writer.WriteElementString("Name", name);
		
		writer.WriteStartElement("DataTables");							
		
		Enumeration e = tables.elements();
		
		while(e.hasMoreElements()){
			((DataTable) e.nextElement()).ToXml(writer);
		}
		
		writer.WriteEndElement();		
		
		writer.WriteEndElement();
	}
	
	/**
	 * Serialize the data set to XML writing its data and its metainformation
	 * @param writer
	 */	
	public void ToXml(XmlWriter writer, boolean writecolumnsshema){
		writer.WriteStartElement("DataSet");				

		writer.WriteElementString("Name", name);
		
		// TableCount is written only in the schema variant, before the tables, so a reader can
		// size its storage before parsing DataTables.
		writer.WriteElementString("TableCount", Integer.toString(tables.size()));
		
		writer.WriteStartElement("DataTables");							
		
		Enumeration e = tables.elements();

		while(e.hasMoreElements()){
			((DataTable) e.nextElement()).ToXml(writer, writecolumnsshema);
		}
	
		writer.WriteEndElement();		
	
		writer.WriteEndElement();
	}
}
