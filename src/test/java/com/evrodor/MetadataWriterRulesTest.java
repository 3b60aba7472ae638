/*
 * Checks MetadataWriter's output for DataSets built by hand in the shape each DBMS's loader
 * produces. Each test fills named DataTables and writes them through MetadataWriter, using a
 * ConnectionInfo made from a -dbms argument. It then queries the written XML with XPath. Add
 * places values by position, so each row follows the table's column order, with columns from
 * AddColumn after the built-in ones. The cases cover the True/False and Ascending/Descending
 * words, lengths from precision, iSeries record formats and extra indexes, Informix type codes,
 * ordering, grouping and file errors.
 */
package com.evrodor;

import static com.evrodor.TestFiles.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evrodor.database.AttributesDataTable;
import com.evrodor.database.DataRow;
import com.evrodor.database.DataSet;
import com.evrodor.database.DataTable;
import com.evrodor.database.ForeignKeysDataTable;
import com.evrodor.database.IndexesColumnsDataTable;
import com.evrodor.database.IndexesDataTable;
import com.evrodor.database.TablesDataTable;
import com.evrodor.database.ViewsDataTable;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import java.io.File;
import java.io.UncheckedIOException;

/**
 * The writer's rules, on DataSets filled as each DBMS's provider or loader fills them.
 */
public class MetadataWriterRulesTest
{
    /**
     * Selects the table named T, which every test writes.
     */
    private static final String TABLE = "/Metadata/Tables/Table[Name='T']";

    @Test
    public void WordsAcrossDbmss() throws Exception
    {
        // dbms, ATTNULL of A1 and A2, IDXUNIQUE of I1 and I2, ATTORDER of I1 and I2, ATTAUTONUM
        // (or type) of A1 and A2, the Order written for I2, the Autonumber written for A1
        String[][] cases = {
            {"SQL Server", "YES", "NO", "1", "0", "Ascending", "Descending", "1", "0", "Descending", "True"},
            {"MySQL", "YES", "NO", "0", "1", "A", "D", "auto_increment", "", "Descending", "True"},
            {"PostgreSQL", "f", "t", "t", "f", "", "", "serial", "int4", "Ascending", "True"},
            {"Oracle", "Y", "N", "UNIQUE", "NONUNIQUE", "ASC", "DESC", "", "", "Descending", "False"},
            {"DB2 Universal Database", "Y", "N", "P", "D", "I", "D", "Y", "N", "Descending", "True"},
            {"DB2 UDB for iSeries", "Y", "N", "V", "D", "A", "D", "", "", "Descending", "False"},
            {"iSeries Native", "Y", "N", "S", "N", "A", "D", "", "", "Descending", "False"}};
        for (String[] c : cases)
        {
            // PostgreSQL's autonumber is judged from the type name, so its type column gets the
            // same serial or int4 as ATTAUTONUM; only serial, serial8 and bigserial count.
            boolean typeIsAutonumber = c[0].equals("PostgreSQL");
            DataSet ds = new DataSet("DVGMetadata");
            AddTableT(ds, c[0]);
            DataTable attributes = new AttributesDataTable("Attributes");
            attributes.AddColumn("ATTAUTONUM");
            // Attribute values are schema, table, name, null flag, type, length, an empty seventh
            // value, then ATTAUTONUM added above.
            Add(ds, attributes,
                new String[]{"S", "T", "A1", c[1], typeIsAutonumber ? c[7] : "int", "4", "", c[7]},
                new String[]{"S", "T", "A2", c[2], typeIsAutonumber ? c[8] : "int", "4", "", c[8]});
            Add(ds, new IndexesDataTable("Indexes"), new String[]{"S", "T", "I1", c[3]}, new String[]{"S", "T", "I2", c[4]});
            Add(ds, new IndexesColumnsDataTable("IndexColumns"),
                new String[]{"S", "T", "I1", "A1", c[5], "1"}, new String[]{"S", "T", "I2", "A2", c[6], "1"});

            // Every assertion passes c[0] as its message, so a failure names the DBMS row.
            Document doc = Write(ds, c[0]);
            String att = TABLE + "/Attributes/Attribute", idx = TABLE + "/Indexes/Index";
            assertEquals("True", Text(doc, att + "[Name='A1']/AllowNulls"), c[0]);
            assertEquals("False", Text(doc, att + "[Name='A2']/AllowNulls"), c[0]);
            assertEquals(c[10], Text(doc, att + "[Name='A1']/Autonumber"), c[0]);
            assertEquals("False", Text(doc, att + "[Name='A2']/Autonumber"), c[0]);
            assertEquals("True", Text(doc, idx + "[Name='I1']/Unique"), c[0]);
            assertEquals("False", Text(doc, idx + "[Name='I2']/Unique"), c[0]);
            assertEquals("Ascending", Text(doc, idx + "[Name='I1']/Attributes/Attribute/Order"), c[0]);
            assertEquals(c[9], Text(doc, idx + "[Name='I2']/Attributes/Attribute/Order"), c[0]);
        }
    }

