/*
 * Stores view names and schemas, read by name through the inherited FillWith.
 */
package com.evrodor.database;

import java.util.Vector;

public class ViewsDataTable extends DataTable {

    public ViewsDataTable(String tblName) {
        super(tblName);
    }

    @Override
    public void LoadColumnTitles() {
        columnTitles = new Vector();
        columnTitles.add("VIEWNAME");
        columnTitles.add("VIEWSCHEMA");
    }

    /**
     * Ignores the filter and returns the table's own row vector.
     */
    @Override
    public Vector GetRowsByFilter(String[] filter) {
        return rows;
    }
}
