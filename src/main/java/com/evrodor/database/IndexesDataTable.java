/*
 * Stores index rows read by name through the inherited FillWith; with the AS400 flag IDXUNIQUE is
 * neither read nor stored.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

public class IndexesDataTable extends DataTable {

    public IndexesDataTable(String tblName) {
        super(tblName);
    }
    
    public IndexesDataTable(String tblName, boolean isAS400Tbl) {
        super(tblName, isAS400Tbl);
    }

    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("TBLSCHEMA");
        columnTitles.add("TBLNAME");
        columnTitles.add("IDXNAME");
        // The flag is still false on the base constructor's first call; the two-argument
        // constructor sets it and calls this again, hence the rebuilt list.
        if(!isAS400Table) {
            columnTitles.add("IDXUNIQUE");
        }
    }

    @Override
    public Vector GetRowsByFilter(String[] filter) {
        Vector filtered = new Vector();
        
        Enumeration e = rows.elements();
        
        DataRow currRow;
        while(e.hasMoreElements()) {
            currRow = (DataRow) e.nextElement();
            
            // Only schema and table are matched, so every index of that table is returned.
            if(currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
               currRow.GetColumn("TBLNAME").equals(filter[1])) {
                filtered.add(currRow);
            }
        }
        
        return filtered;
    }
}