    @Test
    public void OracleNumberLengthFromPrecision() throws Exception
    {
        DataSet ds = new DataSet("DVGMetadata");
        AddTableT(ds, "Oracle");
        DataTable attributes = new AttributesDataTable("Attributes");
        attributes.AddColumn("ATTPREC");
        attributes.AddColumn("ATTSCALE");
        // The length column holds 22 for both rows, but the expected Length ignores it: precision
        // 10 with scale 2 gives 11, one more than the precision, while precision 8 with scale 0
        // gives 8.
        Add(ds, attributes, new String[]{"S", "T", "AMOUNT", "Y", "NUMBER", "22", "", "10", "2"},
            new String[]{"S", "T", "QTY", "Y", "NUMBER", "22", "", "8", "0"});
        Document doc = Write(ds, "Oracle");
        assertEquals("11", Text(doc, TABLE + "//Attribute[Name='AMOUNT']/Length"));
        assertEquals("2", Text(doc, TABLE + "//Attribute[Name='AMOUNT']/Decimals"));
        assertEquals("8", Text(doc, TABLE + "//Attribute[Name='QTY']/Length"));
        assertEquals("0", Text(doc, TABLE + "//Attribute[Name='QTY']/Decimals"));
    }

    @Test
    public void SqlServerPrecisionAndMaxLength() throws Exception
    {
        DataSet ds = new DataSet("DVGMetadata");
        Add(ds, new TablesDataTable("Tables"), new String[]{"T", "S"});
        // The columns as DBConnection.LoadAttributes adds them for SQL Server
        DataTable attributes = new AttributesDataTable("Attributes");
        attributes.AddColumn("ATTAUTONUM");
        attributes.AddColumn("ATTPREC");
        attributes.AddColumn("ATTSCALE");
        attributes.AddColumn("ATTPOS");
        // The values after the empty seventh one line up with ATTAUTONUM, ATTPREC, ATTSCALE and
        // ATTPOS. PRICE's Length comes from precision 18, not the length column's 9, and its
        // Decimals from scale 4. NOTE's length -1 is written as type nvarcharmax with Length 2048.
        Add(ds, attributes, new String[]{"S", "T", "PRICE", "YES", "decimal", "9", "", "0", "18", "4", "1"},
            new String[]{"S", "T", "NOTE", "YES", "nvarchar", "-1", "", "0", "0", "0", "2"});
        Document doc = Write(ds, "SQL Server");
        assertEquals("18", Text(doc, TABLE + "//Attribute[Name='PRICE']/Length"));
        assertEquals("4", Text(doc, TABLE + "//Attribute[Name='PRICE']/Decimals"));
        assertEquals("1", Text(doc, TABLE + "//Attribute[Name='PRICE']/Position"));
        assertEquals("nvarcharmax", Text(doc, TABLE + "//Attribute[Name='NOTE']/Type"));
        assertEquals("2048", Text(doc, TABLE + "//Attribute[Name='NOTE']/Length"));
    }

