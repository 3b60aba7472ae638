/*
 * Stores one row per column of each index, read by name through the inherited FillWith. The title
 * list depends on the AS400 and Informix flags, so the constructors that take them rely on the
 * base class calling LoadColumnTitles again after setting the flags; the first list, built with
 * both flags false, is discarded.
 */
package com.evrodor.database;

import java.util.Enumeration;
import java.util.Vector;

public class IndexesColumnsDataTable extends DataTable {

    public IndexesColumnsDataTable(String tblName) {
        super(tblName);
    }
    
    public IndexesColumnsDataTable(String tblName, boolean isAS400Tbl) {
        super(tblName, isAS400Tbl);
    }

    public IndexesColumnsDataTable(String tblName, boolean isAS400Tbl, 
    						boolean isInformixTbl) {
        super(tblName, isAS400Tbl, isInformixTbl);
    }
    
    @Override
    public void LoadColumnTitles() {
        // A new vector on each call, so the second call replaces the first list rather than
        // extending it.
        columnTitles = new Vector();
        columnTitles.add("TBLSCHEMA");
        columnTitles.add("TBLNAME");
        columnTitles.add("IDXNAME");
        columnTitles.add("ATTNAME");
        if(!isAS400Table) {
            columnTitles.add("ATTORDER");
        }
		columnTitles.add("ATTPOS");
		
        // With neither flag there are 6 titles; AS400 alone gives 5; Informix alone adds COLNO and
        // PART1 to PART16, giving 23.
        if(isInformixTable) {
			columnTitles.add("COLNO");
			columnTitles.add("PART1");		        
			columnTitles.add("PART2");		        
			columnTitles.add("PART3");		        
			columnTitles.add("PART4");		        
			columnTitles.add("PART5");		        
			columnTitles.add("PART6");		        
			columnTitles.add("PART7");		        
			columnTitles.add("PART8");		        
			columnTitles.add("PART9");		        
			columnTitles.add("PART10");		        
			columnTitles.add("PART11");		        
			columnTitles.add("PART12");		        
			columnTitles.add("PART13");		        
			columnTitles.add("PART14");		        
			columnTitles.add("PART15");		        
			columnTitles.add("PART16");		        
        }
    }

    @Override
    public Vector GetRowsByFilter(String[] filter) {
        Vector filtered = new Vector();
        
        Enumeration e = rows.elements();
        
        DataRow currRow;
        while(e.hasMoreElements()) {
            currRow = (DataRow) e.nextElement();
            
            // The filter needs at least three entries, schema, table and index name, each matched
            // exactly.
            if(currRow.GetColumn("TBLSCHEMA").equals(filter[0]) &&
               currRow.GetColumn("TBLNAME").equals(filter[1]) &&
               currRow.GetColumn("IDXNAME").equals(filter[2])) {
                filtered.add(currRow);
            }
        }
        
        return filtered;
    }
}
