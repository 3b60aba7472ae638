/*
 * Stores primary key columns, read by name through the inherited FillWith, one row per key
 * attribute.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

public class PrimaryKeysDataTable extends DataTable {

    public PrimaryKeysDataTable(String tblName) {
        super(tblName);
    }


    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("TBLSCHEMA");
        columnTitles.add("TBLNAME");
        columnTitles.add("ATTNAME");
    }

    @Override
    public Vector GetRowsByFilter(String[] filter) {
        Vector filtered = new Vector();
        
        Enumeration e = rows.elements();
        
        DataRow currRow;
        while(e.hasMoreElements()) {
            currRow = (DataRow) e.nextElement();
            
            // All three must match exactly, filter[0] schema, filter[1] table and filter[2]
            // attribute name, so only rows for that one key column are returned; a shorter filter
            // throws.
            if(currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
               currRow.GetColumn("TBLNAME").equals(filter[1]) &&
               currRow.GetColumn("ATTNAME").equals(filter[2])) {
                filtered.add(currRow);
            }
        }
        
        return filtered;
    }
    
    
}
