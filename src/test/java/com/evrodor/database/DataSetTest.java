/*
 * Builds a one-table DataSet and writes it twice through XmlWriter, once in the plain form and
 * once in the schema form, then parses each file back and checks its elements with XPath.
 */
package com.evrodor.database;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evrodor.xml.XmlWriter;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.io.File;

public class DataSetTest
{
    @Test
    public void ToXmlWritesDataAndSchemaForms() throws Exception
    {
        DataSet ds = new DataSet("DVGMetadata");
        DataTable tables = new TablesDataTable("Tables");
        DataRow row = tables.GetNewRow();
        // The assertions below expect the first value added to come out as TBLNAME and the second
        // as TBLSCHEMA.
        row.AddColumn("customer");
        row.AddColumn("shop");
        // The name is given with spaces, yet the test expects the element to be written as NOTE.
        row.AddColumn(" NOTE ", "padded");
        tables.GetRows().add(row);
        ds.AddTable(tables);

        Document data = Write(ds, false);
        assertEquals("DVGMetadata", Text(data, "/DataSet/Name"));
        assertEquals("Tables", Text(data, "/DataSet/DataTables/DataTable/Name"));
        assertEquals("customer", Text(data, "//DataRow/TBLNAME"));
        assertEquals("shop", Text(data, "//DataRow/TBLSCHEMA"));
        assertEquals("padded", Text(data, "//DataRow/NOTE"));
        // The plain form must carry no count elements at all; they belong to the schema form
        // alone.
        assertEquals(0, Count(data, "//TableCount"));

        Document schema = Write(ds, true);
        assertEquals("1", Text(schema, "/DataSet/TableCount"));
        assertEquals("1", Text(schema, "//DataTable/RowCount"));
        assertEquals("3", Text(schema, "//DataRow/ColumnCount"));
        // TBLSCHEMA is the second column added, so the numbering puts it at Column1 and the padded
        // value at Column2.
        assertEquals("TBLSCHEMA", Text(schema, "//DataRow/Columns/Column1"));
        assertEquals("shop", Text(schema, "//DataRow/Values/Column1"));
        assertEquals("padded", Text(schema, "//DataRow/Values/Column2"));
    }

    private Document Write(DataSet ds, boolean withSchema) throws Exception
    {
        // Both forms write to the same file name, and Fresh deletes the earlier output first.
        File file = Fresh("dataset.xml");
        XmlWriter writer = new XmlWriter(file.getPath(), "UTF-8");
        writer.WriteStartDocument();
        if (withSchema)
            ds.ToXml(writer, true);
        else
            ds.ToXml(writer);
        // Close must come before ReadXml, since the parser reads the file from disk.
        writer.Close();
        return ReadXml(file);
    }
}
