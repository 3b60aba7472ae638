/*
 * Stores rows of any query: rather than a fixed title list, FillWith takes each column's name and
 * value from the ResultSet metadata by 1-based index, so rows mirror the query's own columns.
 */
package com.evrodor.database;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

public class GenericDataTable extends DataTable {

    public GenericDataTable(String tblName) {
        super(tblName);
    }

    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
    }

    @Override
    public Vector GetRowsByFilter(String[] filter) {
        // The filter is ignored and the table's own row vector is returned, so changes to it
        // change the table.
        return rows;
    }
    
    @Override
    public void FillWith(ResultSet rs) throws SQLException {
        String rowValue = "";
        String columnName = "";
        int columns;
        // Values are stored as returned, untrimmed and possibly null, unlike the base FillWith.
        ResultSetMetaData mData = rs.getMetaData();
        columns = mData.getColumnCount(); 
        
        while(rs.next()) {
            DataRow newRow = new DataRow();
            for(int i=1; i<=columns; i++) {
                rowValue = "";
                try {
                    rowValue = rs.getString(i);
                    columnName = mData.getColumnName(i);
                } catch (Throwable e) {
                }
                newRow.AddColumn(columnName, rowValue);
            }
            rows.add(newRow);
        }
    }
}
