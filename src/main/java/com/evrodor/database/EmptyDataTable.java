package com.evrodor.database;

import java.util.Vector;

/**
 * This class represents a DataTable without columns or filter results.
 */
public class EmptyDataTable extends DataTable {

	/**
	 * @param tblName
	 */
	public EmptyDataTable(String tblName) {
		// Has no columns, so FillWith adds empty rows, one per result set row.
		super(tblName);
	}
    
    @Override
    public void LoadColumnTitles(){
        columnTitles = new Vector();
    }

    @Override
    public Vector GetRowsByFilter(String[] filter) {
        // Always a new empty vector, whatever the filter.
        return new Vector();
    }


}