    @Test
    public void ISeriesColumnsRecordFormatsAndOtherIndexes() throws Exception
    {
        // DB2 UDB for iSeries, as DBConnection loads it
        DataSet ds = new DataSet("DVGMetadata");
        Add(ds, new TablesDataTable("Tables"), new String[]{"T", "S"});
        DataTable attributes = new AttributesDataTable("Attributes");
        attributes.AddColumn("ATTCOLHDG");
        attributes.AddColumn("ATTCOLTXT");
        attributes.AddColumn("ATTDECIMALS");
        Add(ds, attributes, new String[]{"S", "T", "AMT", "N", "DECIMAL", "9", "", "Amount", "Order amount", "2"});
        // Both ordinary indexes have D, which GetIndexUnique maps to False for DB2 UDB for
        // iSeries. Yet PK_T must be written first, once, as unique, with AMT taken from
        // OtherAS400IndexColumns, because it is also listed in OtherAS400Indexes. IDX2 keeps
        // False.
        Add(ds, new IndexesDataTable("Indexes"), new String[]{"S", "T", "IDX2", "D"}, new String[]{"S", "T", "PK_T", "D"});
        Add(ds, new IndexesDataTable("OtherAS400Indexes", true), new String[]{"S", "T", "PK_T"});
        Add(ds, new IndexesColumnsDataTable("OtherAS400IndexColumns", true), new String[]{"S", "T", "PK_T", "AMT", ""});
        Document doc = Write(ds, "DB2 UDB for iSeries");
        assertEquals("Amount", Text(doc, TABLE + "//Attribute/ColumnHeading"));
        assertEquals("Order amount", Text(doc, TABLE + "//Attribute/ColumnText"));
        assertEquals("2", Text(doc, TABLE + "//Attribute/Decimals"));
        assertEquals("PK_T", Text(doc, TABLE + "/Indexes/Index[1]/Name"));
        assertEquals("True", Text(doc, TABLE + "/Indexes/Index[1]/Unique"));
        assertEquals("AMT", Text(doc, TABLE + "/Indexes/Index[1]/Attributes/Attribute/Name"));
        assertEquals(1, Count(doc, TABLE + "/Indexes/Index[Name='PK_T']"));
        assertEquals("False", Text(doc, TABLE + "/Indexes/Index[Name='IDX2']/Unique"));

        // iSeries Native, as iSeriesDatabaseInfoLoader fills it
        ds = new DataSet("DVGMetadata");
        DataTable tables = new TablesDataTable("Tables");
        tables.AddColumn("TBLRCDFMT");
        Add(ds, tables, new String[]{"T", "S", "TREC"});
        // Add with no rows only adds the table, so this DataSet shares the attributes table filled
        // above, AMT row included.
        Add(ds, attributes);
        DataTable indexes = new IndexesDataTable("Indexes");
        indexes.AddColumn("IDXRCDFMT");
        Add(ds, indexes, new String[]{"S", "T", "TL1", "U", "TL1REC"});
        doc = Write(ds, "iSeries Native");
        assertEquals("TREC", Text(doc, TABLE + "/RecordFormat"));
        assertEquals("TL1REC", Text(doc, TABLE + "/Indexes/Index/RecordFormat"));
        assertEquals("Amount", Text(doc, TABLE + "//Attribute/ColumnHeading"));
        assertEquals("2", Text(doc, TABLE + "//Attribute/Decimals"));
    }

