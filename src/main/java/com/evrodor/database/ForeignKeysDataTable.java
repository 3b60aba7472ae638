/*
 * Stores foreign key rows whose seven titles below are read by name through the inherited
 * FillWith, and GetRowsByFilter returns the rows of one table.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

public class ForeignKeysDataTable extends DataTable {

    public ForeignKeysDataTable(String tblName) {
        super(tblName);
    }


    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("TBLSCHEMA");
        columnTitles.add("TBLNAME");
        columnTitles.add("ATTNAME");
        columnTitles.add("FKTBLSCHEMA");
        columnTitles.add("FKTBLNAME");
        columnTitles.add("FKATTNAME");
        columnTitles.add("FKID");
        
    }
   
    @Override
    public Vector GetRowsByFilter(String[] filter) {
        Vector filtered = new Vector();
        
        Enumeration e = rows.elements();
        DataRow currRow;
        
        while(e.hasMoreElements()) {
            currRow = (DataRow) e.nextElement();
            
            // Only TBLSCHEMA and TBLNAME are compared with filter[0] and filter[1], so every key
            // row of that table comes back whatever its FK columns hold.
            if(currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
               currRow.GetColumn("TBLNAME").equals(filter[1])) {
                filtered.add(currRow);
            }
        }
        
        return filtered;
    }
    

}
