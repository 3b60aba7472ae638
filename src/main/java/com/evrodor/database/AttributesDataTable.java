/*
 * Stores attribute rows of database objects: the inherited FillWith reads the seven titles below
 * by name into each row, and GetRowsByFilter picks out the rows of one object.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

public class AttributesDataTable extends DataTable {

    public AttributesDataTable(String tblName) {
        super(tblName);
    }


    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("OBJSCHEMA");
        columnTitles.add("OBJNAME");
        columnTitles.add("ATTNAME");
        columnTitles.add("ATTNULL");
        columnTitles.add("ATTTYPE");
        columnTitles.add("ATTLENGTH");
        columnTitles.add("ATTDSC");
    }
    
    @Override
    public Vector GetRowsByFilter(String[] filter) {
        Vector filtered = new Vector();
        
        Enumeration e = rows.elements();
        
        DataRow currRow;
        while(e.hasMoreElements()) {
            currRow = (DataRow) e.nextElement();
            
            // Matches are exact and case-sensitive, with filter[0] against OBJSCHEMA and filter[1]
            // against OBJNAME, and a filter shorter than two entries throws.
            if(currRow.GetColumn("OBJSCHEMA").equals(filter[0]) &&
               currRow.GetColumn("OBJNAME").equals(filter[1])) {
                filtered.add(currRow);
            }
            
        }
        
        return filtered;
    }
    
    

}
