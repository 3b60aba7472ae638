/*
 * Stores table names and schemas, read by name through the inherited FillWith.
 */
package com.evrodor.database;

import java.util.Vector;

public class TablesDataTable extends DataTable {

    public TablesDataTable(String tblName) {
        super(tblName);
    }

    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("TBLNAME");
        columnTitles.add("TBLSCHEMA");
    }

    /**
     * Ignores the filter and returns the table's own row vector.
     */
    @Override
    public Vector GetRowsByFilter(String[] filter) {
        return rows;
    }
}