    @Test
    public void InformixTypesAutonumberAndPartOrder() throws Exception
    {
        DataSet ds = new DataSet("DVGMetadata");
        Add(ds, new TablesDataTable("Tables"), new String[]{"T", "S"});
        // Informix hands in COLTYPE for both the null and type columns. 262 has the 256 not-null
        // bit set and leaves code 6, serial, so ID is not nullable and, from that type name, an
        // autonumber. 13 lacks the bit and maps to varchar. 99 matches no known code, so the raw
        // number is written as the type.
        Add(ds, new AttributesDataTable("Attributes"), new String[]{"S", "T", "ID", "262", "262", "4", ""},
            new String[]{"S", "T", "NAME", "13", "13", "40", ""}, new String[]{"S", "T", "NOTE", "99", "99", "8", ""});
        Add(ds, new IndexesDataTable("Indexes"), new String[]{"S", "T", "IX", "U"});
        // These are PART1 to PART16. PART1 is -2, which equals NAME's column number 2 negated, so
        // NAME is Descending; ID's 1 finds no -1 among them and stays Ascending.
        String[] parts = {"-2", "1", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0"};
        // NAME is added before ID, but ID carries 1 and NAME 2 in the two values before the parts,
        // and ID must be written as the first index attribute.
        Add(ds, new IndexesColumnsDataTable("IndexColumns", false, true),
            Concat(new String[]{"S", "T", "IX", "NAME", "", "2", "2"}, parts), Concat(new String[]{"S", "T", "IX", "ID", "", "1", "1"}, parts));
        Document doc = Write(ds, "Informix");
        String att = TABLE + "/Attributes/Attribute";
        assertEquals("serial", Text(doc, att + "[Name='ID']/Type"));
        assertEquals("False", Text(doc, att + "[Name='ID']/AllowNulls"));
        assertEquals("True", Text(doc, att + "[Name='ID']/Autonumber"));
        assertEquals("varchar", Text(doc, att + "[Name='NAME']/Type"));
        assertEquals("True", Text(doc, att + "[Name='NAME']/AllowNulls"));
        assertEquals("False", Text(doc, att + "[Name='NAME']/Autonumber"));
        assertEquals("99", Text(doc, att + "[Name='NOTE']/Type"));
        assertEquals("True", Text(doc, TABLE + "/Indexes/Index/Unique"));
        assertEquals("ID", Text(doc, TABLE + "/Indexes/Index/Attributes/Attribute[1]/Name"));
        assertEquals("Ascending", Text(doc, TABLE + "/Indexes/Index/Attributes/Attribute[1]/Order"));
        assertEquals("Descending", Text(doc, TABLE + "/Indexes/Index/Attributes/Attribute[Name='NAME']/Order"));
    }

    @Test
    public void IndexPositionsForeignKeyGroupsAndExceptionNames() throws Exception
    {
        DataSet ds = new DataSet("DVGMetadata");
        // The system objects pg_statistic, the view pg_roles and the index pg_hidden must all be
        // left out; pg_hidden sits in schema S, so its name alone excludes it.
        Add(ds, new TablesDataTable("Tables"), new String[]{"T", "S"}, new String[]{"pg_statistic", "pg_catalog"});
        Add(ds, new ViewsDataTable("Views"), new String[]{"pg_roles", "pg_catalog"}, new String[]{"V", "S"});
        Add(ds, new IndexesDataTable("Indexes"), new String[]{"S", "T", "IX", "f"}, new String[]{"S", "T", "pg_hidden", "f"});
        // Positions 3, 1 and 2 are added out of order and must come out as A, B, C.
        Add(ds, new IndexesColumnsDataTable("IndexColumns"), new String[]{"S", "T", "IX", "C", "", "3"},
            new String[]{"S", "T", "IX", "A", "", "1"}, new String[]{"S", "T", "IX", "B", "", "2"});
        // Rows sharing fk1 merge into one ForeignKey with two Relations, even with fk2's row
        // between them.
        Add(ds, new ForeignKeysDataTable("ForeignKeys"), new String[]{"S", "T", "A", "S", "P", "X", "fk1"},
            new String[]{"S", "T", "B", "S", "Q", "Y", "fk2"}, new String[]{"S", "T", "C", "S", "P", "Z", "fk1"});
        Document doc = Write(ds, "PostgreSQL");
        assertEquals(1, Count(doc, "/Metadata/Tables/Table"));
        assertEquals(1, Count(doc, "/Metadata/Views/View[Name='V']"));
        assertEquals(1, Count(doc, "/Metadata/Views/View"));
        assertEquals(1, Count(doc, TABLE + "/Indexes/Index"));
        String idxAtts = TABLE + "/Indexes/Index/Attributes/Attribute";
        assertEquals("A", Text(doc, idxAtts + "[1]/Name"));
        assertEquals("B", Text(doc, idxAtts + "[2]/Name"));
        assertEquals("C", Text(doc, idxAtts + "[3]/Name"));
        String fk1 = TABLE + "/ForeignKeys/ForeignKey[FKId='fk1']";
        assertEquals("P", Text(doc, fk1 + "/FKTable"));
        assertEquals(2, Count(doc, fk1 + "/Relations/Relation"));
        assertEquals("Z", Text(doc, fk1 + "/Relations/Relation[Attribute='C']/FKAttribute"));
        assertEquals(1, Count(doc, TABLE + "/ForeignKeys/ForeignKey[FKId='fk2']/Relations/Relation"));
    }

    @Test
    public void FileErrorsReachTheCaller() throws Exception
    {
        MetadataWriter writer = new MetadataWriter(new DataSet("DVGMetadata"), new ConnectionInfo(new String[]{"-dbms:MySQL"}));
        assertThrows(UncheckedIOException.class, () -> writer.WriteMetadata(new File("missing", "metadata.xml").getPath()));
        File result = Fresh("result.jdbc");
        // Writing to /dev/full fails with no space left on device. This call must return rather
        // than throw, and the message must land in result.jdbc, whose text also serves as the
        // assertion message.
        writer.WriteMetadata("/dev/full");
        assertTrue(Read(result).contains("No space left on device"), Read(result));
    }

    /**
     * Each string becomes the next column value of a new row, and the table is added even with no
     * rows, which lets a filled table be put into a second DataSet.
     */
    private static void Add(DataSet ds, DataTable table, String[]... rows)
    {
        for (String[] values : rows)
        {
            DataRow row = table.GetNewRow();
            for (String value : values)
                row.AddColumn(value);
            table.GetRows().add(row);
        }
        ds.AddTable(table);
    }

    // Oracle loads synonyms, so its Tables rows also name the table they refer to
    private static void AddTableT(DataSet ds, String dbms)
    {
        DataTable tables = new TablesDataTable("Tables");
        if (!dbms.equals("Oracle"))
        {
            Add(ds, tables, new String[]{"T", "S"});
            return;
        }
        // Here T refers to itself in schema S.
        tables.AddColumn("REFTBLNAME");
        tables.AddColumn("REFTBLSCHEMA");
        Add(ds, tables, new String[]{"T", "S", "T", "S"});
    }

    /**
     * Joins the two arrays in order; it appends the sixteen PART values to an index-column row.
     */
    private static String[] Concat(String[] first, String[] second)
    {
        String[] all = new String[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    /**
     * Each call starts from a fresh metadata.xml and passes the DBMS name the way the command line
     * does, as -dbms:name.
     */
    private static Document Write(DataSet ds, String dbms) throws Exception
    {
        File file = Fresh("metadata.xml");
        new MetadataWriter(ds, new ConnectionInfo(new String[]{"-dbms:" + dbms})).WriteMetadata(file.getPath());
        return ReadXml(file);
    }
}
